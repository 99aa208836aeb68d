/*
 * Country entry holding a display name, a country code, an ISO abbreviation and a sort letter;
 * compareTo orders entries by sort letter, so sorting a list groups countries by that letter.
 */
package com.fentera.comi.user.model;

import android.support.annotation.NonNull;

import com.fentera.comi.data.IUnProguardComi;
import com.fentera.comi.toolbox.TextTool;

public class CountryInfo implements IUnProguardComi, Comparable<CountryInfo> {

    /** 国家名字 */
    public String mCountryName;
    /** 国家编码 */
    public String mCountryCode;
    /** 国家简称 CN/US/TW */
    public String mCountryISO;
    /** 索引字母 */
    public String mSortLetter;
    
    /**
     * 按索引字母比较，自身索引字母为空时视为相等
     */
    @Override
    public int compareTo(@NonNull CountryInfo rightValue) {
        // An empty own letter compares equal to anything, while a non-empty letter against an
        // empty right letter compares greater, e.g. "B" against "" gives 1; a null right letter
        // with a non-empty own letter makes String.compareTo throw.
        int result = 0;
        if (!TextTool.isEmpty(mSortLetter)) {
            result = mSortLetter.compareTo(rightValue.mSortLetter);
        }
        
        return result;
    }

    public CountryInfo(String name, String code, String iso, String letter) {
        
        super();
        
        mCountryName = name;
        mCountryCode = code;
        mCountryISO  = iso;
        mSortLetter  = letter;
    }
}

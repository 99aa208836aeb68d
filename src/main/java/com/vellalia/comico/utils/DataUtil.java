/*
 * Saves and restores Gson-serialized objects and lists as strings through SPUtil, under a key
 * chosen by the caller. Readers parse whatever string SPUtil returns for the key into the
 * requested type; the writer serializes a list to JSON and hands it to SPUtil.
 */
package com.vellalia.comico.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellalia.comico.bean.HomeRecBean;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据操作的帮助类
 */
public class DataUtil {



    //从sp中获取大的HomeBean对象
    public static ArrayList<HomeRecBean> getHomeBeanList(Context context, String key){
        Gson gson = new Gson();
        String beanListStr = SPUtil.getStringSP(context, key);
        // Gson returns null for a null input, so if SPUtil yields null for the key the result is
        // null, not an empty list.
        ArrayList<HomeRecBean> homeRecBeans = gson.fromJson(beanListStr,
                new TypeToken<ArrayList<HomeRecBean>>() {
                }.getType());
        return homeRecBeans;
    }

    //将字符串转化为一个对象
    public static <T> T fromToJson(Context context, String key, Type type){
        Gson gson = new Gson();
        String beanListStr = SPUtil.getStringSP(context, key);
        T result = gson.fromJson(beanListStr, type);
        return result;
    }


    /**
     * @param list List泛型
     */
    public static <T> void setDataList(Context context, String tag, List<T> list) {
        // A null or empty list is not written, so any value stored earlier under tag remains.
        if (null == list || list.size() <= 0) {
            return;
        }
        Gson gson = new Gson();
        //转换成json数据，再保存
        String strJson = gson.toJson(list);
        SPUtil.setStringSP(context, tag, strJson);
    }

    /**
     * @param cls 列表元素的类型
     * @return List泛型
     */
    public static <T> List<T> getDataList(Context context, String tag, Class<T> cls) {
        List<T> datalist;
        String strJson = SPUtil.getStringSP(context, tag);
        if (null == strJson) {
            return null;
        }
        Gson gson = new Gson();
        // getParameterized builds the List<cls> type at runtime, because a Class alone cannot
        // carry the element type past erasure.
        datalist = gson.fromJson(strJson, TypeToken.getParameterized(List.class, cls).getType());
        return datalist;
    }

}

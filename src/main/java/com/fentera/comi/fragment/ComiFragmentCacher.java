/*
 * Holds page fragments in a fixed-length array indexed by page. extendCache grows the array by
 * copying it, and unuseFragment deselects a stored fragment and passes a free reason to its
 * needFree.
 */
package com.fentera.comi.fragment;

import com.fentera.comi.toolbox.ComiLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ComiFragmentCacher {
    private static final String TAG = "ComiFragmentCacher";

    private ComiFragmentBase[]  mFragmentArray;

    public ComiFragmentCacher(int size) {
        mFragmentArray = new ComiFragmentBase[size];
    }

    public int getCacheSize() {
        return  ((mFragmentArray == null) ? 0 : mFragmentArray.length) ;
    }

    /**
     * Example: a cache of 3 extended by 2 becomes 5 slots, with the old entries at 0 to 2 and
     * slots 3 and 4 null.
     */
    public void  extendCache( int extSize ){
        ComiFragmentBase[] oldFragmentArray = mFragmentArray;
        int cacheSize = getCacheSize();
        mFragmentArray = new ComiFragmentBase[cacheSize + extSize ];
        if( oldFragmentArray != null )
            System.arraycopy(oldFragmentArray,0,mFragmentArray,0,cacheSize);
    }


    public void       addFragment(int index,ComiFragmentBase fragmentBase) {
        // An index past the end is logged and ignored, but a negative index reaches the array and
        // throws ArrayIndexOutOfBoundsException.
        if( index >= mFragmentArray.length ) {
            ComiLog.logError(TAG,"addFragment index is oout of size:"+index);
            return;
        }
        mFragmentArray[index] = fragmentBase;
    }

    public ComiFragmentBase    getFragment(int index) {
        if( index < 0 || index >= mFragmentArray.length ) {
            ComiLog.logError(TAG,"getFragment index is out of size:"+index);
            return null;
        }
        return mFragmentArray[index];
    }

    public void  unuseFragment(int index,int freeReason){
        // There is no bounds check here, so index must lie within the cache; empty slots are
        // skipped.
        if( mFragmentArray[index] != null ) {
            mFragmentArray[index].setIsCurrentSelectedFragment(false);
            mFragmentArray[index].needFree( freeReason );
        }
    }

    public List<ComiFragmentBase>  getAllFragment() {
        List<ComiFragmentBase> t = new ArrayList<>();
        if( mFragmentArray != null && mFragmentArray.length > 0 ) {
            // The returned list is a new copy and includes the null slots.
            Collections.addAll(t, mFragmentArray);
        }
        return t;
    }
}

/*
 * Small null-tolerant helpers for collections: copying every entry of one LongSparseArray into
 * another, an equality test that accepts nulls, and an empty check that treats null as empty.
 */
package com.fentera.comi.toolbox;

import android.support.v4.util.LongSparseArray;

import java.util.Collection;

/**
 * Collection相关的工具
 */
public class CollectionTool {

    /**
     * LongSparseArray数组追加
     *
     * @param array LongSparseArray
     * @param appended 追加到array的LongSparseArray
     */
    public static <T> void appendLongSparseArray(LongSparseArray<T> array, LongSparseArray<T> appended) {
        // Does nothing if either array is null; entries go in the key order of appended, and
        // LongSparseArray.append replaces the value of a key that array already holds.
        if (null != array && null != appended) {
            int size = appended.size();
            for (int i = 0; i < size; ++i) {
                long key = appended.keyAt(i);
                T value = appended.valueAt(i);
                array.append(key, value);
            }
        }
    }

    /**
     * 判断两个对象是否相等
     */
    public static boolean isEquals(final Object a, final Object b) {
        return a == b || (a != null && a.equals(b));
    }

    public static <V> boolean isEmpty(Collection<V> collection){
        return null == collection || collection.size() == 0;
    }
}

/*
 * Process-wide singleton holding pre-send hooks: callers register ProtocolPreFilter instances, and
 * ProtocolRequest.getBody calls doPreFilter on the body before serializing it. All list access is
 * synchronized on the list.
 */
package com.fentera.comi.task.protocol;

import java.util.ArrayList;

/**
 * 协议拦截器
 */
public class ProtocolFilter {

    private static ProtocolFilter sInstane = new ProtocolFilter();

    public static ProtocolFilter getInstance() {

        return sInstane;
    }

    public interface ProtocolPreFilter {

        void onBeforeProtocolSend(ProtocolBody protocolBody);
    }

    private final ArrayList<ProtocolPreFilter> mPreFilterList =
            new ArrayList<>();

    private ProtocolFilter() {

    }

    /**
     * Ignores a filter already present (by equals), so registering twice still gives one callback
     * per send.
     */
    public void registPreFilter(ProtocolPreFilter one) {

        synchronized (mPreFilterList) {
            if (mPreFilterList.contains(one)) {
                return;
            }

            mPreFilterList.add(one);
        }
    }


    public void unRegistPreFilter(ProtocolPreFilter one) {

        synchronized (mPreFilterList) {
            mPreFilterList.remove(one);
        }
    }

    /**
     * Filters run in registration order while the lock is held, and they receive null when the
     * request has no body.
     */
    void doPreFilter(ProtocolBody protocolBody) {

        synchronized (mPreFilterList) {
            for (ProtocolPreFilter one : mPreFilterList) {
                one.onBeforeProtocolSend(protocolBody);
            }
        }
    }
}

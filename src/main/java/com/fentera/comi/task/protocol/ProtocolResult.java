/*
 * Base type for parsed replies. The ret codes compare against the server's ret field; mStatusCode
 * and mDataSource are filled in by ProtocolRequest after parsing.
 */
package com.fentera.comi.task.protocol;

/**
 * 基本返回
 */
public abstract class ProtocolResult {

    public static final int PROTOCOL_RET_ERROR = -1;
    public static final int PROTOCOL_RET_SUC = 0;
    public static final int PROTOCOL_RET_LEVEL_NOT_ENOUGH = -10;
    public static final int PROTOCOL_RET_NOVIP = -12;
    public static final int PROTOCOL_RET_NOTBUY = -13;

    /**
     * 未知来源  默认来源
     */
    public static final int DATA_UNKNOW = 0;
    /**
     * 本地数据
     */
    public static final int DATA_FROM_DB = 1;
    /**
     * 网络数据
     */
    public static final int DATA_FROM_NET = 2;

    /**
     * HTTP status of the reply; it stays 0 unless ProtocolRequest parsed the reply successfully.
     */
    public int mStatusCode = 0;
    public int mDataSource = DATA_UNKNOW;
    public long mNetworkTimeMs = 0;
}

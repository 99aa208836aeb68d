/*
 * Holds a single long, set only by the constructor and with no setter. toString puts it in quotes,
 * so 42 prints as LeyoUploadDataBean{lastTime='42'}.
 */
package com.vellalia.sdk.core.gameData.bean;

/**
 * Metadata of a stored save: the server's last_time.
 */
public class LeyoUploadDataBean
{
    private long lastTime;

    public LeyoUploadDataBean(long lastTime)
    {
        this.lastTime = lastTime;
    }

    public long getLastTime()
    {
        return lastTime;
    }

    @Override
    public String toString()
    {
        return "LeyoUploadDataBean{" + "lastTime='" + lastTime + '\'' + '}';
    }
}

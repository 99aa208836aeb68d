/*
 * Carries the ver string and last_time value of a fetched save; requestGameData passes the save
 * payload separately. Both fields have setters.
 */
package com.vellalia.sdk.core.gameData.bean;

public class LeyoRequestDataBean
{
    private String ver;
    private long lastTime;

    public LeyoRequestDataBean(String ver, long lastTime)
    {
        this.ver = ver;
        this.lastTime = lastTime;
    }

    public String getVer()
    {
        return ver;
    }

    public void setVer(String ver)
    {
        this.ver = ver;
    }

    public long getLastTime()
    {
        return lastTime;
    }

    public void setLastTime(long lastTime)
    {
        this.lastTime = lastTime;
    }

    @Override
    public String toString()
    {
        return "LeyoRequestDataBean{" + "ver='" + ver + '\'' + ", lastTime='" + lastTime + '\'' + '}';
    }
}

/*
 * Holds the five configuration values that getConfigs parses from the server response. All are set
 * in the constructor, and only the real-name type can be changed afterwards, through its setter.
 */
package com.vellalia.sdk.core.gameData.bean;

public class LeyoConfigs
{
    private String mParam;
    private String mInformation;
    private String mQQ;
    private String mEmail;
    private int mRealNameType;

    /**
     * Parameter order puts qq before email; callers must pass them in this order, because both are
     * plain strings and a swap would not be caught.
     */
    public LeyoConfigs(String param, String information, String qq, String email, int realNameType)
    {
        mParam = param;
        mInformation = information;
        mQQ = qq;
        mEmail = email;
        mRealNameType = realNameType;
    }

    public String getParam()
    {
        return mParam;
    }

    public String getInformation()
    {
        return mInformation;
    }

    public String getQQ()
    {
        return mQQ;
    }

    public String getEmail()
    {
        return mEmail;
    }

    public int getRealNameType()
    {
        return mRealNameType;
    }

    public void setRealNameType(int realNameType)
    {
        mRealNameType = realNameType;
    }

    @Override
    public String toString()
    {
        // Lists every field, for use in log output.
        return "LeyoConfigs{" + "mParam='" + mParam + '\'' + ", mInformation='" + mInformation + '\'' + ", mQQ='" + mQQ + '\'' + ", mEmail='" + mEmail + '\'' + ", mRealNameType=" + mRealNameType + '}';
    }
}

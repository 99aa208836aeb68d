/*
 * Carries the app id, did and channel that LeyoSDK passes to LeyoCore.initSDK. The nested Builder
 * sets each value and then copies all three into a new instance. The fields are public and can
 * still be changed after build.
 */
package com.vellalia.sdk.core;

public class LeyoInitParam {
    public String mLeyoAppid;
    public String mDid;
    public String mChannel;

    private LeyoInitParam(Builder builder) {
        mLeyoAppid = builder.leyoAppid;
        mDid = builder.did;
        mChannel = builder.channel;
    }

    public static class Builder {
        /**
         * Each value defaults to an empty string, so an unset value arrives as "" rather than
         * null. LeyoCore.initSDK rejects an empty app id.
         */
        private String leyoAppid = "";
        private String did = "";
        private String channel = "";

        public Builder() {}

        public Builder setLeyoAppid(String leyoAppid) {
            this.leyoAppid = leyoAppid;
            return this;
        }

        public Builder setDid(String did) {
            this.did = did;
            return this;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public LeyoInitParam build() {
            return new LeyoInitParam(this);
        }
    }

    /**
     * LeyoSDK writes this text to the log at init.
     */
    @Override
    public String toString() {
        return "LeyoInitParam{" +
                "mLeyoAppid='" + mLeyoAppid + '\'' +
                ", mDid='" + mDid + '\'' +
                ", mChannel='" + mChannel + '\'' +
                '}';
    }
}

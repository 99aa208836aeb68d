/*
 * Builder collects the values, and build copies them into a new ProtocolParam through the private
 * constructor, so Builder is the only way to make one. Later changes to a Builder don't reach
 * params already built from it.
 */
package com.vellalia.sdk.protocol;

import android.graphics.Color;

/**
 * What the protocol view shows: the two page addresses, the link and agree-button colours, and
 * whether the host is a game (which picks the text). Build it with Builder.
 */
public class ProtocolParam {
    /**
     * Public and not final, so readers take the values straight from the fields.
     */
    public String mPrivacyUrl;
    public String mUserUrl;
    public int mProtocolTextColor;
    public int mAgreeBtnBgColor;
    public boolean isGame;

    private ProtocolParam(Builder builder) {
        mPrivacyUrl = builder.privacyUrl;
        mUserUrl = builder.userUrl;
        mProtocolTextColor = builder.protocolTextColor;
        mAgreeBtnBgColor = builder.agreeBtnBgColor;
        isGame = builder.isGame;
    }

    public static class Builder {
        /**
         * These are the defaults when a setter is not called: empty page addresses, blue link and
         * button colours, and the non-game text. A setter given null replaces the empty default
         * with null.
         */
        private String privacyUrl = "";
        private String userUrl = "";
        private int protocolTextColor = Color.BLUE;
        private int agreeBtnBgColor = Color.BLUE;
        private boolean isGame = false;

        public Builder() {
        }

        public Builder setPrivacyUrl(String privacyUrl) {
            this.privacyUrl = privacyUrl;
            return this;
        }

        public Builder setUserUrl(String userUrl) {
            this.userUrl = userUrl;
            return this;
        }

        public Builder setProtocolTextColor(int color) {
            this.protocolTextColor = color;
            return this;
        }

        public Builder setAgreeBtnBgColor(int color) {
            this.agreeBtnBgColor = color;
            return this;
        }

        public Builder isGame(boolean isGame) {
            this.isGame = isGame;
            return this;
        }

        public ProtocolParam build() {
            return new ProtocolParam(this);
        }
    }
}

/*
 * Intent subclass for reader screens that carries a flag recording whether the buy-episode dialog
 * has been shown. Its builder sets the flag, and a static helper reads it back from a result
 * intent.
 */
package com.fentera.comi.reader;

import android.content.Context;
import android.content.Intent;

import com.fentera.comi.BaseIntent;

public class ReaderIntent extends BaseIntent {
    public ReaderIntent() {
        super();
    }

    public ReaderIntent(Context context, Class<?> cls) {
        super(context, cls);
    }

    private static final String HAVE_SHOW_BUY_EP = "reader_have_show_buy_ep_dlg";

    /**
     * Returns false for a null intent as well as for an intent without the extra.
     */
    public static boolean haveShowBuyEp(Intent data) {
        if ( data != null ) {
            return data.getBooleanExtra(HAVE_SHOW_BUY_EP, false);
        }

        return false;
    }

    public static class Builder extends BaseIntent.BaseBuilder<Builder> {
        public Builder(Context context, Class<?> cls) {
            super(context, cls);
            // Replaces the base builder's intent with a ReaderIntent so that the cast in build()
            // succeeds.
            intent = new ReaderIntent(context, cls);
        }

        /**
         * Same replacement as above, so that build() can always cast to ReaderIntent.
         */
        public Builder() {
            super();
            intent = new ReaderIntent();
        }

        @Override
        public ReaderIntent build() {
            return (ReaderIntent) intent;
        }

        public Builder putHaveShowBuyEp(boolean flag) {
            intent.putExtra(HAVE_SHOW_BUY_EP, flag);

            return this;
        }
    }
}

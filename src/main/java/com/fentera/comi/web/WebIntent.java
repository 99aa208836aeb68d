/*
 * Adds browser parameters to the intent assembled by BaseIntent.BaseBuilder, chaining like the
 * base builder's other setters.
 */
package com.fentera.comi.web;

import android.content.Context;

import com.fentera.comi.BaseIntent;
import com.fentera.comi.toolbox.TextTool;

public class WebIntent {
    public static class Builder extends BaseIntent.BaseBuilder<WebIntent.Builder> {
        public Builder(){}

        public Builder(Context context, Class<?> clazz){
            super(context, clazz);
        }

        /**
         * An empty url, as judged by TextTool.isEmpty, skips both the "ikey_browser_url" extra and
         * the page title; the builder is returned either way.
         */
        public Builder putBrowserParams(final String url, final CharSequence pageTitle){
            if(!TextTool.isEmpty(url)){
                intent.putExtra("ikey_browser_url", url);
                putPageTitle(pageTitle);
            }
            return this;
        }

    }
}

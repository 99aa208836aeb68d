package com.vellalia.sdk.protocol.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Laid over a link to draw it without underline; it keeps the colour the other spans give and does
 * nothing on click (the link's own ClickableSpan, set earlier, takes the click).
 */
public class NoLineClickSpan extends ClickableSpan {
    private String text;

    public NoLineClickSpan(String text) {
        this.text = text;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
    }
}

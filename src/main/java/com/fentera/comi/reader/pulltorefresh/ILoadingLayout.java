/*
 * Declares a single operation that hands a Drawable to a loading layout.
 */
package com.fentera.comi.reader.pulltorefresh;

import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

	public void setLoadingDrawable(Drawable imageDrawable);
}

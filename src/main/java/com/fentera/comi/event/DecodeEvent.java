/*
 * Event pairing a URL and a file path with an android.graphics.Movie object.
 */
package com.fentera.comi.event;

import android.graphics.Movie;

public class DecodeEvent extends AbstractEvent {

    public String mUrl;
    public String mPath;
    public Movie mMovie;

}

package com.icomicohd.run;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.Scroller;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.time.Duration;

/**
 * Host for Robolectric: each step of a running Scroller animation takes one frame (16 ms) of the
 * paused clock, as it would on a device (a finished one takes none, so views that ask it on each
 * draw do not move the clock). The app animates paddings with messages that re-post themselves
 * until computeScrollOffset() reports the end; with a clock that never moves they would never end.
 */
@Implements(Scroller.class)
public class ShadowFrameScroller {
    @RealObject
    private Scroller mReal;

    @Implementation
    protected boolean computeScrollOffset() {
        if (!mReal.isFinished()) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
        }
        return reflector(ScrollerReflector.class, mReal).computeScrollOffset();
    }

    @ForType(Scroller.class)
    interface ScrollerReflector {
        @Direct
        boolean computeScrollOffset();
    }
}

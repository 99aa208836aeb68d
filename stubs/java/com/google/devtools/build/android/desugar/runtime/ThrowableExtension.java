/*
 * Stand-in for the desugar runtime that Android's build injects (not served): the one call the
 * code makes prints the stack trace as Throwable itself does.
 */
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}

/*
 * Lets callers scroll an inner list to top and query its edges.
 */
package com.fentera.comi.view.interfaces;

public interface IInnerListInterface {

    void scrollToTop();

    boolean isPositionTop();

    boolean isPostionBottom();
}

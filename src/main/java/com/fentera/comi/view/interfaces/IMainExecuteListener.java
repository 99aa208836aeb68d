/*
 * Callbacks for switching pages and entering or leaving edit mode.
 */
package com.fentera.comi.view.interfaces;

public interface IMainExecuteListener {

    void executeChangePage(int pageIdx, int secPageIdx);

    void enterEditMode();

    void exitEditMode();
}

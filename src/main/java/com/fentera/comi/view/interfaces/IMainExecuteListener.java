package com.fentera.comi.view.interfaces;

/**
 * Callbacks for page changes and for entering and leaving edit mode.
 */
public interface IMainExecuteListener {

    void executeChangePage(int direction, int fromPage);

    void enterEditMode();

    void exitEditMode();
}

/*
 * Contract for handing a task's event to some thread for handling.
 */
package com.fentera.comi.task;

/**
 * Task事件投递接口
 * 
 */
public interface ComiTaskEventDelivery {
    void postEvent(ComiTaskBase task, ComiTaskEvent event);
}

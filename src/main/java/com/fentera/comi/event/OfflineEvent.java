package com.fentera.comi.event;

/**
 * 漫画离线通知事件
 */

public class OfflineEvent extends AbstractEvent {

}

/*
 * Event whose single flag tells receivers whether blacklist data changed; it defaults to false.
 */
package com.fentera.comi.event;

/**
 * 发出该事件前如果有了更新，请先设置黑名单
 */
public class BlackListActiveEvent extends AbstractEvent {

	public boolean mBlackListUpdate = false;  // 黑名单信息更新
}

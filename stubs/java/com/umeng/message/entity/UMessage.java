/*
 * Stand-in for Umeng push (com.umeng.message), whose service can't be had: a delivered message
 * with the custom key/value extras it carries.
 */
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {
    public Map<String, String> extra = new HashMap<>();
}

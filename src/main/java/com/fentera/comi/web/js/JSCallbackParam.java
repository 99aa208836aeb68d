package com.fentera.comi.web.js;

import com.fentera.comi.data.IUnProguardComi;

/**
 * The names of the page's JS functions (set through setJSCallback) that the browser calls on its
 * events.
 */
public class JSCallbackParam implements IUnProguardComi {
    public String page_resume_event;
    public String page_pause_event;
    public String page_destroy_event;
    public String post_detail_event;
    public String post_send_event;
    public String account_event;
    public String bet_event;
    public String logout_event;
    public String subscribe_event;
    public String praise_event;
    public String recharge_event;
    public String share_result_event;
}

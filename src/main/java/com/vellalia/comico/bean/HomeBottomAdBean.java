package com.vellalia.comico.bean;

/**
 * An entry of the home bottom ad pager; the pager adapters only hold the list.
 */
public class HomeBottomAdBean {
}

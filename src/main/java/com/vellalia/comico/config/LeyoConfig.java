/*
 * Defines a bundle id and a fixed API host; the recommendation, detail, catalog and bookcase
 * endpoints are built by appending a path to that host, and a separate image host sits alongside
 * them.
 */
package com.vellalia.comico.config;

public class LeyoConfig {
    public final static String BUNDLE_ID = "com.icomicohd.comi";// 应用包名
    public static final String BASE_HOST_URL ="http://api.appvendor.example/kmk/index";
    public  static final String HOME_REC_URL= BASE_HOST_URL +"/GetRecommend";
    public  static final String COMIC_DETAIL_URL= BASE_HOST_URL +"/GetDetail";

    public  static final String CATA_LOG_URL= BASE_HOST_URL +"/GetCatalog";
    public static final String  BOOK_CASE_URL= BASE_HOST_URL+"/Getbookcase";

    public  static final String BASE_IMG_URL ="https://img.mangaglobal.example/";




}

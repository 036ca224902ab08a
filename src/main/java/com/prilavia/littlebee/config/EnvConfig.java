/*
 * Holds the fixed server root and the URLs other classes build from it, plus two build switches
 * that always return false. Every URL constant is concatenated once, when the class is
 * initialized, so changing the system property after that has no effect.
 */
package com.prilavia.littlebee.config;

/**
 * Environment switches and URL roots. The server root comes from the system property
 * "littlebee.baseUrl" and defaults to this machine; it ends with "/".
 */
public class EnvConfig
{
    public static final String baseUrl = System.getProperty("littlebee.baseUrl", "http://127.0.0.1:8080/");
    public static final String apiPath = "api/";
    public static final String uploadPath = "upload/";
    public static final String separator = "/";

    // Weex bundles
    public static final String TAB1_URL = baseUrl + "weex/tab1.js";
    public static final String TAB2_URL = baseUrl + "weex/tab2.js";
    public static final String TAB4_URL = baseUrl + "weex/tab4.js";
    public static final String MAIN_PAGE_URL = baseUrl + "weex/main.js";
    public static final String DETAILS_PAGE_URL = baseUrl + "weex/details.js";
    public static final String RENEWAL_PAGE_URL = baseUrl + "weex/renewal.js";
    public static final String discountPageRoot = baseUrl + "weex/discount.js";

    /**
     * Release build: debug keys, test hosts and debug toasts are off.
     */
    public static boolean isDebug()
    {
        return false;
    }

    /**
     * The server is a local one, not the production host, so requests use the app's own keystore
     * (SslHurlStack).
     */
    public static boolean isProduction()
    {
        return false;
    }
}

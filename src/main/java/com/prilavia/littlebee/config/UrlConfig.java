package com.prilavia.littlebee.config;

/**
 * Weex bundles of the price calculators (paths under baseUrl), put into the price JSON handed to
 * the Weex pages.
 */
public class UrlConfig
{
    public static final String calcUrl = EnvConfig.baseUrl + "weex/calc.js";
    public static final String beeCalcUrl = EnvConfig.baseUrl + "weex/beeCalc.js";
    public static final String otherBeeCalcUrl = EnvConfig.baseUrl + "weex/otherBeeCalc.js";
}

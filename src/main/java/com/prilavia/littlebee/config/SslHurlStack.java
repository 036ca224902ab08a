/*
 * Makes Volley connect through HurlStack with no URL rewriter and the given factory for HTTPS.
 */
package com.prilavia.littlebee.config;

import com.android.volley.toolbox.HurlStack;

/**
 * Volley's HttpURLConnection stack with HTTPS over the given SslSocketFactory.
 */
public class SslHurlStack extends HurlStack
{
    public SslHurlStack(SslSocketFactory sslSocketFactory)
    {
        super(null, sslSocketFactory);
    }
}

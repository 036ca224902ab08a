/*
 * Wraps a MultipartBody in a Volley POST. Callers add headers and parts, then queue the request.
 * Volley asks getBodyContentType and getBody for the content type and the bytes. It turns the
 * reply into a String in parseNetworkResponse, and deliverResponse hands that String to the
 * listener. Failures go to the error listener given to the super constructor.
 */
package com.prilavia.littlebee.config;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * A Volley POST that sends its MultipartBody as multipart/form-data with the added headers, and
 * hands the response body as a String to the listener.
 */
public class MultipartRequest extends Request<String>
{
    private final Response.Listener<String> listener;
    private final Map<String, String> headers = new HashMap<>();
    private final MultipartBody multipartBody = new MultipartBody();

    public MultipartRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener)
    {
        super(Method.POST, url, errorListener);
        this.listener = listener;
    }

    public void addHeader(String name, String value)
    {
        headers.put(name, value);
    }

    /**
     * The body to fill before the request is queued (Volley's getBody() gives its bytes).
     */
    public MultipartBody getMultipartBody()
    {
        return multipartBody;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError
    {
        // Returns the same map that addHeader fills, not a copy, so headers must be added before
        // Volley reads them.
        return headers;
    }

    @Override
    public String getBodyContentType()
    {
        return multipartBody.getContentType();
    }

    @Override
    public byte[] getBody() throws AuthFailureError
    {
        // Built anew on each call from the parts added so far.
        return multipartBody.toByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response)
    {
        String parsed;
        try
        {
            // Uses the charset named in the Content-Type header, or UTF-8 when the header names
            // none. An unsupported charset falls back to the platform default charset.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        }
        catch (UnsupportedEncodingException e)
        {
            parsed = new String(response.data);
        }
        // Cache entry is derived from the response headers, as in Volley's own StringRequest.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response)
    {
        listener.onResponse(response);
    }
}

/*
 * Builds a multipart/form-data body in memory. Each addPart call appends one part, framed by the
 * boundary, to a byte buffer, and toByteArray returns a copy of that buffer with the closing
 * boundary line added. The boundary is fixed for the instance, so getContentType and the body
 * bytes always agree. Parts appear in the order they were added.
 */
package com.prilavia.littlebee.config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * The multipart/form-data payload of a MultipartRequest: text parts and byte (file) parts in the
 * order they are added.
 */
public class MultipartBody
{
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * One boundary per body, taken from the creation time in milliseconds.
     */
    private final String boundary = "----LittleBee" + System.currentTimeMillis();
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public void addPart(String name, String value)
    {
        write("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n"
                + "Content-Type: text/plain; charset=UTF-8\r\n\r\n" + value + "\r\n");
    }

    public void addPart(String name, byte[] data)
    {
        // The part name serves as the file name.
        write("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"; filename=\"" + name + "\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n");
        try
        {
            // OutputStream.write(byte[]) declares IOException, which is why the catch is here. The
            // in-memory stream does not itself fail on write.
            out.write(data);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        write("\r\n");
    }

    public String getContentType()
    {
        return "multipart/form-data; boundary=" + boundary;
    }

    /**
     * The buffer is never reset, so every call returns all parts added so far followed by one
     * closing boundary line.
     */
    public byte[] toByteArray()
    {
        byte[] parts = out.toByteArray();
        byte[] end = ("--" + boundary + "--\r\n").getBytes(UTF_8);
        byte[] body = new byte[parts.length + end.length];
        System.arraycopy(parts, 0, body, 0, parts.length);
        System.arraycopy(end, 0, body, parts.length, end.length);
        return body;
    }

    private void write(String text)
    {
        byte[] bytes = text.getBytes(UTF_8);
        // This three-argument write of ByteArrayOutputStream declares no checked exception, so
        // text parts need no try.
        out.write(bytes, 0, bytes.length);
    }
}

/*
 * Builds a TLS socket factory whose trust managers accept only certificates that chain to the
 * entries of the given PKCS12 keystore. The constructor loads the store, initializes the
 * platform's default TrustManagerFactory with it, and keeps the resulting SSLContext's socket
 * factory as delegate. Every SSLSocketFactory method then forwards to delegate unchanged. No key
 * managers are set, so sockets present no client certificate.
 */
package com.prilavia.littlebee.config;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * SSL sockets that trust the certificates of the given keystore (PKCS12), the servers' own ones
 * outside production. Sockets get their port from the URL; port is the servers' HTTPS port.
 */
public class SslSocketFactory extends SSLSocketFactory
{
    private SSLSocketFactory delegate;

    /**
     * The stream is closed in every case, whether loading succeeds or fails. A wrong password, a
     * wrong format or a bad certificate throws IllegalStateException with the cause attached, so
     * no half-built factory is ever returned.
     */
    public SslSocketFactory(InputStream keystore, String password, int port)
    {
        try
        {
            KeyStore trusted = KeyStore.getInstance("PKCS12");
            trusted.load(keystore, password.toCharArray());
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trusted);
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is sent; a null SecureRandom means the
            // default source is used.
            context.init(null, tmf.getTrustManagers(), null);
            delegate = context.getSocketFactory();
        }
        catch (Exception e)
        {
            throw new IllegalStateException("keystore not loaded", e);
        }
        finally
        {
            try
            {
                keystore.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String[] getDefaultCipherSuites()
    {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites()
    {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException
    {
        // Layers TLS over a socket that is already connected, as HttpsURLConnection does when it
        // tunnels through a proxy.
        return delegate.createSocket(s, host, port, autoClose);
    }

    @Override
    public Socket createSocket() throws IOException
    {
        return delegate.createSocket();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException
    {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException
    {
        return delegate.createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException
    {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException
    {
        return delegate.createSocket(address, port, localAddress, localPort);
    }
}

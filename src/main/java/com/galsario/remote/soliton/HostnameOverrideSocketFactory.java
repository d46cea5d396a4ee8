/*
 * Wraps the socket factory of a given SSLContext and forwards every socket creation and cipher
 * suite query to it. The host-string and layered-socket variants first write the requested host
 * name into the InetAddress's private hostName field, so the delegate works with that name. The
 * layered variant also strips every enabled protocol whose name contains "SSL" before returning
 * the socket. The other variants pass straight through.
 */
package com.galsario.remote.soliton;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class HostnameOverrideSocketFactory extends SSLSocketFactory {

    /**
     * Set once in the constructor; every created socket and cipher list comes from it.
     */
    private SSLSocketFactory delegate;
    
    public HostnameOverrideSocketFactory(SSLContext sslContext) {
        this.delegate = sslContext.getSocketFactory();
    }
    
    // Stores the given host name on the address via reflection so the SSL layer sees it.
    private void setHostName(InetAddress address, String hostname) {
        try {
            Field hostName = InetAddress.class.getDeclaredField("hostName");
            hostName.setAccessible(true);
            // Any failure here, such as the field being absent or inaccessible, is swallowed, and
            // the socket is still created with the address as it was.
            hostName.set(address, hostname);
        } catch(Exception e) {
              // ignore
        }
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        InetAddress address = InetAddress.getByName(host);
        // Resolution happens first; the name is then written back so the address carries exactly
        // the caller's host string.
        setHostName(address, host);
        return (delegate.createSocket(address, port));
    }
    @Override
    public String[] getDefaultCipherSuites() {
        return (delegate.getDefaultCipherSuites());
    }
    @Override
    public String[] getSupportedCipherSuites() {
        return (delegate.getSupportedCipherSuites());
    }
    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return (delegate.createSocket(host, port));
    }
    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return (delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress address, int port,
            InetAddress localAddress, int localPort) throws IOException {
        return delegate.createSocket(address, port, localAddress, localPort);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port,
            boolean autoClose) throws IOException {
        setHostName(socket.getInetAddress(), host);
        SSLSocket sslSocket = (SSLSocket) delegate.createSocket(socket, host, port, autoClose);
        
        List<String> filteredProtocols = new ArrayList<String>();
        
            String[] enabledProtocols = sslSocket.getEnabledProtocols();
            for(int i = 0; i<enabledProtocols.length; i++) {
                // Keeps only names without "SSL": for ["SSLv3", "TLSv1.2"] the socket ends up with
                // ["TLSv1.2"]; if every entry contains "SSL", the enabled list becomes empty.
                if(!enabledProtocols[i].contains("SSL")) {
                    filteredProtocols.add(enabledProtocols[i]);
                }
            }
        
        sslSocket.setEnabledProtocols(filteredProtocols.toArray(new String[filteredProtocols.size()]));
        
        return sslSocket;
    }
}

/*
 * Makes plain TCP sockets. Server sockets are bound to the address of the given host with the
 * given backlog. Client sockets have setTcpNoDelay on, so small GIOP messages go out without
 * delay.
 */
package com.ibm.rmi.transport;

import com.ibm.CORBA.transport.Transport;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The default Transport: plain TCP sockets.
 */
public class DefaultTransport implements Transport
{
    public ServerSocket createServerSocket(String host, int port, int backlog) throws IOException
    {
        return new ServerSocket(port, backlog, InetAddress.getByName(host));
    }

    public Socket createSocket(String host, int port) throws IOException
    {
        Socket s = new Socket(host, port);
        s.setTcpNoDelay(true);
        return s;
    }
}

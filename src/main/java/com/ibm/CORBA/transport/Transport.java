/*
 * Makes the ORB's listening and outgoing sockets for a host and port. backlog sizes the listener's
 * queue of pending connections.
 */
package com.ibm.CORBA.transport;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Makes the ORB's sockets.
 */
public interface Transport
{
    ServerSocket createServerSocket(String host, int port, int backlog) throws IOException;

    Socket createSocket(String host, int port) throws IOException;
}

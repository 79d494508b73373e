package com.ibm.rmi.transport;

import com.ibm.CORBA.iiop.Profile;
import com.ibm.CORBA.transport.Transport;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.*;

/**
 * The listener, the accepted and the outgoing connections of an ORB, and the reading of GIOP.
 */
public class TransportManager
{
    private final com.ibm.rmi.iiop.ORB orb;
    private Transport transport;
    private ServerSocket listener;
    /** Outgoing connections by "host:port", accepted ones by their socket; closed ones leave. */
    final Map<Object, Connection> connections = Collections.synchronizedMap(new HashMap<>());

    public TransportManager(com.ibm.rmi.iiop.ORB orb) {
        this.orb = orb;
    }

    public void setTransport(Transport transport) {
        this.transport = transport;
    }

    /**
     * Listens on LocalHost:ListenerPort (0: any free port) with a backlog of
     * ServerSocketQueueDepth; the ReaderPool reads what it accepts.
     */
    public synchronized void initTransports() {
        if (listener != null)
            return;
        try {
            listener = transport.createServerSocket(orb.getLocalHost(), orb.getListenerPort(), orb.getSocketQueueDepth());
        } catch (IOException e) {
            throw Connection.failure(e);
        }
        orb.getReaderPool().startReader(() -> {
            try {
                while (true) {
                    Socket s = listener.accept();
                    connections.computeIfAbsent(s, k -> new Connection(orb, s));
                }
            } catch (IOException e) { }
        });
    }

    public Profile getServerIIOPProfile() {
        initTransports();
        return new com.ibm.rmi.Profile((byte)1, (byte)2, orb.getLocalHost(), listener.getLocalPort(), new byte[0], null);
    }

    /** The connection to host:port, opened if there is none (else COMM_FAILURE, COMPLETED_NO). */
    public Connection getConnection(String host, int port) {
        return connections.computeIfAbsent(host + ":" + port, k -> {
            try {
                return new Connection(orb, transport.createSocket(host, port));
            } catch (IOException e) {
                throw Connection.failure(e);
            }
        });
    }

    /** Closes the listener, then every connection after a CloseConnection. */
    public void shutdown() {
        try {
            if (listener != null)
                listener.close();
        } catch (IOException e) { }
        for (Connection c : connections.values().toArray(new Connection[0])) {
            c.send(Connection.header(orb.newOutputStream(), 0, Connection.CLOSE));
            c.close(true);
        }
    }
}

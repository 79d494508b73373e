package com.ibm.rmi.transport;

import com.ibm.CORBA.iiop.Profile;
import com.ibm.CORBA.transport.Transport;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.*;

import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.CompletionStatus;

/**
 * The listener, the accepted and the outgoing connections of an ORB, and the reading of GIOP.
 */
public class TransportManager
{
    final com.ibm.rmi.iiop.ORB orb;
    private Transport transport;
    private ServerSocket listener;
    private Profile serverProfile;
    private final Map<String, Connection> outgoing = new HashMap<>();
    private final Set<Connection> connections = Collections.synchronizedSet(new HashSet<>());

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
            throw new COMM_FAILURE(e.toString(), Connection.MINOR_CONNECT, CompletionStatus.COMPLETED_NO);
        }
        serverProfile = new com.ibm.rmi.Profile((byte)1, (byte)2, orb.getLocalHost(), listener.getLocalPort(), new byte[0],
                                                new org.omg.IOP.TaggedComponent[] { orb.getCodeSetComponentInfo().toComponent() });
        ServerSocket ss = listener;
        orb.getReaderPool().startReader(() -> {
            try {
                while (true)
                    start(ss.accept());
            } catch (IOException e) { }
        });
    }

    public synchronized Profile getServerIIOPProfile() {
        initTransports();
        return serverProfile;
    }

    private Connection start(Socket s) {
        Connection c = new Connection(this, s);
        connections.add(c);
        orb.getReaderPool().startReader(c);
        return c;
    }

    /** The connection to host:port, opened if there is none (else COMM_FAILURE, COMPLETED_NO). */
    public Connection getConnection(String host, int port) {
        synchronized (outgoing) {
            Connection c = outgoing.get(host + ":" + port);
            if (c == null) {
                try {
                    c = start(transport.createSocket(host, port));
                } catch (IOException e) {
                    throw new COMM_FAILURE(e.toString(), Connection.MINOR_CONNECT, CompletionStatus.COMPLETED_NO);
                }
                outgoing.put(host + ":" + port, c);
            }
            return c;
        }
    }

    void closed(Connection c) {
        connections.remove(c);
        synchronized (outgoing) {
            outgoing.values().remove(c);
        }
    }

    /** Closes the listener, then every connection after a CloseConnection. */
    public void shutdown() {
        try {
            if (listener != null)
                listener.close();
        } catch (IOException e) { }
        for (Connection c : connections.toArray(new Connection[0])) {
            c.send(Connection.message(orb, 0, Connection.CLOSE));
            c.close(true);
        }
    }
}

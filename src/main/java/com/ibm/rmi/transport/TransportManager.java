package com.ibm.rmi.transport;

import com.ibm.CORBA.iiop.Profile;
import com.ibm.CORBA.ras.ORBRas;
import com.ibm.CORBA.transport.Transport;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.CompletionStatus;
import org.omg.IOP.TaggedComponent;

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
    private final Set<Connection> connections = ConcurrentHashMap.newKeySet();

    public TransportManager(com.ibm.rmi.iiop.ORB orb)
    {
        this.orb = orb;
    }

    public void setTransport(Transport transport)
    {
        this.transport = transport;
    }

    /**
     * Opens the listener on LocalHost and ListenerPort (0: any free port), with
     * ServerSocketQueueDepth as its backlog. Connections it accepts are read by the ReaderPool.
     */
    public synchronized void initTransports()
    {
        if (listener != null)
            return;
        try {
            listener = transport.createServerSocket(orb.getLocalHost(), orb.getListenerPort(), orb.getSocketQueueDepth());
        } catch (IOException e) {
            ORBRas.orbTrcLogger.exception(4104L, this, "initTransports", e);
            throw new COMM_FAILURE("Cannot listen on " + orb.getLocalHost() + ":" + orb.getListenerPort() + ": " + e,
                                   Connection.MINOR_CONNECT, CompletionStatus.COMPLETED_NO);
        }
        serverProfile = new com.ibm.rmi.Profile((byte)1, (byte)2, orb.getLocalHost(), listener.getLocalPort(), new byte[0],
                                                new TaggedComponent[] { orb.getCodeSetComponentInfo().toComponent() });
        ServerSocket ss = listener;
        orb.getReaderPool().startReader(() -> {
            try {
                while (true)
                    start(ss.accept());
            } catch (IOException e) {
                // closed by shutdown
            }
        });
    }

    /**
     * The profile of the objects this ORB serves: LocalHost, the listener's port, IIOP 1.2, the
     * code set component, and no object key yet.
     */
    public synchronized Profile getServerIIOPProfile()
    {
        initTransports();
        return serverProfile;
    }

    private Connection start(Socket s) throws IOException
    {
        Connection c = new Connection(this, s);
        connections.add(c);
        orb.getReaderPool().startReader(c);
        return c;
    }

    /**
     * The connection to host:port, opened when there is none. A socket that cannot be made
     * raises COMM_FAILURE with COMPLETED_NO.
     */
    public Connection getConnection(String host, int port)
    {
        String key = host + ":" + port;
        synchronized (outgoing) {
            Connection c = outgoing.get(key);
            if (c == null) {
                try {
                    c = start(transport.createSocket(host, port));
                } catch (IOException e) {
                    throw new COMM_FAILURE("Cannot connect to " + key + ": " + e, Connection.MINOR_CONNECT,
                                           CompletionStatus.COMPLETED_NO);
                }
                outgoing.put(key, c);
            }
            return c;
        }
    }

    void closed(Connection c)
    {
        connections.remove(c);
        synchronized (outgoing) {
            outgoing.values().remove(c);
        }
    }

    /**
     * Closes the listener, then every connection, telling the peer with CloseConnection.
     */
    public void shutdown()
    {
        synchronized (this) {
            try {
                if (listener != null)
                    listener.close();
            } catch (IOException e) { }
        }
        for (Connection c : connections) {
            c.sendMessage(0, Connection.CLOSE_CONNECTION);
            c.close(true);
        }
    }
}

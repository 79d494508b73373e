package com.ibm.rmi.transport;

import com.ibm.CORBA.iiop.CDRInputStream;
import com.ibm.CORBA.iiop.IOR;
import com.ibm.CORBA.iiop.PartnerVersion;
import com.ibm.CORBA.iiop.Profile;
import com.ibm.CORBA.iiop.ServiceContext;
import com.ibm.CORBA.ras.ORBRas;
import com.ibm.rmi.RequestMessage;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.NO_RESPONSE;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * One TCP connection, accepted or outgoing, and the GIOP messages on it. Its reader hands
 * requests to the ThreadPool and replies to the waiting callers.
 */
public class Connection implements Runnable
{
    public static final int REQUEST = 0, REPLY = 1, CANCEL_REQUEST = 2, LOCATE_REQUEST = 3,
        LOCATE_REPLY = 4, CLOSE_CONNECTION = 5, MESSAGE_ERROR = 6;

    public static final int MINOR_CONNECT = 1229127169, MINOR_CLOSED = 1229127170,
        MINOR_TIMEOUT = 1229127171, MINOR_NOT_FOUND = 1229127172, MINOR_UNKNOWN = 1229127173;

    final TransportManager manager;
    final com.ibm.rmi.iiop.ORB orb;
    private final Socket socket;
    private final java.io.OutputStream out;
    private final Map<Integer, RequestMessage> pending = new ConcurrentHashMap<>();
    volatile boolean closed;

    // Server side: the code sets the client chose, its partner version, whether the CodeBase went.
    int charCodeSet, wcharCodeSet;
    PartnerVersion partner;
    boolean codeBaseSent;

    /** Client side: the CodeBase IOR that the server sent in a SendingContextRunTime context. */
    public volatile IOR codeBase;

    Connection(TransportManager manager, Socket socket) throws IOException
    {
        this.manager = manager;
        this.orb = manager.orb;
        this.socket = socket;
        this.out = socket.getOutputStream();
    }

    public void run()
    {
        boolean orderly = false;
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                byte[] h = new byte[12];
                in.readFully(h);
                if (h[0] != 'G' || h[1] != 'I' || h[2] != 'O' || h[3] != 'P') {
                    sendMessage(0, MESSAGE_ERROR);
                    break;
                }
                boolean little = (h[6] & 1) != 0;
                int size = ByteBuffer.wrap(h, 8, 4).order(little ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN).getInt();
                byte[] buf = java.util.Arrays.copyOf(h, 12 + size);
                in.readFully(buf, 12, size);
                int type = h[7];
                if ((type == REQUEST || type == LOCATE_REQUEST) && (h[6] & 2) == 0)
                    orb.getThreadPool().execute(new ServerGIOP(this, buf, little));
                else if (type == REPLY || type == LOCATE_REPLY)
                    reply(buf, little);
                else if (type == CLOSE_CONNECTION) {
                    orderly = true;
                    break;
                }
                else if (type == MESSAGE_ERROR)
                    break;
                else if (type != CANCEL_REQUEST)
                    sendMessage(h[5], MESSAGE_ERROR);
            }
        } catch (IOException e) {
            if (ORBRas.isTrcLogging)
                ORBRas.orbTrcLogger.trace(8208L, this, "run", e.toString());
        }
        close(orderly);
    }

    private void reply(byte[] buf, boolean little)
    {
        CDRInputStream in = orb.newInputStream(buf, 12, little);
        List<ServiceContext> contexts = buf[5] < 2 && buf[7] == REPLY ? readContexts(in) : null;
        int id = in.read_ulong();
        int status = in.read_ulong();
        if (contexts == null && buf[7] == REPLY)
            contexts = readContexts(in);
        if (buf[5] == 2 && in.getPosition() < buf.length)
            in.alignOnBoundary(8);
        RequestMessage m = pending.remove(id);
        if (m == null)
            return;
        if (contexts != null) {
            for (ServiceContext sc : contexts)
                if (sc.getId() == 6)
                    codeBase = new com.ibm.rmi.IOR(encapsulation(sc.getData()));
            m.replyContexts = contexts;
        }
        synchronized (m) {
            m.replyStatus = status;
            m.replyStream = in;
            m.notifyAll();
        }
    }

    /**
     * Sends a message and, when a reply is expected, waits for it up to timeout ms (0: for
     * ever). A failed send raises COMM_FAILURE with COMPLETED_NO, so that the caller may retry.
     */
    public InputStream call(RequestMessage m, byte[] message, int timeout)
    {
        if (m.responseExpected)
            pending.put(m.requestId, m);
        try {
            send(message);
        } catch (IOException e) {
            pending.remove(m.requestId);
            close(false);
            throw new COMM_FAILURE(e.toString(), MINOR_CONNECT, CompletionStatus.COMPLETED_NO);
        }
        if (!m.responseExpected)
            return null;
        long end = System.currentTimeMillis() + timeout;
        synchronized (m) {
            while (m.replyStream == null && m.exception == null) {
                long left = timeout == 0 ? 0 : end - System.currentTimeMillis();
                if (timeout != 0 && left <= 0) {
                    pending.remove(m.requestId);
                    try {
                        OutputStream cancel = message(orb, m.giopMinor, CANCEL_REQUEST);
                        cancel.write_ulong(m.requestId);
                        send(bytes(cancel));
                    } catch (IOException e) { }
                    throw new NO_RESPONSE("Request " + m.requestId + " timed out after " + timeout + " ms",
                                          MINOR_TIMEOUT, CompletionStatus.COMPLETED_MAYBE);
                }
                try {
                    m.wait(left);
                } catch (InterruptedException e) { }
            }
        }
        if (m.replyStream == null)
            throw (org.omg.CORBA.SystemException)m.exception;
        return m.replyStream;
    }

    void send(byte[] message) throws IOException
    {
        synchronized (out) {
            out.write(message);
            out.flush();
        }
    }

    void sendMessage(int minor, int type)
    {
        try {
            send(bytes(message(orb, minor, type)));
        } catch (IOException e) { }
    }

    /**
     * Closes the socket; the callers still waiting get COMM_FAILURE, with COMPLETED_NO when the
     * peer closed in order (CloseConnection), so that they may retry.
     */
    void close(boolean orderly)
    {
        synchronized (this) {
            if (closed)
                return;
            closed = true;
        }
        try {
            socket.close();
        } catch (IOException e) { }
        manager.closed(this);
        for (RequestMessage m : pending.values()) {
            synchronized (m) {
                m.exception = new COMM_FAILURE("Connection closed", MINOR_CLOSED,
                                               orderly ? CompletionStatus.COMPLETED_NO : CompletionStatus.COMPLETED_MAYBE);
                m.notifyAll();
            }
        }
        pending.clear();
    }

    // The GIOP encoding shared by the client and the server side.

    /** A stream holding the header of a GIOP 1.minor message of that type (big-endian). */
    static com.ibm.CORBA.iiop.CDROutputStream message(com.ibm.rmi.iiop.ORB orb, int minor, int type)
    {
        com.ibm.CORBA.iiop.CDROutputStream out = orb.newOutputStream();
        header(out, minor, type);
        return out;
    }

    public static void header(OutputStream out, int minor, int type)
    {
        out.write_octet_array(new byte[] { 'G', 'I', 'O', 'P', 1, (byte)minor, 0, (byte)type, 0, 0, 0, 0 }, 0, 12);
    }

    /** The bytes of a message, its size put into the header. */
    public static byte[] bytes(OutputStream out)
    {
        byte[] b = ((com.ibm.CORBA.iiop.CDROutputStream)out).toByteArray();
        ByteBuffer.wrap(b, 8, 4).putInt(b.length - 12);
        return b;
    }

    public static void writeContexts(OutputStream out, List<ServiceContext> contexts)
    {
        out.write_ulong(contexts.size());
        for (ServiceContext sc : contexts) {
            out.write_ulong(sc.getId());
            out.write_ulong(sc.getData().length);
            out.write_octet_array(sc.getData(), 0, sc.getData().length);
        }
    }

    static List<ServiceContext> readContexts(InputStream in)
    {
        int n = in.read_ulong();
        List<ServiceContext> list = new ArrayList<>();
        for (int i = 0; i < n; i++)
            list.add(new com.ibm.rmi.ServiceContext(in.read_ulong(), octets(in)));
        return list;
    }

    static byte[] octets(InputStream in)
    {
        byte[] b = new byte[in.read_ulong()];
        in.read_octet_array(b, 0, b.length);
        return b;
    }

    /** A stream on an encapsulation, past its byte-order octet. */
    CDRInputStream encapsulation(byte[] data)
    {
        CDRInputStream in = orb.newInputStream(data, 0, false);
        in.consumeEndian();
        return in;
    }

    /**
     * Writes the GIOP 1.2 TargetAddress of ior: its object key (disposition 0), its IIOP
     * profile (1) or the whole reference (2).
     */
    public static void writeTarget(com.ibm.rmi.iiop.ORB orb, OutputStream out, IOR ior, short disposition)
    {
        Profile p = ior.getProfile();
        out.write_short(disposition);
        if (disposition == 0) {
            out.write_ulong(p.getObjectKey().length);
            out.write_octet_array(p.getObjectKey(), 0, p.getObjectKey().length);
        } else if (disposition == 1) {
            com.ibm.CORBA.iiop.CDROutputStream body = orb.newOutputStream();
            body.putEndian();
            body.write_octet(p.getMajor());
            body.write_octet(p.getMinor());
            body.write_string(p.getHost());
            body.write_ushort((short)p.getPort());
            body.write_ulong(p.getObjectKey().length);
            body.write_octet_array(p.getObjectKey(), 0, p.getObjectKey().length);
            if (p.getMinor() > 0)
                org.omg.IOP.TaggedComponentSeqHelper.write(body, p.getComponents());
            byte[] b = body.toByteArray();
            out.write_ulong(0);
            out.write_ulong(b.length);
            out.write_octet_array(b, 0, b.length);
        } else {
            out.write_ulong(0);
            ior.write(out);
        }
    }

    /** Reads a TargetAddress and gives its object key. */
    byte[] readTarget(CDRInputStream in)
    {
        short disposition = in.read_short();
        if (disposition == 0)
            return octets(in);
        in.read_ulong();
        if (disposition == 2)
            return new com.ibm.rmi.IOR(in).getProfile().getObjectKey();
        CDRInputStream body = encapsulation(octets(in));
        body.read_octet();
        body.read_octet();
        body.read_string();
        body.read_ushort();
        return octets(body);
    }
}

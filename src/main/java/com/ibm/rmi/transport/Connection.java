/*
 * Reads GIOP messages from one socket on a ReaderPool thread and routes each by type. Requests and
 * locate requests go to the ThreadPool as a Server. Replies complete the RequestMessage that
 * call() put in pending under its request id. Unknown higher types get a MessageError. call, send
 * and close share pending and the socket: send serialises writes on the socket's monitor, and
 * close fails every pending request and drops the connection from the TransportManager. The code
 * sets and partner version taken from a client's request contexts are kept for the whole
 * connection and shape every later reply.
 */
package com.ibm.rmi.transport;

import com.ibm.CORBA.iiop.*;
import com.ibm.rmi.LocationForward;
import com.ibm.rmi.RequestMessage;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.OctetSeqHelper;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.*;

/**
 * A TCP connection and its GIOP messages: requests run on the ThreadPool, replies go to call().
 */
public class Connection implements Runnable
{
    /**
     * GIOP message type codes, as carried in octet 7 of each message header.
     */
    public static final int REQUEST = 0, REPLY = 1, LOCATE = 3, LOCATE_REPLY = 4, CLOSE = 5, ERROR = 6;

    private final com.ibm.rmi.iiop.ORB orb;
    private final Socket socket;
    /**
     * Requests awaiting a reply, by request id. They are filled by callers, emptied by the reader
     * thread in reply() and by call() on timeout, so the map must allow concurrent access.
     */
    private final Map<Integer, RequestMessage> pending = new ConcurrentHashMap<>();
    /**
     * closed lets close() run its work once. codeBaseSent limits the CodeBase context to one reply
     * per connection.
     */
    private boolean closed, codeBaseSent;
    /** The code sets of the client's code set context; the streams' defaults until one comes. */
    private int charSet = 0x00010001, wcharSet = 0x00010109;
    /**
     * Set from the client's partner version context; while it is null no CodeBase is sent.
     */
    private PartnerVersion partner;
    /** The CodeBase that the server sent in a SendingContextRunTime context. */
    public volatile IOR codeBase;

    /** Starts reading the socket on a thread of the ReaderPool. */
    Connection(com.ibm.rmi.iiop.ORB orb, Socket socket) {
        this.orb = orb;
        this.socket = socket;
        // Reading begins as soon as the object exists, so a reply can be taken even for the first
        // call().
        orb.getReaderPool().startReader(this);
    }

    public void run() {
        // Starts at REQUEST only so the loop is entered. After the loop it tells close() whether
        // the peer ended with CloseConnection.
        int type = REQUEST;
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (type != CLOSE && type != ERROR) {
                byte[] h = new byte[12];
                in.readFully(h);
                // The low bit of the flags octet selects little-endian, and the body size in
                // octets 8 to 11 is read in that same order.
                boolean little = (h[6] & 1) != 0;
                // The buffer holds header and body together, so offsets in the stream match
                // offsets in the message; for example, a size of 40 gives a 52-octet buffer.
                byte[] buf = Arrays.copyOf(h, 12 + orb.newInputStream(h, 8, little).read_ulong());
                in.readFully(buf, 12, buf.length - 12);
                CDRInputStream cdr = orb.newInputStream(buf, 12, little);
                // Body types other than those handled below, up to ERROR, are read in full and
                // then dropped, which keeps the stream in step with the next header.
                type = h[7];
                if (type == REQUEST || type == LOCATE)
                    orb.getThreadPool().execute(() -> orb.serve(new Server(cdr, h[5], h[7])));
                else if (type == REPLY || type == LOCATE_REPLY)
                    reply(cdr, h[5], type == REPLY);
                else if (type > ERROR)
                    send(header(orb.newOutputStream(), h[5], ERROR));
            }
        } catch (IOException e) { }
        // The loop also ends on any IOException, end of stream included. In that case type cannot
        // be CLOSE, so waiting callers see an unorderly close.
        close(type == CLOSE);
    }

    private void reply(CDRInputStream in, int minor, boolean isReply) {
        // A GIOP 1.0 or 1.1 Reply has its service contexts before the request id. A 1.2 Reply has
        // them after the status, and a LocateReply has none.
        List<ServiceContext> contexts = isReply && minor < 2 ? readContexts(in) : new ArrayList<>();
        // An id with no pending entry, such as a request that already timed out, leaves m null.
        // The reply is still read for its contexts and then dropped.
        RequestMessage m = pending.remove(in.read_ulong());
        int status = in.read_ulong();
        if (isReply && minor == 2)
            contexts = readContexts(in);
        // In GIOP 1.2 the body of both reply types starts on an 8-octet boundary.
        if (minor == 2)
            in.alignOnBoundary(8);
        for (ServiceContext sc : contexts)
            if (sc.getId() == org.omg.IOP.SendingContextRunTime.value)
                codeBase = new com.ibm.rmi.IOR(encapsulation(sc.getData()));
        if (m != null)
            synchronized (m) {
                m.replyContexts = contexts;
                m.replyStatus = status;
                m.replyStream = in;
                m.notifyAll();
            }
    }

    /**
     * Sends a request and waits up to timeout ms (0: for ever) for its reply, if one is
     * expected. A failed send raises COMM_FAILURE with COMPLETED_NO: it may be retried.
     */
    public InputStream call(RequestMessage m, OutputStream message, int timeout) {
        if (m.responseExpected)
            pending.put(m.requestId, m);
        if (!send(message))
            throw failure("write failed");
        // A timeout of 0 makes the deadline unreachable. Otherwise, for example, 5000 gives up 5 s
        // after the send.
        long end = timeout == 0 ? Long.MAX_VALUE : System.currentTimeMillis() + timeout;
        synchronized (m) {
            // The loop re-checks after each wake-up, whether spurious, from an interrupt or early.
            // A oneway request skips the wait altogether.
            while (m.responseExpected && m.replyStream == null && m.exception == null) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    pending.remove(m.requestId);
                    // COMPLETED_MAYBE, because the server may already have run the request.
                    throw new org.omg.CORBA.NO_RESPONSE("No reply in " + timeout + " ms", 1229127171, CompletionStatus.COMPLETED_MAYBE);
                }
                try {
                    m.wait(left);
                } catch (InterruptedException e) { }
            }
        }
        // Set by close() when the connection dies while this caller waits.
        if (m.exception != null)
            throw (SystemException)m.exception;
        return m.replyStream;
    }

    /** False, with the connection closed, when the message could not be written. */
    boolean send(OutputStream message) {
        byte[] b = ((CDROutputStream)message).toByteArray();
        // Fills the size octets left at zero by header(). ByteBuffer writes big-endian, matching
        // the flags octet 0 that header() writes; for example, a 60-octet message gets size 48.
        ByteBuffer.wrap(b, 8, 4).putInt(b.length - 12);
        try {
            // Reader and pool threads both send, so whole messages are written under the socket's
            // lock and never interleave.
            synchronized (socket) {
                socket.getOutputStream().write(b);
            }
            return true;
        } catch (IOException e) {
            // A failed write closes the connection as not orderly, which fails the other waiting
            // callers as well.
            close(false);
            return false;
        }
    }

    /** Waiting callers get COMM_FAILURE, COMPLETED_NO (to retry) when the peer closed in order. */
    synchronized void close(boolean orderly) {
        if (closed)
            return;
        closed = true;
        try {
            socket.close();
        } catch (IOException e) { }
        // Removes the entry by value, whether keyed by "host:port" or by socket, so getConnection
        // opens a fresh connection next time.
        orb.getTransportManager().connections.values().remove(this);
        for (RequestMessage m : pending.values())
            synchronized (m) {
                // After a CloseConnection the peer has not run these requests, hence COMPLETED_NO.
                // After a broken socket a request may have run, hence COMPLETED_MAYBE.
                m.exception = new COMM_FAILURE("Connection closed", 1229127170,
                                               orderly ? CompletionStatus.COMPLETED_NO : CompletionStatus.COMPLETED_MAYBE);
                m.notifyAll();
            }
    }

    static COMM_FAILURE failure(Object cause) {
        return new COMM_FAILURE("Connection failed: " + cause, 1229127169, CompletionStatus.COMPLETED_NO);
    }

    public static org.omg.CORBA.OBJECT_NOT_EXIST notFound(Object what) {
        return new org.omg.CORBA.OBJECT_NOT_EXIST("No object for " + what, 1229127172, CompletionStatus.COMPLETED_NO);
    }

    /** Starts a message of that type in out; send() fills in its size. */
    public static <T extends OutputStream> T header(T out, int minor, int type) {
        // Magic "GIOP", version 1.minor, flags 0 (big-endian), the type, and four zero size
        // octets.
        out.write_octet_array(new byte[] { 'G', 'I', 'O', 'P', 1, (byte)minor, 0, (byte)type, 0, 0, 0, 0 }, 0, 12);
        return out;
    }

    public static boolean isA(Object servant, String id) {
        // A Servant answers for itself; any other object is taken as an ObjectImpl and checked
        // against its _ids list.
        return servant instanceof org.omg.PortableServer.Servant s ? s._is_a(id) : Arrays.asList(((ObjectImpl)servant)._ids()).contains(id);
    }

    public static void writeContexts(OutputStream out, List<ServiceContext> contexts) {
        // A service context list is a count followed by each context's id and octet sequence.
        out.write_ulong(contexts.size());
        for (ServiceContext sc : contexts) {
            out.write_ulong(sc.getId());
            OctetSeqHelper.write(out, sc.getData());
        }
    }

    private static List<ServiceContext> readContexts(InputStream in) {
        List<ServiceContext> list = new ArrayList<>();
        for (int n = in.read_ulong(); n > 0; n--)
            list.add(new com.ibm.rmi.ServiceContext(in.read_ulong(), OctetSeqHelper.read(in)));
        return list;
    }

    private CDRInputStream encapsulation(byte[] data) {
        CDRInputStream in = orb.newInputStream(data, 0, false);
        // An encapsulation starts with its own byte order octet, which consumeEndian reads before
        // any field.
        in.consumeEndian();
        return in;
    }

    /**
     * Serves a Request or LocateRequest, and is its RequestMessage: finds the servant of the object
     * key, answers _is_a and _non_existent itself, and gives the rest to the servant's _invoke.
     */
    private class Server extends RequestMessage implements Runnable, ResponseHandler
    {
        private final CDRInputStream in;
        private final int type;

        /**
         * Built on the reader thread; the message body is parsed only when run() is called.
         */
        Server(CDRInputStream in, byte minor, int type) {
            this.in = in;
            this.type = type;
            giopMinor = minor;
        }

        public void run() {
            // Only a GIOP 1.0 or 1.1 Request starts with service contexts. A 1.2 Request has them
            // after the operation, and a LocateRequest has none.
            if (type == REQUEST && giopMinor < 2)
                requestContexts = readContexts(in);
            requestId = in.read_ulong();
            if (type == REQUEST)
                request();
            else
                locate();
        }

        /** The object key of GIOP 1.0, 1.1, or from the 1.2 TargetAddress: key, profile or IOR. */
        private void readKey() {
            // The GIOP 1.2 disposition is 0 for an object key, 1 for a tagged profile and 2 for
            // IOR addressing. The ulong read after a non-zero disposition is the profile tag or
            // the selected profile index.
            short disposition = giopMinor < 2 ? 0 : in.read_short();
            if (disposition != 0)
                in.read_ulong();
            key = new com.ibm.rmi.ObjectKey(disposition == 0 ? OctetSeqHelper.read(in) : disposition == 1
                ? com.ibm.rmi.Profile.decode(OctetSeqHelper.read(in)).getObjectKey() : new com.ibm.rmi.IOR(in).getProfile().getObjectKey());
        }

        private void request() {
            // Either low bit set means a reply is wanted, so 1 and 3 both get one, while 0 is
            // oneway.
            responseExpected = (in.read_octet() & 3) != 0;
            in.alignOnBoundary(4);  // the reserved octets of GIOP 1.1 and 1.2
            readKey();
            operation = in.read_string();
            // GIOP 1.0 and 1.1 carry a requesting principal here, which is read and dropped. GIOP
            // 1.2 carries contexts and then an 8-aligned body.
            if (giopMinor < 2)
                OctetSeqHelper.read(in);
            else {
                requestContexts = readContexts(in);
                in.alignOnBoundary(8);
            }
            // Must run before setCodeSets, so that the arguments are decoded with the code sets
            // named by this very request.
            contexts();
            in.setCodeSets(charSet, wcharSet);
            OutputStream out;
            try {
                orb.getInterceptorManager().receiveRequestServiceContexts(this);
                ServerSubcontract sc = orb.getSubcontractRegistry().getServerSubcontract(key);
                servant = sc.locate(key);
                // postInvoke runs in the finally, so it is paired with preInvoke even when the
                // interceptor or the servant throws.
                sc.preInvoke(key, servant);
                try {
                    orb.getInterceptorManager().receiveRequest(this);
                    out = invoke();
                } finally {
                    sc.postInvoke();
                }
            } catch (LocationForward f) {
                forward = f.ior;
                // Reply status 3 is a location forward and 4 a permanent one; the body is the new
                // IOR.
                f.ior.write(out = createReply(f.permanent ? 4 : 3));
            } catch (RuntimeException e) {
                // Anything other than a SystemException becomes UNKNOWN. Setting exception before
                // createReply lets the reply interceptors see it.
                SystemException se = e instanceof SystemException ? (SystemException)e
                    : new org.omg.CORBA.UNKNOWN(e.toString(), 1229127173, CompletionStatus.COMPLETED_MAYBE);
                exception = se;
                out = createReply(2);
                // The repository id comes from the class name; for example, BAD_PARAM gives
                // IDL:omg.org/CORBA/BAD_PARAM:1.0, followed by the minor code and completion
                // status.
                out.write_string("IDL:omg.org/CORBA/" + se.getClass().getSimpleName() + ":1.0");
                out.write_ulong(se.minor);
                out.write_ulong(se.completed.value());
            }
            // For a oneway request the reply is still built, so the interceptors run, but nothing
            // is sent.
            if (responseExpected)
                send(out);
        }

        private OutputStream invoke() {
            boolean answer = false;
            if (operation.equals("_is_a")) {
                // _is_a reads its one argument, the id. _non_existent answers false, since
                // locating the servant has already succeeded. The servant's _invoke builds its
                // reply through createReply or createExceptionReply below.
                answer = isA(servant, in.read_string());
            } else if (!operation.equals("_non_existent"))
                return ((InvokeHandler)servant)._invoke(operation, in, this);
            OutputStream out = createReply();
            out.write_boolean(answer);
            return out;
        }

        /**
         * Takes the client's code sets and partner version; the first request after a partner
         * version gets this ORB's CodeBase in a SendingContextRunTime context.
         */
        private void contexts() {
            for (ServiceContext sc : requestContexts) {
                // Only the code sets context and the partner version context are decoded; other
                // contexts are passed over.
                CDRInputStream data = sc.getId() == org.omg.IOP.CodeSets.value || sc.getId() == 1229081874 ? encapsulation(sc.getData()) : null;
                if (sc.getId() == org.omg.IOP.CodeSets.value) {
                    charSet = data.read_ulong();
                    wcharSet = data.read_ulong();
                } else if (data != null) {
                    short extended = data.read_ushort();
                    int version = data.read_ulong();
                    // The high 16 bits of the version are the major and the low 16 bits the minor;
                    // for example, 0x00010004 gives 1.4.
                    partner = new PartnerVersion(extended, (short)(version >>> 16), (short)version);
                }
            }
            // Requires a partner version from this or an earlier request, and CodeBase support in
            // the ORB. The context then goes into replyContexts, which createReply writes.
            if (partner != null && !codeBaseSent && orb.getCbSupported()) {
                codeBaseSent = true;
                CDROutputStream data = orb.newOutputStream();
                data.putEndian();
                orb.getServantIOR(partner).write(data);
                replyContexts.add(new com.ibm.rmi.ServiceContext(org.omg.IOP.SendingContextRunTime.value, data.toByteArray()));
            }
        }

        private void locate() {
            readKey();
            // LocateReply status 1 means the object is here, 2 and 3 forward it, and 0 means it is
            // unknown.
            int status = 1;
            try {
                orb.getSubcontractRegistry().getServerSubcontract(key).locate(key);
            } catch (LocationForward f) {
                status = f.permanent ? 3 : 2;
                forward = f.ior;
            } catch (SystemException e) {
                status = 0;
            }
            CDROutputStream out = header(orb.newOutputStream(), giopMinor, LOCATE_REPLY);
            out.write_ulong(requestId);
            out.write_ulong(status);
            if (forward != null) {
                // GIOP 1.2 aligns the forward IOR to 8; an alignment of 1 is a no-op for 1.0 and
                // 1.1.
                out.alignOnBoundary(giopMinor == 2 ? 8 : 1);
                forward.write(out);
            }
            // A locate request always gets an answer; it carries no response flag.
            send(out);
        }

        public OutputStream createReply() {
            return createReply(0);
        }

        public OutputStream createExceptionReply() {
            return createReply(1);
        }

        /** The reply header, once the interceptors have seen the reply. */
        private OutputStream createReply(int status) {
            // Set before sendReply, so the interceptors see the outcome: 0 for normal, 1 for a
            // user exception, 2 for a system exception.
            replyStatus = status;
            orb.getInterceptorManager().sendReply(this);
            CDROutputStream out = header(orb.newOutputStream(), giopMinor, REPLY);
            // The reply is encoded in the code sets the client named on this connection.
            out.setCodeSets(charSet, wcharSet);
            if (giopMinor < 2)
                writeContexts(out, replyContexts);
            out.write_ulong(requestId);
            out.write_ulong(status);
            if (giopMinor == 2) {
                writeContexts(out, replyContexts);
                out.alignOnBoundary(8);
            }
            return out;
        }
    }
}

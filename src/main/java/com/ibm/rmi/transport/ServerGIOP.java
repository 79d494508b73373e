package com.ibm.rmi.transport;

import com.ibm.CORBA.iiop.CDRInputStream;
import com.ibm.CORBA.iiop.PartnerVersion;
import com.ibm.CORBA.iiop.ServerSubcontract;
import com.ibm.CORBA.iiop.ServiceContext;
import com.ibm.CORBA.ras.ORBRas;
import com.ibm.rmi.LocationForward;
import com.ibm.rmi.RequestMessage;
import com.ibm.rmi.pi.InterceptorManager;

import java.util.Arrays;

import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;

/**
 * Serves one incoming Request or LocateRequest on a ThreadPool thread: finds the servant by the
 * object key and writes the reply.
 */
class ServerGIOP implements Runnable, ResponseHandler
{
    private final Connection conn;
    private final com.ibm.rmi.iiop.ORB orb;
    private final byte[] buf;
    private final boolean little;
    private final RequestMessage m = new RequestMessage();

    ServerGIOP(Connection conn, byte[] buf, boolean little)
    {
        this.conn = conn;
        this.orb = conn.orb;
        this.buf = buf;
        this.little = little;
    }

    public void run()
    {
        try {
            CDRInputStream in = orb.newInputStream(buf, 12, little);
            m.giopMinor = buf[5];
            if (buf[7] == Connection.LOCATE_REQUEST)
                locate(in);
            else
                request(in);
        } catch (RuntimeException e) {
            // a message that cannot be read
            ORBRas.orbTrcLogger.exception(4104L, this, "run", e);
            conn.sendMessage(m.giopMinor, Connection.MESSAGE_ERROR);
        }
    }

    private void request(CDRInputStream in)
    {
        byte[] key;
        if (m.giopMinor < 2) {
            m.requestContexts = Connection.readContexts(in);
            m.requestId = in.read_ulong();
            m.responseExpected = in.read_boolean();
            if (m.giopMinor == 1)
                in.read_octet_array(new byte[3], 0, 3);
            key = Connection.octets(in);
            m.operation = in.read_string();
            Connection.octets(in);
        } else {
            m.requestId = in.read_ulong();
            m.responseExpected = (in.read_octet() & 3) != 0;
            in.read_octet_array(new byte[3], 0, 3);
            key = conn.readTarget(in);
            m.operation = in.read_string();
            m.requestContexts = Connection.readContexts(in);
            if (in.getPosition() < buf.length)
                in.alignOnBoundary(8);
        }
        m.key = new com.ibm.rmi.ObjectKey(key);
        contexts();
        if (conn.charCodeSet != 0)
            in.setCodeSets(conn.charCodeSet, conn.wcharCodeSet);

        InterceptorManager im = orb.getInterceptorManager();
        OutputStream out;
        try {
            im.receiveRequestServiceContexts(m);
            ServerSubcontract sc = orb.getSubcontractRegistry().getServerSubcontract(m.key);
            if (sc == null)
                throw new OBJECT_NOT_EXIST("No object for key " + m.key, Connection.MINOR_NOT_FOUND, CompletionStatus.COMPLETED_NO);
            Object servant = sc.locate(m.key);
            m.servant = servant;
            sc.preInvoke(m.key, servant);
            try {
                im.receiveRequest(m);
                out = invoke(servant, in);
            } finally {
                sc.postInvoke();
            }
        } catch (LocationForward f) {
            m.forward = f.ior;
            out = reply(f.permanent ? 4 : 3);
            f.ior.write(out);
        } catch (SystemException e) {
            out = systemReply(e);
        } catch (RuntimeException e) {
            ORBRas.orbTrcLogger.exception(4104L, this, "request", e);
            out = systemReply(new org.omg.CORBA.UNKNOWN(e.toString(), Connection.MINOR_UNKNOWN, CompletionStatus.COMPLETED_MAYBE));
        }
        if (m.responseExpected)
            send(out);
    }

    private OutputStream invoke(Object servant, CDRInputStream in)
    {
        boolean answer;
        if (m.operation.equals("_is_a")) {
            String id = in.read_string();
            answer = servant instanceof org.omg.PortableServer.Servant
                     ? ((org.omg.PortableServer.Servant)servant)._is_a(id)
                     : Arrays.asList(((ObjectImpl)servant)._ids()).contains(id);
        } else if (m.operation.equals("_non_existent")) {
            answer = false;
        } else {
            return ((InvokeHandler)servant)._invoke(m.operation, in, this);
        }
        OutputStream out = createReply();
        out.write_boolean(answer);
        return out;
    }

    /**
     * Takes the code sets and the partner version that the client sent, and answers the first
     * request after a partner version with this ORB's CodeBase.
     */
    private void contexts()
    {
        for (ServiceContext sc : m.requestContexts) {
            if (sc.getId() == 1) {
                CDRInputStream in = conn.encapsulation(sc.getData());
                conn.charCodeSet = in.read_ulong();
                conn.wcharCodeSet = in.read_ulong();
            } else if (sc.getId() == 1229081874) {
                CDRInputStream in = conn.encapsulation(sc.getData());
                short extended = in.read_ushort();
                int version = in.read_ulong();
                conn.partner = new PartnerVersion(extended, (short)(version >>> 16), (short)version);
            }
        }
        synchronized (conn) {
            if (conn.partner == null || conn.codeBaseSent || !orb.getCbSupported())
                return;
            conn.codeBaseSent = true;
        }
        com.ibm.CORBA.iiop.CDROutputStream data = orb.newOutputStream();
        data.putEndian();
        orb.getServantIOR(conn.partner).write(data);
        m.replyContexts.add(new com.ibm.rmi.ServiceContext(6, data.toByteArray()));
    }

    private void locate(CDRInputStream in)
    {
        m.requestId = in.read_ulong();
        m.key = new com.ibm.rmi.ObjectKey(m.giopMinor < 2 ? Connection.octets(in) : conn.readTarget(in));
        int status = 0;
        try {
            ServerSubcontract sc = orb.getSubcontractRegistry().getServerSubcontract(m.key);
            if (sc != null) {
                sc.locate(m.key);
                status = 1;
            }
        } catch (LocationForward f) {
            status = f.permanent ? 3 : 2;
            m.forward = f.ior;
        } catch (SystemException e) {
        }
        OutputStream out = Connection.message(orb, m.giopMinor, Connection.LOCATE_REPLY);
        out.write_ulong(m.requestId);
        out.write_ulong(status);
        if (m.forward != null) {
            if (m.giopMinor == 2)
                ((com.ibm.CORBA.iiop.CDROutputStream)out).alignOnBoundary(8);
            m.forward.write(out);
        }
        send(out);
    }

    private void send(OutputStream out)
    {
        try {
            conn.send(Connection.bytes(out));
        } catch (java.io.IOException e) {
            conn.close(false);
        }
    }

    public OutputStream createReply()
    {
        return reply(0);
    }

    public OutputStream createExceptionReply()
    {
        return reply(1);
    }

    private OutputStream systemReply(SystemException e)
    {
        m.exception = e;
        OutputStream out = reply(2);
        String name = e.getClass().getName();
        out.write_string(name.startsWith("org.omg.") ? "IDL:omg.org/" + name.substring(8).replace('.', '/') + ":1.0"
                                                     : "IDL:omg.org/CORBA/UNKNOWN:1.0");
        out.write_ulong(e.minor);
        out.write_ulong(e.completed.value());
        return out;
    }

    /** The reply header; the portable interceptors see the reply first. */
    private OutputStream reply(int status)
    {
        m.replyStatus = status;
        orb.getInterceptorManager().sendReply(m);
        com.ibm.CORBA.iiop.CDROutputStream out = Connection.message(orb, m.giopMinor, Connection.REPLY);
        if (conn.charCodeSet != 0)
            out.setCodeSets(conn.charCodeSet, conn.wcharCodeSet);
        if (m.giopMinor < 2)
            Connection.writeContexts(out, m.replyContexts);
        out.write_ulong(m.requestId);
        out.write_ulong(status);
        if (m.giopMinor == 2) {
            Connection.writeContexts(out, m.replyContexts);
            out.alignOnBoundary(8);
        }
        return out;
    }
}

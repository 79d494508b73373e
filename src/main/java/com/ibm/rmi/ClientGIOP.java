package com.ibm.rmi;

import com.ibm.CORBA.iiop.CDRInputStream;
import com.ibm.CORBA.iiop.ClientSubcontract;
import com.ibm.CORBA.iiop.CodeSetComponentInfo;
import com.ibm.CORBA.iiop.IOR;
import com.ibm.CORBA.iiop.Profile;
import com.ibm.rmi.transport.Connection;

import java.util.concurrent.atomic.AtomicInteger;

import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;

/**
 * The client side of GIOP: sends requests and waits for their replies.
 */
public class ClientGIOP
{
    private final com.ibm.rmi.iiop.ORB orb;
    private final AtomicInteger requestIds = new AtomicInteger();

    public ClientGIOP(com.ibm.rmi.iiop.ORB orb)
    {
        this.orb = orb;
    }

    /** The stream a stub writes its arguments into; it carries its request. */
    private static class RequestStream extends com.ibm.rmi.iiop.CDROutputStream
    {
        final RequestMessage message;
        final CodeSetComponentInfo codeSets;

        RequestStream(com.ibm.rmi.iiop.ORB orb, RequestMessage message, CodeSetComponentInfo codeSets)
        {
            super(orb);
            this.message = message;
            this.codeSets = codeSets;
        }
    }

    private RequestMessage message(ClientSubcontract target, org.omg.CORBA.Object self, String operation)
    {
        RequestMessage m = new RequestMessage();
        m.requestId = requestIds.incrementAndGet();
        m.operation = operation;
        m.target = target.getTarget();
        m.targetObject = self;
        m.key = m.target.getProfile().getObjectKeyObject();
        m.giopMinor = (byte)Math.min(m.target.getProfile().getMinor(), orb.getMaxGIOPMinor());
        return m;
    }

    /**
     * Starts a request on the reference's current target: runs the client interceptors, then
     * writes the GIOP header. Strings go in the target's native code sets.
     */
    public OutputStream request(ClientSubcontract target, org.omg.CORBA.Object self, String operation, boolean responseExpected)
    {
        if (orb.getLocateRequest() && !target.located)
            locate(target, self);
        RequestMessage m = message(target, self, operation);
        m.responseExpected = responseExpected;
        CodeSetComponentInfo cs = m.target.getProfile().getCodeSetComponentInfo();
        if (cs == null)
            cs = orb.getCodeSetComponentInfo();
        com.ibm.CORBA.iiop.CDROutputStream ctx = orb.newOutputStream();
        ctx.putEndian();
        ctx.write_ulong(cs.getCharCodeSet());
        ctx.write_ulong(cs.getWCharCodeSet());
        m.requestContexts.add(orb.getPartnerServiceCtx());
        m.requestContexts.add(orb.getStreamFormatVersionCtx());
        m.requestContexts.add(new ServiceContext(1, ctx.toByteArray()));
        orb.getInterceptorManager().sendRequest(m);

        RequestStream out = new RequestStream(orb, m, cs);
        out.setCodeSets(cs.getCharCodeSet(), cs.getWCharCodeSet());
        Connection.header(out, m.giopMinor, Connection.REQUEST);
        if (m.giopMinor < 2) {
            Connection.writeContexts(out, m.requestContexts);
            out.write_ulong(m.requestId);
            out.write_boolean(responseExpected);
            if (m.giopMinor == 1)
                out.write_octet_array(new byte[3], 0, 3);
            byte[] key = m.key.getBytes();
            out.write_ulong(key.length);
            out.write_octet_array(key, 0, key.length);
            out.write_string(operation);
            out.write_ulong(0);
        } else {
            out.write_ulong(m.requestId);
            out.write_octet((byte)(responseExpected ? 3 : 0));
            out.write_octet_array(new byte[3], 0, 3);
            Connection.writeTarget(orb, out, m.target, orb.getAddressingDisposition());
            out.write_string(operation);
            Connection.writeContexts(out, m.requestContexts);
            out.alignOnBoundary(8);
        }
        return out;
    }

    /**
     * Sends the request and reads its reply. A forward raises RemarshalException once the
     * reference points at the new target.
     */
    public InputStream invoke(ClientSubcontract target, OutputStream stream) throws ApplicationException, RemarshalException
    {
        RequestStream out = (RequestStream)stream;
        RequestMessage m = out.message;
        try {
            CDRInputStream in = (CDRInputStream)send(m, Connection.bytes(out), orb.getRequestTimeout());
            if (in == null)
                return null;
            in.setCodeSets(out.codeSets.getCharCodeSet(), out.codeSets.getWCharCodeSet());
            switch (m.replyStatus) {
            case 0:
                orb.getInterceptorManager().receiveReply(m);
                return in;
            case 1:
                int at = in.getPosition();
                String id = in.read_string();
                in.setPosition(at);
                ApplicationException ae = new ApplicationException(id, in);
                m.exception = ae;
                orb.getInterceptorManager().receiveReply(m);
                throw ae;
            case 2:
                throw systemException(in.read_string(), in.read_ulong(), CompletionStatus.from_int(in.read_ulong()));
            case 3:
            case 4:
                m.forward = new com.ibm.rmi.IOR(in);
                target.setForward(m.forward);
                orb.getInterceptorManager().receiveReply(m);
                throw new RemarshalException();
            default:
                throw new org.omg.CORBA.INTERNAL("Reply status " + m.replyStatus, Connection.MINOR_UNKNOWN, CompletionStatus.COMPLETED_MAYBE);
            }
        } catch (SystemException e) {
            m.exception = e;
            m.replyStatus = 2;
            orb.getInterceptorManager().receiveReply(m);
            throw e;
        }
    }

    /**
     * Sends a LocateRequest and follows the forwards it gets until the object is there.
     */
    private void locate(ClientSubcontract target, org.omg.CORBA.Object self)
    {
        while (true) {
            RequestMessage m = message(target, self, "_locate");
            OutputStream out = orb.newOutputStream();
            Connection.header(out, m.giopMinor, Connection.LOCATE_REQUEST);
            out.write_ulong(m.requestId);
            if (m.giopMinor < 2) {
                out.write_ulong(m.key.getBytes().length);
                out.write_octet_array(m.key.getBytes(), 0, m.key.getBytes().length);
            } else {
                Connection.writeTarget(orb, out, m.target, orb.getAddressingDisposition());
            }
            InputStream in = send(m, Connection.bytes(out), orb.getLocateRequestTimeout());
            if (m.replyStatus == 1) {
                target.located = true;
                return;
            }
            if (m.replyStatus != 2 && m.replyStatus != 3)
                throw new org.omg.CORBA.OBJECT_NOT_EXIST("Locate status " + m.replyStatus, Connection.MINOR_NOT_FOUND, CompletionStatus.COMPLETED_NO);
            target.setForward(new com.ibm.rmi.IOR(in));
        }
    }

    /**
     * Sends on the connection to the target, trying again after RequestRetriesDelay ms, up to
     * RequestRetriesCount tries, while the connection fails before the request went out.
     */
    private InputStream send(RequestMessage m, byte[] message, int timeout)
    {
        Profile p = m.target.getProfile();
        for (int tries = 1; ; tries++) {
            try {
                return orb.getTransportManager().getConnection(p.getHost(), p.getPort()).call(m, message, timeout);
            } catch (COMM_FAILURE e) {
                if (e.completed != CompletionStatus.COMPLETED_NO || tries >= orb.getRequestRetriesCount())
                    throw e;
                m.exception = null;
            }
            try {
                Thread.sleep(orb.getRequestRetriesDelay());
            } catch (InterruptedException e) { }
        }
    }

    /**
     * The org.omg.CORBA system exception that a repository id names; UNKNOWN for any other.
     */
    static SystemException systemException(String id, int minor, CompletionStatus completed)
    {
        String name = id.startsWith("IDL:omg.org/CORBA/") ? id.substring(18, id.lastIndexOf(':')) : "UNKNOWN";
        try {
            return (SystemException)Class.forName("org.omg.CORBA." + name)
                .getConstructor(String.class, int.class, CompletionStatus.class)
                .newInstance(id, minor, completed);
        } catch (Exception e) {
            return new org.omg.CORBA.UNKNOWN(id, minor, completed);
        }
    }
}

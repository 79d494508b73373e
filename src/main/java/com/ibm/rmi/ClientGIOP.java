/*
 * Builds and sends GIOP requests for ClientSubcontract. request may first run a LocateRequest,
 * once per reference. It then writes a Request header (id, response flags, target address,
 * operation, service contexts) laid out for the GIOP minor version in use, and returns the stream
 * for the stub to marshal arguments into. invoke sends that stream and decodes the reply status
 * into a system exception, an ApplicationException, a forward or a result. It tells the
 * interceptor manager the outcome before throwing or returning. Both paths go through send, which
 * retries connection failures that completed nothing.
 */
package com.ibm.rmi;

import com.ibm.CORBA.iiop.*;
import com.ibm.rmi.transport.Connection;

import java.util.concurrent.atomic.AtomicInteger;

import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.OctetSeqHelper;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.*;

/**
 * The client side of GIOP: sends requests and waits for their replies.
 */
public class ClientGIOP
{
    private final com.ibm.rmi.iiop.ORB orb;
    /**
     * Shared by every request from this ORB. The first id handed out is 1.
     */
    private final AtomicInteger requestIds = new AtomicInteger();

    public ClientGIOP(com.ibm.rmi.iiop.ORB orb) {
        this.orb = orb;
    }

    /** A request being written in the target's native code sets (else the ORB's); its reply is read in them too. */
    private static class RequestStream extends com.ibm.rmi.iiop.CDROutputStream
    {
        final RequestMessage m;
        com.ibm.CORBA.iiop.CodeSetComponentInfo cs;

        RequestStream(com.ibm.rmi.iiop.ORB orb, RequestMessage m) {
            super(orb);
            this.m = m;
            // The target profile's code sets win; without a TAG_CODE_SETS component, the ORB's own
            // pair is used.
            cs = m.target.getProfile().getCodeSetComponentInfo();
            if (cs == null)
                cs = orb.getCodeSetComponentInfo();
            setCodeSets(cs.getCharCodeSet(), cs.getWCharCodeSet());
        }
    }

    private RequestMessage message(ClientSubcontract target, org.omg.CORBA.Object self, String operation) {
        RequestMessage m = new RequestMessage();
        m.requestId = requestIds.incrementAndGet();
        m.operation = operation;
        // A stored forward replaces the original IOR for every later message to this reference.
        m.target = target.forward != null ? target.forward : target.marshal();
        m.targetObject = self;
        // The version used is the lower of the two. For example, a profile at 1.2 and an ORB
        // maximum of 1 give GIOP 1.1.
        m.giopMinor = (byte)Math.min(m.target.getProfile().getMinor(), orb.getMaxGIOPMinor());
        return m;
    }

    /** The object key (GIOP 1.0, 1.1) or the 1.2 TargetAddress of the addressing disposition: key, profile, IOR. */
    private void writeTarget(OutputStream out, RequestMessage m) {
        // Before GIOP 1.2 the target is always the bare object key, and no disposition short is
        // written.
        int disposition = m.giopMinor < 2 ? 0 : orb.getAddressingDisposition();
        if (m.giopMinor == 2)
            out.write_short((short)disposition);
        if (disposition > 0)
            out.write_ulong(0);  // the profile's tag, or the index of the profile in the IOR
        if (disposition == 2)
            m.target.write(out);
        else
            OctetSeqHelper.write(out, disposition == 0 ? m.target.getProfile().getObjectKey() : Profile.encode(m.target.getProfile()));
    }

    /** Starts a request to the target, located first when LocateRequests are on. */
    public OutputStream request(ClientSubcontract target, org.omg.CORBA.Object self, String operation, boolean responseExpected) {
        // located stays true afterwards, so a reference is located at most once. A forward found
        // here is used by the request that follows.
        if (orb.getLocateRequest() && !target.located) {
            RequestMessage m = message(target, self, operation);
            OutputStream out = Connection.header(orb.newOutputStream(), m.giopMinor, Connection.LOCATE);
            out.write_ulong(m.requestId);
            writeTarget(out, m);
            InputStream in = send(m, out, orb.getLocateRequestTimeout(), 1);
            // In a GIOP LocateReply, status 1 is OBJECT_HERE and statuses 2 and 3 carry a forward
            // IOR. Any other status raises a not-found exception.
            if (m.replyStatus == 2 || m.replyStatus == 3)
                target.forward = new IOR(in);
            else if (m.replyStatus != 1)
                throw Connection.notFound(m.target.getTypeId());
            target.located = true;
        }
        RequestMessage m = message(target, self, operation);
        m.responseExpected = responseExpected;
        RequestStream out = new RequestStream(orb, m);
        // The CodeSets context is its own encapsulation: a byte-order octet, then the char and
        // wchar code set ids.
        com.ibm.CORBA.iiop.CDROutputStream ctx = orb.newOutputStream();
        ctx.putEndian();
        ctx.write_ulong(out.cs.getCharCodeSet());
        ctx.write_ulong(out.cs.getWCharCodeSet());
        m.requestContexts.add(orb.getPartnerServiceCtx());
        m.requestContexts.add(orb.getStreamFormatVersionCtx());
        m.requestContexts.add(new ServiceContext(org.omg.IOP.CodeSets.value, ctx.toByteArray()));
        // Interceptors run before any header bytes are written, so the contexts written below are
        // the list as it stands after sendRequest.
        orb.getInterceptorManager().sendRequest(m);

        Connection.header(out, m.giopMinor, Connection.REQUEST);
        // GIOP 1.0 and 1.1 put the service contexts first in the request header; in 1.2 they
        // follow the operation name.
        if (m.giopMinor < 2)
            Connection.writeContexts(out, m.requestContexts);
        out.write_ulong(m.requestId);
        // In 1.0 and 1.1 this octet is the response_expected boolean. In 1.2 the value 3 asks for
        // a full reply. 0 marks a oneway in every version.
        out.write_octet((byte)(responseExpected ? m.giopMinor < 2 ? 1 : 3 : 0));
        out.alignOnBoundary(4);  // the reserved octets of GIOP 1.1 and 1.2
        writeTarget(out, m);
        out.write_string(operation);
        // The empty requesting principal that the 1.0 and 1.1 headers end with.
        if (m.giopMinor < 2)
            out.write_ulong(0);
        else {
            Connection.writeContexts(out, m.requestContexts);
            // In GIOP 1.2 the request body starts on an 8-byte boundary.
            out.alignOnBoundary(8);
        }
        return out;
    }

    /** Sends the request; after a forward, RemarshalException makes the stub call again. */
    public InputStream invoke(ClientSubcontract target, OutputStream stream) throws ApplicationException, RemarshalException {
        // Only streams made by request are accepted, because the message and code sets travel with
        // the stream.
        RequestStream out = (RequestStream)stream;
        RequestMessage m = out.m;
        CDRInputStream in;
        try {
            in = (CDRInputStream)send(m, out, orb.getRequestTimeout(), 1);
            if (in != null) {
                // The reply is decoded in the same code sets the request was written in.
                in.setCodeSets(out.cs.getCharCodeSet(), out.cs.getWCharCodeSet());
                // Reply status 2 is a system exception: a repository id, a minor code and a
                // completion status, rebuilt by systemException.
                if (m.replyStatus == 2)
                    throw systemException(in.read_string(), in.read_ulong(), CompletionStatus.from_int(in.read_ulong()));
            }
        } catch (SystemException e) {
            // Both a received system exception and one raised while sending are recorded on the
            // message as status 2, so interceptors see them before the caller does.
            m.exception = e;
            m.replyStatus = 2;
            orb.getInterceptorManager().receiveReply(m);
            throw e;
        }
        if (m.replyStatus == 1) {
            // The stream is rewound to the repository id so that the stub's exception helper can
            // read the whole exception again.
            int at = in.getPosition();
            String id = in.read_string();
            in.setPosition(at);
            m.exception = new ApplicationException(id, in);
        } else if (m.replyStatus > 2)
            target.forward = m.forward = new IOR(in);
        orb.getInterceptorManager().receiveReply(m);
        if (m.exception != null)
            throw (ApplicationException)m.exception;
        // The stub catches this and marshals the call again, and message() then sends it to the
        // forward.
        if (m.forward != null)
            throw new RemarshalException();
        return in;
    }

    /** Tries RequestRetriesCount times while the connection fails before the request is sent. */
    private InputStream send(RequestMessage m, OutputStream message, int timeout, int tries) {
        com.ibm.CORBA.iiop.Profile p = m.target.getProfile();
        try {
            return orb.getTransportManager().getConnection(p.getHost(), p.getPort()).call(m, message, timeout);
        } catch (COMM_FAILURE e) {
            // Only failures that completed nothing are retried, and only until tries reaches the
            // retry count. With a count of 3, at most three attempts are made.
            if (e.completed != CompletionStatus.COMPLETED_NO || tries >= orb.getRequestRetriesCount())
                throw e;
        }
        // Clears what the failed attempt left on the message before sending again.
        m.exception = null;
        try {
            Thread.sleep(orb.getRequestRetriesDelay());
        } catch (InterruptedException e) { }
        return send(m, message, timeout, tries + 1);
    }

    static SystemException systemException(String id, int minor, CompletionStatus completed) {
        // For a standard id such as "IDL:omg.org/CORBA/BAD_PARAM:1.0", the 18 characters
        // "IDL:omg.org/CORBA/" are skipped and the text up to the last colon names
        // org.omg.CORBA.BAD_PARAM. Any id that does not map to such a class gives UNKNOWN.
        try {
            return (SystemException)Class.forName("org.omg.CORBA." + id.substring(18, id.lastIndexOf(':')))
                .getConstructor(String.class, int.class, CompletionStatus.class).newInstance(id, minor, completed);
        } catch (Exception e) {
            return new org.omg.CORBA.UNKNOWN(id, minor, completed);
        }
    }
}

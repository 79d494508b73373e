/*
 * Acts as the delegate behind remote references. Stream requests and invokes go to the ORB's
 * ClientGIOP, DII requests become RequestImpl objects, and the standard object operations are
 * answered here. Each delegate keeps the IOR it was made with, plus two volatile fields, forward
 * and located, that ClientGIOP reads and sets while sending, so later calls reuse a forward and
 * skip a repeated LocateRequest. is_a and non_existent become remote boolean calls through the
 * same request and invoke path, and are retried after a forward. makeObject wraps an IOR in a new
 * ObjectImpl that carries this delegate.
 */
package com.ibm.CORBA.iiop;

import org.omg.CORBA.*;
import org.omg.CORBA.Object;
import org.omg.CORBA.portable.*;

/**
 * The delegate of every remote reference: calls go through the ORB's ClientGIOP to its IOR,
 * or to where a LOCATION_FORWARD sent them.
 */
public class ClientSubcontract extends org.omg.CORBA_2_3.portable.Delegate
{
    private final com.ibm.rmi.iiop.ORB orb;
    /**
     * The reference as created; it never changes. ClientGIOP sends to forward instead whenever
     * forward is set.
     */
    private final IOR ior;
    /** Where a LOCATION_FORWARD sent the calls. */
    public volatile IOR forward;
    /** Set once a LocateRequest found the target. */
    public volatile boolean located;

    public ClientSubcontract(com.ibm.rmi.iiop.ORB orb, IOR ior) {
        this.orb = orb;
        this.ior = ior;
    }

    public IOR marshal() {
        return ior;
    }

    public org.omg.CORBA.ORB orb(Object self) {
        return orb;
    }

    public OutputStream request(Object self, String operation, boolean responseExpected) {
        return orb.getClientGIOP().request(this, self, operation, responseExpected);
    }

    public InputStream invoke(Object self, OutputStream out) throws ApplicationException, RemarshalException {
        // A RemarshalException here means the reply carried a forward, which is already stored in
        // forward, so the stub must marshal the call again.
        return orb.getClientGIOP().invoke(this, out);
    }

    /**
     * The reply stream is not tracked or pooled by this delegate, so there is nothing to free.
     */
    public void releaseReply(Object self, InputStream in) { }

    public Request request(Object self, String operation) {
        return new com.ibm.rmi.corba.RequestImpl(orb, self, operation);
    }

    public Request create_request(Object s, Context c, String op, NVList l, NamedValue r) {
        return create_request(s, c, op, l, r, null, null);
    }

    public Request create_request(Object s, Context c, String op, NVList l, NamedValue r, ExceptionList e, ContextList cl) {
        return new com.ibm.rmi.corba.RequestImpl(orb, s, c, op, l, r, e, cl);
    }

    /**
     * References are not reference-counted here: duplicate hands back the same object and release
     * does nothing.
     */
    public Object duplicate(Object self) {
        return self;
    }

    public void release(Object self) { }

    public Object get_interface_def(Object self) {
        throw new NO_IMPLEMENT("get_interface_def", 0, CompletionStatus.COMPLETED_NO);
    }

    public boolean is_a(Object self, String id) {
        // When the id is the IOR's own type id, the answer comes without a network call; any other
        // id costs a remote "_is_a".
        return id.equals(ior.getTypeId()) || call(self, "_is_a", id);
    }

    public boolean non_existent(Object self) {
        try {
            return call(self, "_non_existent", null);
        } catch (OBJECT_NOT_EXIST e) {
            return true;
        }
    }

    /**
     * Sends one operation that takes a string (or nothing when arg is null) and returns a boolean.
     * After a forward the call is retried, and request then targets the forward. A user exception
     * becomes UNKNOWN carrying its repository id.
     */
    private boolean call(Object self, String operation, String arg) {
        try {
            OutputStream out = request(self, operation, true);
            if (arg != null)
                out.write_string(arg);
            return invoke(self, out).read_boolean();
        } catch (RemarshalException e) {
            return call(self, operation, arg);
        } catch (ApplicationException e) {
            throw new UNKNOWN(e.getId());
        }
    }

    public boolean is_equivalent(Object self, Object other) {
        Delegate d = other instanceof ObjectImpl o ? o._get_delegate() : null;
        // Two references are equivalent only if both have a ClientSubcontract delegate and their
        // original IORs stringify to the same text. Forwards are not compared.
        return d instanceof ClientSubcontract c && c.ior.stringify().equals(ior.stringify());
    }

    public int hash(Object self, int maximum) {
        // Clearing the sign bit keeps the value non-negative before the modulo, so the result lies
        // in 0..maximum. For example, a hashCode of -5 becomes 2147483643, and with maximum 9 that
        // gives 2147483643 % 10 = 3.
        return (ior.stringify().hashCode() & Integer.MAX_VALUE) % (maximum + 1);
    }

    /**
     * A reference to ior with a ClientSubcontract delegate; null for a nil IOR.
     */
    public static Object makeObject(com.ibm.rmi.iiop.ORB orb, IOR ior) {
        // An IOR with no profiles yields a null reference instead of an object.
        if (ior.isNil())
            return null;
        // The anonymous ObjectImpl reports only the IOR's type id, and that is what is_a answers
        // locally.
        ObjectImpl obj = new org.omg.CORBA_2_3.portable.ObjectImpl() {
            public String[] _ids() {
                return new String[] { ior.getTypeId() };
            }
        };
        obj._set_delegate(new ClientSubcontract(orb, ior));
        return obj;
    }
}

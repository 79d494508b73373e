/*
 * Tracks, per thread, a stack of the POA calls in progress: POAImpl pushes a Context before
 * invoking a servant and polls it afterwards, and both PortableServer.Current and DelegateImpl
 * read the innermost one. Outside any call, get_POA and get_object_id raise NoContext.
 */
package com.ibm.rmi.poa;

import org.omg.PortableServer.CurrentPackage.NoContext;

/**
 * The POA, object id and servant of the calls that the thread runs, innermost first.
 */
public class POACurrent extends org.omg.CORBA.LocalObject implements org.omg.PortableServer.Current
{
    record Context(POAImpl poa, byte[] id, org.omg.PortableServer.Servant servant) { }

    static final ThreadLocal<java.util.ArrayDeque<Context>> calls = ThreadLocal.withInitial(java.util.ArrayDeque::new);

    public org.omg.PortableServer.POA get_POA() throws NoContext { return context().poa(); }

    public byte[] get_object_id() throws NoContext { return context().id().clone(); }

    private static Context context() throws NoContext
    {
        Context c = calls.get().peek();
        if (c == null)
            throw new NoContext();
        return c;
    }
}

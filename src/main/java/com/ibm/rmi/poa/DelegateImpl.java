/*
 * Backs the servant-side operations of PortableServer servants. poa and object_id answer only
 * inside a call on that servant, read from the top of POACurrent's per-thread stack that
 * POAImpl.preInvoke pushes, while this_object, is_a and non_existent go through the servant's
 * default POA and its active object map.
 */
package com.ibm.rmi.poa;

import org.omg.CORBA.CompletionStatus;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;

/**
 * A servant's delegate: answers from the current call on the servant, else from the root POA.
 */
public class DelegateImpl implements org.omg.PortableServer.portable.Delegate
{
    private final com.ibm.rmi.iiop.ORB orb;

    public DelegateImpl(com.ibm.rmi.iiop.ORB orb)
    {
        this.orb = orb;
    }

    private static POACurrent.Context call(Servant servant)
    {
        POACurrent.Context c = POACurrent.calls.get().peek();
        // Compares by identity with the innermost call only, so a nested call on another servant
        // hides an outer one.
        if (c == null || c.servant() != servant)
            throw new org.omg.CORBA.OBJ_ADAPTER("not in a call on this servant", 1229126704, CompletionStatus.COMPLETED_NO);
        return c;
    }

    public org.omg.CORBA.ORB orb(Servant servant) { return orb; }

    public POA poa(Servant servant) { return call(servant).poa(); }

    public byte[] object_id(Servant servant) { return call(servant).id().clone(); }

    /** Inside a call on servant too, its one id (UNIQUE_ID) gives the reference of the call. */
    public org.omg.CORBA.Object this_object(Servant servant) { return ((POAImpl)servant._default_POA()).servant_to_reference(servant); }

    /**
     * Subcontract 2 is where POAImpl registers the root POA.
     */
    public POA default_POA(Servant servant) { return (POA)orb.getSubcontractRegistry().getServerSubcontract(2); }

    public boolean is_a(Servant servant, String repId)
    {
        POAImpl poa = (POAImpl)servant._default_POA();
        // The base Object id always matches, even for a servant that is not active.
        return repId.equals("IDL:omg.org/CORBA/Object:1.0") || java.util.Arrays.asList(servant._all_interfaces(poa, poa.activeId(servant))).contains(repId);
    }

    public boolean non_existent(Servant servant) { return ((POAImpl)servant._default_POA()).activeId(servant) == null; }

    public org.omg.CORBA.Object get_interface_def(Servant servant)
    {
        throw new org.omg.CORBA.NO_IMPLEMENT("get_interface_def", 1229125940, CompletionStatus.COMPLETED_NO);
    }
}

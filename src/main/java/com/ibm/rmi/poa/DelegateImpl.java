package com.ibm.rmi.poa;

import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.OBJ_ADAPTER;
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

    /**
     * The current call on servant; else null, or OBJ_ADAPTER when needed.
     */
    private static POACurrent.Context call(Servant servant, boolean needed)
    {
        POACurrent.Context c = POACurrent.calls.get().peek();
        if (c != null && c.servant() == servant)
            return c;
        if (needed)
            throw new OBJ_ADAPTER("not in a call on this servant", 1229126704, CompletionStatus.COMPLETED_NO);
        return null;
    }

    public org.omg.CORBA.ORB orb(Servant servant) { return orb; }

    public POA poa(Servant servant) { return call(servant, true).poa(); }

    public byte[] object_id(Servant servant) { return call(servant, true).id().clone(); }

    public org.omg.CORBA.Object this_object(Servant servant)
    {
        POACurrent.Context c = call(servant, false);
        return c != null ? c.poa().reference(c.id(), servant) : ((POAImpl)servant._default_POA()).servant_to_reference(servant);
    }

    public POA default_POA(Servant servant)
    {
        try {
            return (POA)orb.resolve_initial_references("RootPOA");
        } catch (org.omg.CORBA.ORBPackage.InvalidName e) {
            throw new OBJ_ADAPTER(e.toString(), 1229126705, CompletionStatus.COMPLETED_NO);
        }
    }

    public boolean is_a(Servant servant, String repId)
    {
        POACurrent.Context c = call(servant, false);
        String[] ids = c == null ? servant._all_interfaces(null, null) : servant._all_interfaces(c.poa(), c.id());
        return repId.equals("IDL:omg.org/CORBA/Object:1.0") || java.util.Arrays.asList(ids).contains(repId);
    }

    public boolean non_existent(Servant servant) { return ((POAImpl)servant._default_POA()).activeId(servant) == null; }

    public org.omg.CORBA.Object get_interface_def(Servant servant)
    {
        throw new org.omg.CORBA.NO_IMPLEMENT("get_interface_def", 1229125940, CompletionStatus.COMPLETED_NO);
    }
}

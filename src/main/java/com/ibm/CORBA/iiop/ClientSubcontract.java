package com.ibm.CORBA.iiop;

public class ClientSubcontract extends org.omg.CORBA_2_3.portable.Delegate 
{
    public ClientSubcontract(com.ibm.rmi.iiop.ORB orb, IOR ior) { }
    public org.omg.CORBA.Request create_request(org.omg.CORBA.Object a0, org.omg.CORBA.Context a1, java.lang.String a2, org.omg.CORBA.NVList a3, org.omg.CORBA.NamedValue a4) { throw new org.omg.CORBA.NO_IMPLEMENT(); }
    public org.omg.CORBA.Request create_request(org.omg.CORBA.Object a0, org.omg.CORBA.Context a1, java.lang.String a2, org.omg.CORBA.NVList a3, org.omg.CORBA.NamedValue a4, org.omg.CORBA.ExceptionList a5, org.omg.CORBA.ContextList a6) { throw new org.omg.CORBA.NO_IMPLEMENT(); }
    public org.omg.CORBA.Object duplicate(org.omg.CORBA.Object a0) { throw new org.omg.CORBA.NO_IMPLEMENT(); }
    public org.omg.CORBA.Object get_interface_def(org.omg.CORBA.Object a0) { throw new org.omg.CORBA.NO_IMPLEMENT(); }
    public int hash(org.omg.CORBA.Object a0, int a1) { throw new org.omg.CORBA.NO_IMPLEMENT(); }
    public boolean is_a(org.omg.CORBA.Object a0, java.lang.String a1) { throw new org.omg.CORBA.NO_IMPLEMENT(); }
    public boolean is_equivalent(org.omg.CORBA.Object a0, org.omg.CORBA.Object a1) { throw new org.omg.CORBA.NO_IMPLEMENT(); }
    public boolean non_existent(org.omg.CORBA.Object a0) { throw new org.omg.CORBA.NO_IMPLEMENT(); }
    public void release(org.omg.CORBA.Object a0) { throw new org.omg.CORBA.NO_IMPLEMENT(); }
    public org.omg.CORBA.Request request(org.omg.CORBA.Object a0, java.lang.String a1) { throw new org.omg.CORBA.NO_IMPLEMENT(); }
    public IOR marshal() { throw new org.omg.CORBA.NO_IMPLEMENT(); }

    /**
     * A reference to ior with a ClientSubcontract delegate; null for a nil IOR.
     */
    public static org.omg.CORBA.Object makeObject(com.ibm.rmi.iiop.ORB orb, IOR ior) { throw new org.omg.CORBA.NO_IMPLEMENT(); }
}

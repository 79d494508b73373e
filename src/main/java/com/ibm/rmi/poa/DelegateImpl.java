package com.ibm.rmi.poa;

public class DelegateImpl  implements org.omg.PortableServer.portable.Delegate
{
    public DelegateImpl(com.ibm.rmi.iiop.ORB orb) { }
    public org.omg.PortableServer.POA default_POA(org.omg.PortableServer.Servant a0) { throw new org.omg.CORBA.NO_IMPLEMENT(); }
    public org.omg.CORBA.Object get_interface_def(org.omg.PortableServer.Servant a0) { throw new org.omg.CORBA.NO_IMPLEMENT(); }
    public boolean is_a(org.omg.PortableServer.Servant a0, java.lang.String a1) { throw new org.omg.CORBA.NO_IMPLEMENT(); }
    public boolean non_existent(org.omg.PortableServer.Servant a0) { throw new org.omg.CORBA.NO_IMPLEMENT(); }
    public byte[] object_id(org.omg.PortableServer.Servant a0) { throw new org.omg.CORBA.NO_IMPLEMENT(); }
    public org.omg.CORBA.ORB orb(org.omg.PortableServer.Servant a0) { throw new org.omg.CORBA.NO_IMPLEMENT(); }
    public org.omg.PortableServer.POA poa(org.omg.PortableServer.Servant a0) { throw new org.omg.CORBA.NO_IMPLEMENT(); }
    public org.omg.CORBA.Object this_object(org.omg.PortableServer.Servant a0) { throw new org.omg.CORBA.NO_IMPLEMENT(); }
}

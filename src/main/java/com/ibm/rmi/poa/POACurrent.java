package com.ibm.rmi.poa;

public class POACurrent extends org.omg.CORBA.LocalObject implements org.omg.PortableServer.Current
{
    public POACurrent( ) { }
    public org.omg.PortableServer.POA get_POA() throws org.omg.PortableServer.CurrentPackage.NoContext { throw new org.omg.CORBA.NO_IMPLEMENT(); }
    public byte[] get_object_id() throws org.omg.PortableServer.CurrentPackage.NoContext { throw new org.omg.CORBA.NO_IMPLEMENT(); }
}

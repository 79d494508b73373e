package com.ibm.rmi.corba;

public class NamedValueImpl extends org.omg.CORBA.NamedValue 
{
    public NamedValueImpl(ORB orb, String name, org.omg.CORBA.Any value, int flags) { }
    public int flags() { throw new org.omg.CORBA.NO_IMPLEMENT(); }
    public java.lang.String name() { throw new org.omg.CORBA.NO_IMPLEMENT(); }
    public org.omg.CORBA.Any value() { throw new org.omg.CORBA.NO_IMPLEMENT(); }
}

package com.ibm.rmi.corba;

public class ContextListImpl extends org.omg.CORBA.ContextList 
{
    public ContextListImpl(ORB orb) { }
    public void add(java.lang.String a0) { throw new org.omg.CORBA.NO_IMPLEMENT(); }
    public int count() { throw new org.omg.CORBA.NO_IMPLEMENT(); }
    public java.lang.String item(int a0) throws org.omg.CORBA.Bounds { throw new org.omg.CORBA.NO_IMPLEMENT(); }
    public void remove(int a0) throws org.omg.CORBA.Bounds { throw new org.omg.CORBA.NO_IMPLEMENT(); }
}

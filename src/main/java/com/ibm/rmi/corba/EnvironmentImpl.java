package com.ibm.rmi.corba;

public class EnvironmentImpl extends org.omg.CORBA.Environment 
{
    public EnvironmentImpl( ) { }
    public void clear() { throw new org.omg.CORBA.NO_IMPLEMENT(); }
    public java.lang.Exception exception() { throw new org.omg.CORBA.NO_IMPLEMENT(); }
    public void exception(java.lang.Exception a0) { throw new org.omg.CORBA.NO_IMPLEMENT(); }
}

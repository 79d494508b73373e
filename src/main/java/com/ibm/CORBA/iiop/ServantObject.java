package com.ibm.CORBA.iiop;

/**
 * The servant that a proxy stub of the calling thread invokes.
 */
public class ServantObject extends org.omg.CORBA.portable.ServantObject
{
}

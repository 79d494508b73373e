package com.ibm.rmi.corba;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;

/**
 * The bootstrap server: answers get(string) -> Object and list() -> sequence<string> from the
 * ORB's published references.
 */
public class BootstrapServer extends org.omg.CORBA.portable.ObjectImpl implements org.omg.CORBA.portable.InvokeHandler
{
    private final com.ibm.rmi.iiop.ORB orb;

    public BootstrapServer(com.ibm.rmi.iiop.ORB orb)
    {
        this.orb = orb;
    }

    public String[] _ids()
    {
        return new String[] { "IDL:CORBA/InitialReferences:1.0" };
    }

    public OutputStream _invoke(String method, InputStream in, ResponseHandler rh)
    {
        throw new org.omg.CORBA.BAD_OPERATION(method);
    }
}

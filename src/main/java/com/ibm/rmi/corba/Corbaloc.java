package com.ibm.rmi.corba;

import com.ibm.CORBA.iiop.ObjectURL;

/**
 * A corbaloc: object URL.
 */
public class Corbaloc implements ObjectURL
{
    protected final String url;

    public Corbaloc(String url)
    {
        this.url = url;
    }

    public boolean isIOR()
    {
        return false;
    }

    public org.omg.CORBA.Object resolve(ORB orb)
    {
        throw new org.omg.CORBA.NO_IMPLEMENT();
    }
}

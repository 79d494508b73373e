/*
 * Wraps either an IOR: string or a ready IOR and turns it into a client object reference on
 * resolve. The string is parsed on the first resolve, and the parsed IOR is kept for later calls.
 */
package com.ibm.rmi.corba;

import com.ibm.CORBA.iiop.IOR;
import com.ibm.CORBA.iiop.ObjectURL;

/**
 * An object URL of the IOR: form, or an IOR already parsed.
 */
public class IorURL implements ObjectURL
{
    protected String url;
    protected IOR ior;

    public IorURL(String url)
    {
        this.url = url;
    }

    public IorURL(IOR ior, ORB orb)
    {
        this.ior = ior;
    }

    public boolean isIOR()
    {
        return true;
    }

    public org.omg.CORBA.Object resolve(ORB orb)
    {
        if (ior == null)
            ior = new com.ibm.rmi.IOR(orb, url);
        return com.ibm.CORBA.iiop.ClientSubcontract.makeObject((com.ibm.rmi.iiop.ORB)orb, ior);
    }
}

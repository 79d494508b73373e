package com.ibm.rmi;

import com.ibm.CORBA.iiop.IOR;

/**
 * Raised where a request is to go to another object: the server answers LOCATION_FORWARD with
 * the IOR, and the client retries there.
 */
public class LocationForward extends RuntimeException
{
    public final IOR ior;
    public final boolean permanent;

    public LocationForward(IOR ior, boolean permanent)
    {
        super("LOCATION_FORWARD");
        this.ior = ior;
        this.permanent = permanent;
    }
}

package com.ibm.rmi.transport;

import com.ibm.CORBA.iiop.Profile;
import com.ibm.CORBA.transport.Transport;

/**
 * The listener, the accepted and the outgoing connections of an ORB, and the reading of GIOP.
 */
public class TransportManager
{
    private final com.ibm.rmi.iiop.ORB orb;
    private Transport transport;

    public TransportManager(com.ibm.rmi.iiop.ORB orb)
    {
        this.orb = orb;
    }

    public void setTransport(Transport transport)
    {
        this.transport = transport;
    }

    public void initTransports()
    {
    }

    public Profile getServerIIOPProfile()
    {
        throw new org.omg.CORBA.NO_IMPLEMENT();
    }

    public void shutdown()
    {
    }
}

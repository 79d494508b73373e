package com.ibm.rmi;

import com.ibm.rmi.transport.TransportManager;

/**
 * The top of the ORB's class chain.
 */
public abstract class ORB extends org.omg.CORBA_2_3.ORB
{
    public abstract TransportManager getTransportManager();
}

package com.ibm.CORBA.iiop;

/**
 * The ORB that callers start with org.omg.CORBA.ORBClass=com.ibm.CORBA.iiop.ORB.
 */
public class ORB extends com.ibm.rmi.iiop.ORB
{
    public ORB()
    {
    }

    /**
     * Publishes the bootstrap server under key, null meaning "INIT".
     */
    public void createBootstrapServer(String key)
    {
        publishINSService(key == null ? "INIT" : key, new com.ibm.rmi.corba.BootstrapServer(this));
    }
}

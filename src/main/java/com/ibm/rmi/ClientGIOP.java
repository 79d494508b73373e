package com.ibm.rmi;

/**
 * The client side of GIOP: sends requests and waits for their replies.
 */
public class ClientGIOP
{
    private final com.ibm.rmi.iiop.ORB orb;

    public ClientGIOP(com.ibm.rmi.iiop.ORB orb)
    {
        this.orb = orb;
    }
}

package com.ibm.CORBA.iiop;

/**
 * An object key. Keys this ORB makes hold a magic prefix, the subcontract id, the server id and
 * then the user key; any other key is foreign.
 */
public interface ObjectKey
{
    byte[] getBytes();

    int getSubcontractId();

    int getServerId();

    byte[] getUserKey();
}

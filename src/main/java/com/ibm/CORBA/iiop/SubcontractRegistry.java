package com.ibm.CORBA.iiop;

/**
 * Maps subcontract ids and object keys to the server subcontracts that serve them.
 */
public interface SubcontractRegistry
{
    void registerDefaultSubcontracts();

    void registerServerSubcontract(int id, ServerSubcontract subcontract);

    ServerSubcontract getServerSubcontract(int id);

    /**
     * The subcontract of a key this ORB made, else the INS registry.
     */
    ServerSubcontract getServerSubcontract(ObjectKey key);
}

package com.ibm.rmi;

import com.ibm.CORBA.iiop.ObjectKey;
import com.ibm.CORBA.iiop.ServerDelegate;
import com.ibm.CORBA.iiop.ServerSubcontract;
import com.ibm.rmi.corba.INSRegistry;

import java.util.HashMap;
import java.util.Map;

public class SubcontractRegistry implements com.ibm.CORBA.iiop.SubcontractRegistry
{
    private final com.ibm.CORBA.iiop.ORB orb;
    private final Map<Integer, ServerSubcontract> subcontracts = new HashMap<>();
    private INSRegistry insRegistry;

    public SubcontractRegistry(com.ibm.CORBA.iiop.ORB orb)
    {
        this.orb = orb;
    }

    public void registerDefaultSubcontracts()
    {
        registerServerSubcontract(0, new ServerDelegate(orb));
    }

    public synchronized void registerServerSubcontract(int id, ServerSubcontract subcontract)
    {
        subcontracts.put(id, subcontract);
    }

    public synchronized ServerSubcontract getServerSubcontract(int id)
    {
        return subcontracts.get(id);
    }

    public synchronized ServerSubcontract getServerSubcontract(ObjectKey key)
    {
        return key.isLocal() ? subcontracts.get(key.getSubcontractId()) : insRegistry;
    }

    public synchronized void setINSRegistry(INSRegistry registry)
    {
        insRegistry = registry;
    }

    /**
     * The IOR of an object that subcontractId serves under userKey: the key of this ORB, the
     * profile (null: this ORB's server profile), the code set component and the components of the
     * IOR interceptors.
     */
    public com.ibm.CORBA.iiop.IOR createIOR(String typeId, int subcontractId, byte[] userKey, com.ibm.CORBA.iiop.Profile profile)
    {
        throw new org.omg.CORBA.NO_IMPLEMENT();
    }
}

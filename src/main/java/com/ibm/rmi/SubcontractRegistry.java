/*
 * Maps subcontract ids to the server subcontracts that dispatch requests, and builds IORs whose
 * keys carry such an id. Lookups by key fall back to the INS registry, and both the map and the
 * fallback are read and changed under the instance lock.
 */
package com.ibm.rmi;

import com.ibm.CORBA.iiop.ServerDelegate;
import com.ibm.CORBA.iiop.ServerSubcontract;
import com.ibm.rmi.corba.INSRegistry;

import java.util.*;

import org.omg.IOP.TaggedComponent;

public class SubcontractRegistry implements com.ibm.CORBA.iiop.SubcontractRegistry
{
    private final com.ibm.CORBA.iiop.ORB orb;
    private final Map<Integer, ServerSubcontract> subcontracts = new HashMap<>();
    private INSRegistry insRegistry;

    public SubcontractRegistry(com.ibm.CORBA.iiop.ORB orb)
    {
        this.orb = orb;
        insRegistry = new INSRegistry(orb);
    }

    public void registerDefaultSubcontracts()
    {
        // Ids 0 and 1 each get a ServerDelegate of the same ORB; registering an id again replaces
        // its entry.
        registerServerSubcontract(0, new ServerDelegate(orb, 0));
        registerServerSubcontract(1, new ServerDelegate(orb, 1));
    }

    public synchronized void registerServerSubcontract(int id, ServerSubcontract subcontract)
    {
        subcontracts.put(id, subcontract);
    }

    public synchronized ServerSubcontract getServerSubcontract(int id)
    {
        return subcontracts.get(id);
    }

    /** A foreign key (subcontract id -1) or an unknown id goes to the INS registry. */
    public synchronized ServerSubcontract getServerSubcontract(com.ibm.CORBA.iiop.ObjectKey key)
    {
        // The fallback field is read on each lookup, so a setINSRegistry call takes effect from
        // the next lookup.
        return subcontracts.getOrDefault(key.getSubcontractId(), insRegistry);
    }

    public synchronized void setINSRegistry(INSRegistry registry)
    {
        insRegistry = registry;
    }

    /**
     * The IOR of an object that subcontractId serves under userKey: this ORB's key, the profile
     * (null: this ORB's server profile), the code set component and the IOR interceptors'.
     */
    public com.ibm.CORBA.iiop.IOR createIOR(String typeId, int subcontractId, byte[] userKey, com.ibm.CORBA.iiop.Profile profile) {
        if (profile == null)
            profile = orb.getTransportManager().getServerIIOPProfile();
        List<TaggedComponent> components = new ArrayList<>();
        // Code set components of the source profile are dropped, so the IOR carries exactly one,
        // this ORB's. The other components keep their order, and the interceptors' components are
        // appended after them.
        for (TaggedComponent c : profile.getComponents())
            if (c.tag != org.omg.IOP.TAG_CODE_SETS.value)
                components.add(c);
        components.add(orb.getCodeSetComponentInfo().toComponent());
        components.addAll(orb.getInterceptorManager().establishComponents());
        // Only the key and the components change; version, host and port come from the source
        // profile. The key embeds this ORB's server id, so isLocal and the id getters work on it.
        return new IOR(typeId, new Profile(profile.getMajor(), profile.getMinor(), profile.getHost(), profile.getPort(),
                                           ObjectKey.create(subcontractId, orb.getServerId(), userKey).getBytes(),
                                           components.toArray(new TaggedComponent[0])));
    }
}

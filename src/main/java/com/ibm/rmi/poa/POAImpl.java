/*
 * Implements a single root POA that is also the ORB's server subcontract 2. Two maps, kept in step
 * under the object's lock, record active objects: by id for dispatch and lookups, and by servant
 * identity so each servant has at most one id. Activation sets the servant's delegate, references
 * are IORs whose user key is the object id, and at dispatch locate finds the servant while
 * preInvoke and postInvoke push and pop the context POACurrent reads. Operations needing other
 * policies or child POAs throw.
 */
package com.ibm.rmi.poa;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import com.ibm.CORBA.iiop.ClientSubcontract;
import com.ibm.CORBA.iiop.ObjectKey;
import com.ibm.CORBA.iiop.Profile;

import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.Object;
import org.omg.PortableServer.*;
import org.omg.PortableServer.POAPackage.*;

/**
 * The root POA (ORB_CTRL_MODEL, TRANSIENT, UNIQUE_ID, SYSTEM_ID, IMPLICIT_ACTIVATION, RETAIN,
 * USE_ACTIVE_OBJECT_MAP_ONLY) and its server subcontract 2, whose user keys are object ids.
 */
public class POAImpl extends org.omg.CORBA.LocalObject implements POA, com.ibm.CORBA.iiop.ServerSubcontract
{
    private final com.ibm.rmi.iiop.ORB orb;
    private final POAManagerImpl manager = new POAManagerImpl();
    /**
     * Keyed by the id's bytes as a string, because byte arrays compare by identity in a HashMap.
     */
    private final Map<String, Servant> active = new HashMap<>();
    /**
     * IdentityHashMap so servants that override equals still count as distinct objects.
     */
    private final Map<Servant, byte[]> ids = new IdentityHashMap<>();
    /**
     * Counter behind system-assigned ids; destroy does not reset it.
     */
    private long nextId;

    private POAImpl(com.ibm.rmi.iiop.ORB orb)
    {
        this.orb = orb;
        // Registering here is what lets DelegateImpl find this POA as subcontract 2.
        orb.getSubcontractRegistry().registerServerSubcontract(2, this);
    }

    public static POAImpl createRootPOA(com.ibm.rmi.iiop.ORB orb) { return new POAImpl(orb); }

    /**
     * ISO-8859-1 maps each byte to exactly one char, so distinct ids give distinct keys.
     */
    private static String key(byte[] id) { return new String(id, java.nio.charset.StandardCharsets.ISO_8859_1); }

    private static NO_IMPLEMENT none() { return new NO_IMPLEMENT("only the root POA", 1229125940, CompletionStatus.COMPLETED_NO); }

    synchronized byte[] activeId(Servant servant) { return ids.get(servant); }

    public synchronized byte[] activate_object(Servant servant) throws ServantAlreadyActive
    {
        if (ids.containsKey(servant))
            throw new ServantAlreadyActive();
        return servant_to_id(servant);
    }

    public synchronized void activate_object_with_id(byte[] id, Servant servant) throws ServantAlreadyActive, ObjectAlreadyActive
    {
        if (active.containsKey(key(id)))
            throw new ObjectAlreadyActive();
        if (ids.containsKey(servant))
            throw new ServantAlreadyActive();
        // Stored as a clone, so later changes to the caller's array cannot alter the key.
        put(id.clone(), servant);
    }

    private void put(byte[] id, Servant servant)
    {
        // Every activation path passes through here, so each active servant has had its delegate
        // set.
        orb.set_delegate(servant);
        active.put(key(id), servant);
        ids.put(servant, id);
    }

    public synchronized void deactivate_object(byte[] id) throws ObjectNotActive
    {
        // id_to_servant throws ObjectNotActive for an unknown id before either map changes.
        ids.remove(id_to_servant(id));
        active.remove(key(id));
    }

    private synchronized byte[] newId()
    {
        byte[] id;
        // Ids are decimal counter values, skipping any already taken by activate_object_with_id:
        // if "0" is active, the next id is "1".
        do
            id = Long.toString(nextId++).getBytes();
        while (active.containsKey(key(id)));
        return id;
    }

    /**
     * Takes a fresh id but activates nothing.
     */
    public Object create_reference(String repId) { return create_reference_with_id(newId(), repId); }

    public Object create_reference_with_id(byte[] id, String repId)
    {
        return ClientSubcontract.makeObject(orb, ((com.ibm.rmi.SubcontractRegistry)orb.getSubcontractRegistry()).createIOR(repId, 2, id, null));
    }

    /**
     * The servant's first listed interface becomes the reference's repository id.
     */
    Object reference(byte[] id, Servant servant) { return create_reference_with_id(id, servant._all_interfaces(this, id)[0]); }

    /**
     * Activates an inactive servant (implicit activation).
     */
    public synchronized byte[] servant_to_id(Servant servant)
    {
        byte[] id = ids.get(servant);
        if (id == null)
            put(id = newId(), servant);
        // The caller gets a copy; the stored id cannot be changed through it.
        return id.clone();
    }

    public Object servant_to_reference(Servant servant) { return reference(servant_to_id(servant), servant); }

    public synchronized Servant id_to_servant(byte[] id) throws ObjectNotActive
    {
        Servant servant = active.get(key(id));
        if (servant == null)
            throw new ObjectNotActive();
        return servant;
    }

    public Object id_to_reference(byte[] id) throws ObjectNotActive { return reference(id, id_to_servant(id)); }

    public Servant reference_to_servant(Object ref) throws ObjectNotActive, WrongAdapter { return id_to_servant(reference_to_id(ref)); }

    /**
     * Ours: a subcontract 2 key of this ORB's server id, host and port.
     */
    public byte[] reference_to_id(Object ref) throws WrongAdapter
    {
        try {
            Profile p = ((ClientSubcontract)((org.omg.CORBA.portable.ObjectImpl)ref)._get_delegate()).marshal().getProfile();
            Profile own = orb.getTransportManager().getServerIIOPProfile();
            ObjectKey k = p.getObjectKeyObject();
            // Only a key of subcontract 2 with this ORB's server id, host and port counts as ours;
            // any other reference, or one whose delegate is not a ClientSubcontract, ends in
            // WrongAdapter.
            if (k.getSubcontractId() == 2 && k.getServerId() == orb.getServerId() && p.getPort() == own.getPort() && p.getHost().equals(own.getHost()))
                return k.getUserKey();
        } catch (RuntimeException e) {
            // not a reference of this ORB's kind
        }
        throw new WrongAdapter();
    }

    public synchronized void destroy(boolean etherealize, boolean wait)
    {
        // Both maps are emptied together; etherealize and wait play no part.
        active.clear();
        ids.clear();
    }

    public String the_name() { return "RootPOA"; }

    public POA the_parent() { return null; }

    public POA[] the_children() { return new POA[0]; }

    public POAManager the_POAManager() { return manager; }

    public byte[] id() { return ("RootPOA@" + System.identityHashCode(this)).getBytes(); }

    public Servant get_servant() throws WrongPolicy { throw new WrongPolicy(); }

    public void set_servant(Servant s) throws WrongPolicy { throw new WrongPolicy(); }

    public ServantManager get_servant_manager() throws WrongPolicy { throw new WrongPolicy(); }

    public void set_servant_manager(ServantManager m) throws WrongPolicy { throw new WrongPolicy(); }

    public AdapterActivator the_activator() { throw none(); }

    public void the_activator(AdapterActivator a) { throw none(); }

    public POA create_POA(String n, POAManager m, org.omg.CORBA.Policy[] p) { throw none(); }

    public POA find_POA(String n, boolean a) { throw none(); }

    public ThreadPolicy create_thread_policy(ThreadPolicyValue v) { throw none(); }

    public LifespanPolicy create_lifespan_policy(LifespanPolicyValue v) { throw none(); }

    public IdUniquenessPolicy create_id_uniqueness_policy(IdUniquenessPolicyValue v) { throw none(); }

    public IdAssignmentPolicy create_id_assignment_policy(IdAssignmentPolicyValue v) { throw none(); }

    public ImplicitActivationPolicy create_implicit_activation_policy(ImplicitActivationPolicyValue v) { throw none(); }

    public ServantRetentionPolicy create_servant_retention_policy(ServantRetentionPolicyValue v) { throw none(); }

    public RequestProcessingPolicy create_request_processing_policy(RequestProcessingPolicyValue v) { throw none(); }

    // The server subcontract: objects come and go through the POA only.

    public com.ibm.CORBA.iiop.IOR createObjref(com.ibm.CORBA.iiop.UserKey u, Object obj, Profile p) { throw none(); }

    public void destroyObjref(Object obj) { throw none(); }

    public synchronized java.lang.Object locate(ObjectKey key)
    {
        // The user key of the incoming object key is the object id itself.
        Servant servant = active.get(key(key.getUserKey()));
        if (servant == null)
            throw new org.omg.CORBA.OBJECT_NOT_EXIST("object not active", 1229126703, CompletionStatus.COMPLETED_NO);
        return servant;
    }

    public void preInvoke(ObjectKey key, java.lang.Object servant)
    {
        // check runs before the push, so a call it rejects leaves the thread's stack unchanged.
        manager.check();
        POACurrent.calls.get().push(new POACurrent.Context(this, key.getUserKey(), (Servant)servant));
    }

    /**
     * Removes the innermost context pushed by preInvoke; on an empty stack poll just returns null.
     */
    public void postInvoke() { POACurrent.calls.get().poll(); }
}

/*
 * Keeps a per-subcontract table from full object key bytes to served objects. createObjref builds
 * an IOR through the subcontract registry, points the object's delegate at that IOR and records
 * the object. destroyObjref removes the entry and disconnects the object. locate looks up keys for
 * incoming requests and falls back to the ORB's ObjectResolver only for subcontract 1. All three
 * methods synchronize on the instance, which also guards the counter that names objects given no
 * user key.
 */
package com.ibm.CORBA.iiop;

import java.nio.ByteBuffer;
import java.util.*;

import org.omg.CORBA.portable.ObjectImpl;

/**
 * Subcontract 0 serves the objects of connect and internalConnect; subcontract 1 those of
 * register, and asks the ObjectResolver for the keys it does not hold.
 */
public class ServerDelegate implements ServerSubcontract
{
    private final com.ibm.rmi.iiop.ORB orb;
    private final int id;
    /**
     * Keys are ByteBuffer wrappers because byte arrays compare by identity, while ByteBuffer
     * equality compares the bytes.
     */
    private final Map<ByteBuffer, Object> objects = new HashMap<>();
    private long keys;

    public ServerDelegate(com.ibm.rmi.iiop.ORB orb, int subcontractId) {
        this.orb = orb;
        this.id = subcontractId;
    }

    public synchronized IOR createObjref(UserKey userKey, org.omg.CORBA.Object obj, Profile profile) {
        // With no user key, the next counter value becomes an 8-byte big-endian key, so the first
        // such object gets 00 00 00 00 00 00 00 01.
        byte[] key = userKey != null ? userKey.getBytes() : ByteBuffer.allocate(8).putLong(++keys).array();
        IOR ior = ((com.ibm.rmi.SubcontractRegistry)orb.getSubcontractRegistry()).createIOR(((ObjectImpl)obj)._ids()[0], id, key, profile);
        ((ObjectImpl)obj)._set_delegate(new ClientSubcontract(orb, ior));
        // The table is keyed by the full object key from the new IOR, not the user key, so it
        // matches the bytes that locate receives.
        objects.put(ByteBuffer.wrap(ior.getProfile().getObjectKey()), obj);
        return ior;
    }

    public synchronized void destroyObjref(org.omg.CORBA.Object obj) {
        ObjectImpl o = (ObjectImpl)obj;
        // This relies on the object still holding the ClientSubcontract that createObjref set. The
        // key comes from that delegate's original IOR.
        objects.remove(ByteBuffer.wrap(((ClientSubcontract)o._get_delegate()).marshal().getProfile().getObjectKey()));
        o._set_delegate(orb.getDisconnectedDelegate());
    }

    public synchronized Object locate(ObjectKey key) {
        Object obj = objects.get(ByteBuffer.wrap(key.getBytes()));
        // Only subcontract 1 consults the resolver, and it passes just the user-key part of the
        // incoming key.
        if (obj == null && id == 1 && orb.getObjectResolver() != null)
            obj = orb.getObjectResolver().resolve(new com.ibm.rmi.corba.UserKeyImpl(key.getUserKey()));
        if (obj == null)
            throw com.ibm.rmi.transport.Connection.notFound(key);
        return obj;
    }
}

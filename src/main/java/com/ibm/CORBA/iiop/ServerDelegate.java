package com.ibm.CORBA.iiop;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.portable.ObjectImpl;

/**
 * Subcontract 0: serves the objects of connect and internalConnect.
 */
public class ServerDelegate implements ServerSubcontract
{
    protected final com.ibm.rmi.iiop.ORB orb;
    private final int subcontractId;
    private final Map<ByteBuffer, Object> objects = new HashMap<>();
    private long nextKey;

    public ServerDelegate(com.ibm.rmi.iiop.ORB orb)
    {
        this(orb, 0);
    }

    protected ServerDelegate(com.ibm.rmi.iiop.ORB orb, int subcontractId)
    {
        this.orb = orb;
        this.subcontractId = subcontractId;
    }

    /**
     * Makes obj served under userKey (null: a new key of its own); its IOR has the type id of
     * obj's _ids()[0] and the profile (null: this ORB's own).
     */
    public IOR createObjref(UserKey userKey, org.omg.CORBA.Object obj, Profile profile)
    {
        ObjectImpl o = (ObjectImpl)obj;
        byte[] key;
        synchronized (objects) {
            key = userKey != null ? userKey.getBytes() : ByteBuffer.allocate(8).putLong(++nextKey).array();
        }
        IOR ior = ((com.ibm.rmi.SubcontractRegistry)orb.getSubcontractRegistry())
            .createIOR(o._ids()[0], subcontractId, key, profile);
        o._set_delegate(new ClientSubcontract(orb, ior));
        synchronized (objects) {
            objects.put(ByteBuffer.wrap(ior.getProfile().getObjectKey()), obj);
        }
        return ior;
    }

    public void destroyObjref(org.omg.CORBA.Object obj)
    {
        ObjectImpl o = (ObjectImpl)obj;
        byte[] key = ((ClientSubcontract)o._get_delegate()).marshal().getProfile().getObjectKey();
        synchronized (objects) {
            objects.remove(ByteBuffer.wrap(key));
        }
        o._set_delegate(orb.getDisconnectedDelegate());
    }

    public Object locate(ObjectKey key)
    {
        Object obj;
        synchronized (objects) {
            obj = objects.get(ByteBuffer.wrap(key.getBytes()));
        }
        if (obj == null)
            throw new org.omg.CORBA.OBJECT_NOT_EXIST("No object for key " + key,
                                                     com.ibm.rmi.transport.Connection.MINOR_NOT_FOUND,
                                                     CompletionStatus.COMPLETED_NO);
        return obj;
    }
}

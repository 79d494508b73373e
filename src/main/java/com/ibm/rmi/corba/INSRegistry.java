/*
 * Maps plain string keys to objects, and answers a lookup of such a key by redirecting the caller
 * to that object's IOR. registerService fills a concurrent map. locate never returns normally: it
 * throws OBJECT_NOT_EXIST for an unknown key and a LocationForward for a known one.
 */
package com.ibm.rmi.corba;

import com.ibm.CORBA.iiop.*;

import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The objects published under plain keys: a request to such a key gets LOCATION_FORWARD to the
 * object's IOR.
 */
public class INSRegistry implements ServerSubcontract
{
    private final com.ibm.rmi.iiop.ORB orb;
    private final Map<String, org.omg.CORBA.Object> services = new ConcurrentHashMap<>();

    public INSRegistry(com.ibm.rmi.iiop.ORB orb)
    {
        this.orb = orb;
    }

    public void registerService(String name, org.omg.CORBA.Object obj)
    {
        services.put(name, obj);
    }

    public IOR createObjref(UserKey userKey, org.omg.CORBA.Object obj, Profile profile) { throw new org.omg.CORBA.NO_IMPLEMENT(); }

    public void destroyObjref(org.omg.CORBA.Object obj) { throw new org.omg.CORBA.NO_IMPLEMENT(); }

    Map<String, org.omg.CORBA.Object> getServices()
    {
        // Returns a copy, so callers can iterate over it while registrations continue.
        return new HashMap<>(services);
    }

    public Object locate(ObjectKey key)
    {
        // ISO-8859-1 maps each byte to the char of the same value, so the key bytes of NameService
        // give back exactly the string NameService.
        org.omg.CORBA.Object obj = services.get(new String(key.getBytes(), StandardCharsets.ISO_8859_1));
        if (obj == null)
            throw new org.omg.CORBA.OBJECT_NOT_EXIST(key.toString(), 1330446338, org.omg.CORBA.CompletionStatus.COMPLETED_NO);
        throw new com.ibm.rmi.LocationForward(orb.objectToIOR(obj), false);
    }
}

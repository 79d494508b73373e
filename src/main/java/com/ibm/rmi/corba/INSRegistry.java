package com.ibm.rmi.corba;

import com.ibm.CORBA.iiop.IOR;
import com.ibm.CORBA.iiop.ObjectKey;
import com.ibm.CORBA.iiop.Profile;
import com.ibm.CORBA.iiop.ServerSubcontract;
import com.ibm.CORBA.iiop.UserKey;

import java.util.HashMap;
import java.util.Map;

/**
 * The objects published under plain keys ("NameService", "INIT", ...): a request to such a key
 * gets LOCATION_FORWARD to the object's IOR.
 */
public class INSRegistry implements ServerSubcontract
{
    private final com.ibm.rmi.iiop.ORB orb;
    private final Map<String, org.omg.CORBA.Object> services = new HashMap<>();

    public INSRegistry(com.ibm.rmi.iiop.ORB orb)
    {
        this.orb = orb;
    }

    public synchronized void registerService(String name, org.omg.CORBA.Object obj)
    {
        services.put(name, obj);
    }

    public IOR createObjref(UserKey userKey, org.omg.CORBA.Object obj, Profile profile) { throw new org.omg.CORBA.NO_IMPLEMENT(); }

    public void destroyObjref(org.omg.CORBA.Object obj) { throw new org.omg.CORBA.NO_IMPLEMENT(); }

    public Object locate(ObjectKey key) { throw new org.omg.CORBA.OBJECT_NOT_EXIST(); }
}

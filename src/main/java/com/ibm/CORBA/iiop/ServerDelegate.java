package com.ibm.CORBA.iiop;

/**
 * Subcontract 0: serves the objects of connect and internalConnect.
 */
public class ServerDelegate implements ServerSubcontract
{
    protected final com.ibm.rmi.iiop.ORB orb;

    public ServerDelegate(com.ibm.rmi.iiop.ORB orb)
    {
        this.orb = orb;
    }

    public IOR createObjref(UserKey userKey, org.omg.CORBA.Object obj, Profile profile) { throw new org.omg.CORBA.NO_IMPLEMENT(); }

    public void destroyObjref(org.omg.CORBA.Object obj) { throw new org.omg.CORBA.NO_IMPLEMENT(); }

    public Object locate(ObjectKey key) { throw new org.omg.CORBA.OBJECT_NOT_EXIST(); }
}

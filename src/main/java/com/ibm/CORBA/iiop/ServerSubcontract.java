package com.ibm.CORBA.iiop;

/**
 * Serves the objects of one subcontract id.
 */
public interface ServerSubcontract
{
    /**
     * Makes obj a reference served here: builds its IOR (a null profile means this ORB's own
     * server profile), sets a ClientSubcontract delegate on it and records key -> object.
     */
    IOR createObjref(UserKey userKey, org.omg.CORBA.Object obj, Profile profile);

    /**
     * Forgets obj and sets the DisconnectedDelegate on it.
     */
    void destroyObjref(org.omg.CORBA.Object obj);

    /**
     * The servant of key: an ObjectImpl or a PortableServer Servant that is an InvokeHandler.
     * Raises OBJECT_NOT_EXIST for a key it does not hold, or com.ibm.rmi.LocationForward.
     */
    Object locate(ObjectKey key);

    /**
     * Called on the dispatching thread before the servant that locate found runs.
     */
    default void preInvoke(ObjectKey key, Object servant) { }

    /**
     * Called on the dispatching thread after the servant ran, whatever it raised.
     */
    default void postInvoke() { }
}

package com.ibm.CORBA.iiop;

/**
 * Finds the object for a subcontract-1 key that is not registered; null when there is none.
 */
public interface ObjectResolver
{
    org.omg.CORBA.Object resolve(UserKey key);
}

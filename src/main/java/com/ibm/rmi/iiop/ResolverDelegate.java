package com.ibm.rmi.iiop;

import com.ibm.CORBA.iiop.ObjectKey;
import com.ibm.CORBA.iiop.ObjectResolver;
import com.ibm.CORBA.iiop.ServerDelegate;

import org.omg.CORBA.OBJECT_NOT_EXIST;

/**
 * Subcontract 1: serves the objects of register, and asks the ObjectResolver for a key that is
 * not registered.
 */
public class ResolverDelegate extends ServerDelegate
{
    public ResolverDelegate(ORB orb)
    {
        super(orb, 1);
    }

    public Object locate(ObjectKey key)
    {
        try {
            return super.locate(key);
        } catch (OBJECT_NOT_EXIST e) {
            ObjectResolver resolver = orb.getObjectResolver();
            Object obj = resolver == null ? null : resolver.resolve(new com.ibm.rmi.corba.UserKeyImpl(key.getUserKey()));
            if (obj == null)
                throw e;
            return obj;
        }
    }
}

package com.ibm.rmi.iiop;

import com.ibm.CORBA.iiop.ObjectKey;

/**
 * Subcontract 1: serves the objects of register; the ObjectResolver finds those of other keys.
 */
public class ResolverDelegate extends com.ibm.CORBA.iiop.ServerDelegate
{
    public ResolverDelegate(ORB orb) {
        super(orb, 1);
    }

    public Object locate(ObjectKey key) {
        try {
            return super.locate(key);
        } catch (org.omg.CORBA.OBJECT_NOT_EXIST e) {
            Object obj = orb.getObjectResolver() == null ? null
                : orb.getObjectResolver().resolve(new com.ibm.rmi.corba.UserKeyImpl(key.getUserKey()));
            if (obj == null)
                throw e;
            return obj;
        }
    }
}

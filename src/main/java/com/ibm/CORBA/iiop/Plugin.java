package com.ibm.CORBA.iiop;

/**
 * A plugin named by com.ibm.CORBA.ORBPluginClass.<class>; it gets init(orb) once loaded.
 */
public interface Plugin
{
    void init(org.omg.CORBA.ORB orb);
}

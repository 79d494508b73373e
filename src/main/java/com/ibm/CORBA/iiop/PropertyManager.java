package com.ibm.CORBA.iiop;

/**
 * Owns a set of property names, read through the ORB's readProperties.
 */
public interface PropertyManager
{
    String getProperty(String name);

    boolean setProperty(String name, String value);
}

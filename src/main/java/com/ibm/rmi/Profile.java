package com.ibm.rmi;

import com.ibm.CORBA.iiop.CodeSetComponentInfo;
import com.ibm.CORBA.iiop.ObjectKey;

import org.omg.IOP.TaggedComponent;

/**
 * The IIOP profile: version, host, port, object key and tagged components.
 */
public class Profile implements com.ibm.CORBA.iiop.Profile
{
    private final byte major, minor;
    private final String host;
    private final int port;
    private final byte[] key;
    private final TaggedComponent[] components;

    public Profile(byte major, byte minor, String host, int port, byte[] key, TaggedComponent[] components)
    {
        this.major = major;
        this.minor = minor;
        this.host = host;
        this.port = port;
        this.key = key;
        this.components = components;
    }

    public byte getMajor() { return major; }

    public byte getMinor() { return minor; }

    public String getHost() { return host; }

    public int getPort() { return port; }

    public byte[] getObjectKey() { return key; }

    public ObjectKey getObjectKeyObject() { return new com.ibm.rmi.ObjectKey(key); }

    public TaggedComponent[] getComponents() { return components; }

    public CodeSetComponentInfo getCodeSetComponentInfo() { throw new org.omg.CORBA.NO_IMPLEMENT(); }
}

package com.ibm.rmi;

import com.ibm.CORBA.iiop.Profile;

public class IOR implements com.ibm.CORBA.iiop.IOR
{
    public static final IOR NULL = new IOR("", null);

    private String typeId;
    private Profile profile;

    public IOR(String typeId, Profile profile)
    {
        this.typeId = typeId;
        this.profile = profile;
    }

    /**
     * Parses the "IOR:" hex form; BAD_PARAM when it is malformed.
     */
    public IOR(org.omg.CORBA.ORB orb, String iorString)
    {
        throw new org.omg.CORBA.NO_IMPLEMENT();
    }

    /**
     * Reads an IOR as it stands in a CDR stream.
     */
    public IOR(org.omg.CORBA.portable.InputStream in)
    {
        throw new org.omg.CORBA.NO_IMPLEMENT();
    }

    public String getTypeId() { return typeId; }

    public Profile getProfile() { return profile; }

    public boolean isNil() { return profile == null && typeId.length() == 0; }

    public String stringify() { throw new org.omg.CORBA.NO_IMPLEMENT(); }

    public String stringify(org.omg.CORBA.ORB orb) { throw new org.omg.CORBA.NO_IMPLEMENT(); }

    public void write(org.omg.CORBA.portable.OutputStream out) { throw new org.omg.CORBA.NO_IMPLEMENT(); }
}

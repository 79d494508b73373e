package com.ibm.CORBA.iiop;

/**
 * The version a partner ORB sent in its partner version service context.
 */
public class PartnerVersion
{
    private final short extended, major, minor;

    public PartnerVersion(short extended, short major, short minor)
    {
        this.extended = extended;
        this.major = major;
        this.minor = minor;
    }

    public short getPartnerExtended() { return extended; }

    public short getPartnerMajor() { return major; }

    public short getPartnerMinor() { return minor; }
}

package com.ibm.CORBA.iiop;

/**
 * An interoperable object reference: a type id and its tagged profiles.
 */
public interface IOR
{
    String getTypeId();

    /**
     * The IIOP profile, or null when the IOR has none.
     */
    Profile getProfile();

    boolean isNil();

    /**
     * The "IOR:" hex form of the big-endian CDR encapsulation.
     */
    String stringify();

    /**
     * Writes the IOR as it stands in a CDR stream.
     */
    void write(org.omg.CORBA.portable.OutputStream out);
}

package com.ibm.CORBA.iiop;

import org.omg.IOP.TaggedComponent;

/**
 * The IIOP profile of an IOR.
 */
public interface Profile
{
    byte getMajor();

    byte getMinor();

    String getHost();

    int getPort();

    byte[] getObjectKey();

    ObjectKey getObjectKeyObject();

    TaggedComponent[] getComponents();

    /**
     * The code sets of the TAG_CODE_SETS component, or null when there is none.
     */
    CodeSetComponentInfo getCodeSetComponentInfo();
}

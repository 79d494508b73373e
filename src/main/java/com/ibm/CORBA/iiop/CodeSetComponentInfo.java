package com.ibm.CORBA.iiop;

/**
 * The native char and wchar code sets that an IOR's TAG_CODE_SETS component names.
 */
public interface CodeSetComponentInfo
{
    int getCharCodeSet();

    int getWCharCodeSet();

    /**
     * The TAG_CODE_SETS component that carries these code sets.
     */
    org.omg.IOP.TaggedComponent toComponent();
}

package com.ibm.rmi;

public class CodeSetComponentInfo implements com.ibm.CORBA.iiop.CodeSetComponentInfo
{
    private final int charCodeSet, wcharCodeSet;

    public CodeSetComponentInfo(int charCodeSet, int wcharCodeSet)
    {
        this.charCodeSet = charCodeSet;
        this.wcharCodeSet = wcharCodeSet;
    }

    public int getCharCodeSet() { return charCodeSet; }

    public int getWCharCodeSet() { return wcharCodeSet; }

    public org.omg.IOP.TaggedComponent toComponent() { throw new org.omg.CORBA.NO_IMPLEMENT(); }
}

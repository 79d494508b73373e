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

    public org.omg.IOP.TaggedComponent toComponent()
    {
        com.ibm.rmi.iiop.CDROutputStream out = new com.ibm.rmi.iiop.CDROutputStream(null);
        out.putEndian();
        out.write_ulong(charCodeSet);
        out.write_ulong(0);
        out.write_ulong(wcharCodeSet);
        out.write_ulong(0);
        return new org.omg.IOP.TaggedComponent(org.omg.IOP.TAG_CODE_SETS.value, out.toByteArray());
    }
}

/*
 * Holds one native char and wchar code set pair and encodes it as a TAG_CODE_SETS component that
 * lists no conversion code sets.
 */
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

    /**
     * In the 20-byte buffer, the char code set sits at offset 4 and the wchar code set at offset
     * 12. The bytes left unset stay zero from allocate, which gives the flag, the padding and both
     * empty conversion counts.
     */
    public org.omg.IOP.TaggedComponent toComponent()
    {
        // big-endian: flag, padding, char code set, no conversions, wchar code set, no conversions
        byte[] data = java.nio.ByteBuffer.allocate(20).putInt(4, charCodeSet).putInt(12, wcharCodeSet).array();
        return new org.omg.IOP.TaggedComponent(org.omg.IOP.TAG_CODE_SETS.value, data);
    }
}

package com.ibm.CORBA.iiop;

/**
 * A CDR output stream. Alignment counts from the first byte of the buffer.
 */
public abstract class CDROutputStream extends org.omg.CORBA_2_3.portable.OutputStream
{
    /**
     * Writes the byte-order octet that starts an encapsulation.
     */
    public abstract void putEndian();

    public abstract byte[] toByteArray();

    /**
     * Gives the buffer back to the pool it came from.
     */
    public abstract void releaseBuffer();

    public abstract void alignOnBoundary(int octetBoundary);

    /**
     * The code sets that strings and wstrings are written in.
     */
    public abstract void setCodeSets(int charCodeSet, int wcharCodeSet);
}

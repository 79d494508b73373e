package com.ibm.CORBA.iiop;

/**
 * A CDR input stream over a byte buffer. Alignment counts from the first byte of the buffer.
 */
public abstract class CDRInputStream extends org.omg.CORBA_2_3.portable.InputStream
{
    /**
     * Reads the byte-order octet that starts an encapsulation and takes that byte order.
     */
    public abstract void consumeEndian();

    public abstract int getPosition();

    public abstract void setPosition(int position);

    public abstract void alignOnBoundary(int octetBoundary);

    /**
     * The code sets that strings and wstrings are read in.
     */
    public abstract void setCodeSets(int charCodeSet, int wcharCodeSet);
}

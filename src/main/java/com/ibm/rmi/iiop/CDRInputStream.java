/*
 * Reads CDR values from a fixed byte array, moving one position forward and checking every read
 * against the array's end. Primitive reads align relative to base and assemble bytes in the
 * current order, which each encapsulation's endian octet can switch. beginEncapsulation and
 * endEncapsulation save and restore base, order and position around a nested body. Strings decode
 * with the last code sets set, and TypeCodes, anys and object references go to TypeCodeImpl,
 * AnyImpl and the ORB.
 */
package com.ibm.rmi.iiop;

import java.math.BigDecimal;
import java.util.HexFormat;

import com.ibm.rmi.IOR;
import com.ibm.rmi.corba.AnyImpl;
import com.ibm.rmi.corba.TypeCodeImpl;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.portable.ObjectImpl;

/**
 * A CDR input stream over a byte buffer in either byte order; code sets as in CDROutputStream.
 */
public class CDRInputStream extends com.ibm.CORBA.iiop.CDRInputStream
{
    private final ORB orb;
    private final byte[] buf;
    private int pos, base;  // alignment counts from base: 0, or the start of an encapsulation read in place
    private boolean little;
    /**
     * Ids that CodeSetMapping maps to ISO-8859-1 and UTF-16, used until setCodeSets runs.
     */
    private int charSet = 0x00010001, wcharSet = 0x00010109;

    public CDRInputStream(ORB orb, byte[] buf, int offset, boolean littleEndian)
    {
        this.orb = orb;
        this.buf = buf;
        pos = offset;
        little = littleEndian;
    }

    public ORB orb() { return orb; }

    /**
     * Raises MARSHAL when fewer than n bytes remain, or when n is negative, as a length of 2^31 or
     * more read through read_ulong is.
     */
    private void need(int n)
    {
        if (n < 0 || pos + n > buf.length)
            throw new org.omg.CORBA.MARSHAL("read past the end of the data", 1229125890, org.omg.CORBA.CompletionStatus.COMPLETED_NO);
    }

    public void alignOnBoundary(int n)
    {
        // Pads from base: with base 0, pos 5 and n 4 it adds 3, reaching 8, and an aligned pos
        // gains 0.
        pos += (n - (pos - base) % n) % n;
    }

    /**
     * Aligns to the value's size, then shifts each byte into place: bytes 01 02 give 0x0102
     * big-endian and 0x0201 little-endian. The value is not sign-extended; callers narrow it by
     * cast, so ffffffff read by read_long is -1.
     */
    private long get(int n)
    {
        alignOnBoundary(n);
        need(n);
        long v = 0;
        for (int i = 0; i < n; i++)
            v |= (buf[pos + i] & 0xffL) << (8 * (little ? i : n - 1 - i));
        pos += n;
        return v;
    }

    /**
     * Bit 0 of the octet picks the order; 1 means little-endian.
     */
    public void consumeEndian() { little = (read_octet() & 1) != 0; }

    /**
     * Checks that the whole body is present, then saves the outer base, order and end. The new
     * base is the endian octet's position, so alignment inside counts from the body's start.
     */
    public int[] beginEncapsulation()
    {
        int len = read_ulong();
        need(len);
        int[] saved = { base, little ? 1 : 0, pos + len };
        base = pos;
        consumeEndian();
        return saved;
    }

    /**
     * Jumps to the body's end whatever was read, and restores the outer base and order.
     */
    public void endEncapsulation(int[] saved)
    {
        base = saved[0];
        little = saved[1] != 0;
        pos = saved[2];
    }

    public int getPosition() { return pos; }
    public void setPosition(int position) { pos = position; }
    public boolean isLittleEndian() { return little; }

    public void setCodeSets(int charCodeSet, int wcharCodeSet)
    {
        charSet = charCodeSet;
        wcharSet = wcharCodeSet;
    }

    public byte read_octet()
    {
        need(1);
        return buf[pos++];
    }

    public boolean read_boolean() { return read_octet() != 0; }
    public char read_char() { return (char)(read_octet() & 0xff); }
    public short read_short() { return (short)get(2); }
    /**
     * Unsigned reads share the signed bits, so values above the signed range come back negative.
     */
    public short read_ushort() { return (short)get(2); }
    public int read_long() { return (int)get(4); }
    public int read_ulong() { return (int)get(4); }
    public long read_longlong() { return get(8); }
    public long read_ulonglong() { return get(8); }
    public float read_float() { return Float.intBitsToFloat((int)get(4)); }
    public double read_double() { return Double.longBitsToDouble(get(8)); }

    /**
     * Uses the charset CodeSetMapping gives for reading; plain UTF-16 honours a byte order mark
     * and assumes big-endian without one.
     */
    private String decode(int len, int codeSet)
    {
        need(len);
        String s = new String(buf, pos, len, CodeSetMapping.charset(codeSet, false));
        pos += len;
        return s;
    }

    public String read_string()
    {
        // The length counts the NUL, so "ab" arrives as length 3; a length of 0 yields an empty
        // string.
        String s = decode(read_ulong(), charSet);
        return s.substring(0, Math.max(s.length() - 1, 0));  // without the closing NUL
    }

    /**
     * A wchar is an octet count followed by that many encoded bytes; only the first character is
     * kept.
     */
    public char read_wchar() { return decode(read_octet() & 0xff, wcharSet).charAt(0); }

    /**
     * The ulong counts bytes, and no closing NUL follows.
     */
    public String read_wstring() { return decode(read_ulong(), wcharSet); }

    public void read_octet_array(byte[] v, int off, int len)
    {
        need(len);
        System.arraycopy(buf, pos, v, off, len);
        pos += len;
    }

    public void read_boolean_array(boolean[] v, int off, int len) { while (len-- > 0) v[off++] = read_boolean(); }
    public void read_char_array(char[] v, int off, int len) { while (len-- > 0) v[off++] = read_char(); }
    public void read_wchar_array(char[] v, int off, int len) { while (len-- > 0) v[off++] = read_wchar(); }
    public void read_short_array(short[] v, int off, int len) { while (len-- > 0) v[off++] = read_short(); }
    public void read_ushort_array(short[] v, int off, int len) { read_short_array(v, off, len); }
    public void read_long_array(int[] v, int off, int len) { while (len-- > 0) v[off++] = read_long(); }
    public void read_ulong_array(int[] v, int off, int len) { read_long_array(v, off, len); }
    public void read_longlong_array(long[] v, int off, int len) { while (len-- > 0) v[off++] = read_longlong(); }
    public void read_ulonglong_array(long[] v, int off, int len) { read_longlong_array(v, off, len); }
    public void read_float_array(float[] v, int off, int len) { while (len-- > 0) v[off++] = read_float(); }
    public void read_double_array(double[] v, int off, int len) { while (len-- > 0) v[off++] = read_double(); }

    public org.omg.CORBA.Object read_Object()
    {
        // A nil IOR gives null. Any other needs this package's ORB for the cast.
        IOR ior = new IOR(this);
        return ior.isNil() ? null : ((com.ibm.rmi.corba.ORB)orb).IORToObject(ior);
    }

    public org.omg.CORBA.Object read_Object(Class clz)  // a stub of that class, as IDL helpers ask
    {
        ObjectImpl obj = (ObjectImpl)read_Object();
        if (obj == null || clz.isInstance(obj))
            return obj;
        try {
            // The stub comes from clz's no-argument constructor and shares the read object's
            // delegate, so both reach the same target. A reflection failure becomes MARSHAL.
            ObjectImpl stub = (ObjectImpl)clz.getDeclaredConstructor().newInstance();
            stub._set_delegate(obj._get_delegate());
            return stub;
        } catch (ReflectiveOperationException e) {
            throw new org.omg.CORBA.MARSHAL(e.toString(), 1229125891, org.omg.CORBA.CompletionStatus.COMPLETED_NO);
        }
    }

    public org.omg.CORBA.TypeCode read_TypeCode() { return TypeCodeImpl.unmarshal(this); }

    public Any read_any()
    {
        // The TypeCode is read first, then the value it describes.
        Any any = new AnyImpl(orb instanceof com.ibm.rmi.corba.ORB ours ? ours : null);
        any.read_value(this, read_TypeCode());
        return any;
    }

    public BigDecimal read_fixed()  // the digits as an integer: the reader applies the scale
    {
        String d = "";
        byte b;
        // Each octet holds two decimal nibbles, and the loop stops at the octet whose low nibble
        // is 0xa or more, the sign. Octets 12 3c give 123; octets 01 2d give -12.
        do {
            b = read_octet();
            d += HexFormat.of().toHexDigits(b);
        } while ((b & 0xf) < 0xa);
        return new BigDecimal(((b & 0xf) == 0xd ? "-" : "") + d.substring(0, d.length() - 1));
    }
}

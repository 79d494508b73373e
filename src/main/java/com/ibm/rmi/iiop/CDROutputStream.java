/*
 * Writes CDR values big-endian into a byte array that grows to at least twice its size when a
 * write would overflow it. The first array comes from the pool when the ORB is this package's ORB.
 * Primitive writes zero-pad to their size relative to base. beginEncapsulation leaves a length
 * slot that endEncapsulation fills, and nesting works through the base each call returns.
 * toByteArray and create_input_stream copy out the bytes written so far, and releaseBuffer gives
 * the array back to the pool.
 */
package com.ibm.rmi.iiop;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HexFormat;

import com.ibm.rmi.IOR;
import com.ibm.rmi.corba.TypeCodeImpl;

import org.omg.CORBA.ORB;
import org.omg.CORBA.OctetSeqHelper;

/**
 * A big-endian CDR output stream over a buffer that grows; the first comes from the ORB's pool
 * when it has one. Strings and wstrings are written in the code sets of setCodeSets (ISO-8859-1
 * and UTF-16 until then), wchar and wstring as GIOP 1.2 encodes them.
 */
public class CDROutputStream extends com.ibm.CORBA.iiop.CDROutputStream
{
    private final ORB orb;
    private final BufferPool pool;
    private byte[] buf;
    private int pos, base;  // alignment counts from base: 0, or the start of an encapsulation written in place
    private int charSet = 0x00010001, wcharSet = 0x00010109;

    public CDROutputStream(ORB orb)
    {
        this.orb = orb;
        pool = orb instanceof com.ibm.rmi.corba.ORB ours ? ours.getBufferPool() : null;
        buf = pool != null ? pool.get() : new byte[getDefaultBufferSize()];
    }

    public static int getDefaultBufferSize() { return 1024; }

    public ORB orb() { return orb; }

    /**
     * Grows to the larger of what is needed and twice the length; a 1024-byte buffer at pos 1020
     * needing 8 becomes 2048, with its bytes kept.
     */
    private void ensure(int n)
    {
        if (pos + n > buf.length)
            buf = Arrays.copyOf(buf, Math.max(pos + n, 2 * buf.length));
    }

    public void alignOnBoundary(int n)
    {
        // Padding is zero-filled, since a pooled or grown array may hold old bytes there.
        int pad = (n - (pos - base) % n) % n;
        ensure(pad);
        Arrays.fill(buf, pos, pos += pad, (byte)0);
    }

    /**
     * Most significant byte first, after aligning to the value's size; only the low n bytes of v
     * are written.
     */
    private void put(long v, int n)
    {
        alignOnBoundary(n);
        ensure(n);
        for (int i = n - 1; i >= 0; i--)
            buf[pos++] = (byte)(v >>> (8 * i));
    }

    /**
     * Octet 0 declares big-endian, matching put.
     */
    public void putEndian() { write_octet((byte)0); }

    /**
     * Writes a zero length slot, then makes the endian octet's position the new base. The returned
     * old base must be passed to endEncapsulation.
     */
    public int beginEncapsulation()
    {
        write_ulong(0);
        int saved = base;
        base = pos;
        putEndian();
        return saved;
    }

    public void endEncapsulation(int savedBase)
    {
        // The slot sits 4 bytes before base, and the length runs from the endian octet to pos:
        // base 12 and pos 20 write 8 at offset 8.
        ByteBuffer.wrap(buf).putInt(base - 4, pos - base);
        base = savedBase;
    }

    public void setCodeSets(int charCodeSet, int wcharCodeSet)
    {
        charSet = charCodeSet;
        wcharSet = wcharCodeSet;
    }

    /**
     * A copy of just the written bytes, unchanged by later writes.
     */
    public byte[] toByteArray() { return Arrays.copyOf(buf, pos); }

    /**
     * The pool keeps the array only at its original size, so a grown array is dropped. The stream
     * then holds an empty array and no longer writes into the one it gave back.
     */
    public void releaseBuffer()
    {
        if (pool != null)
            pool.put(buf);
        buf = new byte[0];
    }

    public int getSize() { return pos; }

    public org.omg.CORBA.portable.InputStream create_input_stream()
    {
        // Reads a copy big-endian with this stream's code sets, so strings decode as they were
        // written.
        CDRInputStream in = new CDRInputStream(orb, toByteArray(), 0, false);
        in.setCodeSets(charSet, wcharSet);
        return in;
    }

    public void write_octet(byte v)
    {
        ensure(1);
        buf[pos++] = v;
    }

    public void write_boolean(boolean v) { write_octet((byte)(v ? 1 : 0)); }
    public void write_char(char v) { write_octet((byte)v); }
    public void write_short(short v) { put(v, 2); }
    public void write_ushort(short v) { put(v, 2); }
    public void write_long(int v) { put(v, 4); }
    public void write_ulong(int v) { put(v, 4); }
    public void write_longlong(long v) { put(v, 8); }
    public void write_ulonglong(long v) { put(v, 8); }
    public void write_float(float v) { put(Float.floatToIntBits(v), 4); }
    public void write_double(double v) { put(Double.doubleToLongBits(v), 8); }

    private byte[] encode(String s, int codeSet) { return s.getBytes(CodeSetMapping.charset(codeSet, true)); }

    /**
     * The ulong length counts the NUL: "ab" is written as length 3, then a, b and 0.
     */
    public void write_string(String s)
    {
        byte[] b = encode(s, charSet);
        OctetSeqHelper.write(this, Arrays.copyOf(b, b.length + 1));  // with the closing NUL
    }

    /**
     * An octet byte count, then the bytes. The default wchar code set writes UTF-16BE without a
     * byte order mark, so a char takes 2.
     */
    public void write_wchar(char v)
    {
        byte[] b = encode(String.valueOf(v), wcharSet);
        write_octet((byte)b.length);
        write_octet_array(b, 0, b.length);
    }

    /**
     * The ulong counts bytes, and no NUL follows.
     */
    public void write_wstring(String s) { OctetSeqHelper.write(this, encode(s, wcharSet)); }

    public void write_octet_array(byte[] v, int off, int len)
    {
        ensure(len);
        System.arraycopy(v, off, buf, pos, len);
        pos += len;
    }

    public void write_boolean_array(boolean[] v, int off, int len) { while (len-- > 0) write_boolean(v[off++]); }
    public void write_char_array(char[] v, int off, int len) { while (len-- > 0) write_char(v[off++]); }
    public void write_wchar_array(char[] v, int off, int len) { while (len-- > 0) write_wchar(v[off++]); }
    /**
     * Each element goes through put, so alignment is applied per element.
     */
    public void write_short_array(short[] v, int off, int len) { while (len-- > 0) put(v[off++], 2); }
    public void write_ushort_array(short[] v, int off, int len) { write_short_array(v, off, len); }
    public void write_long_array(int[] v, int off, int len) { while (len-- > 0) put(v[off++], 4); }
    public void write_ulong_array(int[] v, int off, int len) { write_long_array(v, off, len); }
    public void write_longlong_array(long[] v, int off, int len) { while (len-- > 0) put(v[off++], 8); }
    public void write_ulonglong_array(long[] v, int off, int len) { write_longlong_array(v, off, len); }
    public void write_float_array(float[] v, int off, int len) { while (len-- > 0) write_float(v[off++]); }
    public void write_double_array(double[] v, int off, int len) { while (len-- > 0) write_double(v[off++]); }

    /**
     * null writes the nil IOR; any other object needs this package's ORB for the cast.
     */
    public void write_Object(org.omg.CORBA.Object obj)
    {
        (obj == null ? IOR.NULL : ((com.ibm.rmi.corba.ORB)orb).objectToIOR(obj)).write(this);
    }

    public void write_TypeCode(org.omg.CORBA.TypeCode tc) { TypeCodeImpl.marshal(tc, this); }

    /**
     * The TypeCode goes first so a reader knows how to read the value after it.
     */
    public void write_any(org.omg.CORBA.Any any)
    {
        write_TypeCode(any.type());
        any.write_value(this);
    }

    /**
     * Digits 0 lets the value's own digits set the length; a negative scale counts as 0.
     */
    public void write_fixed(BigDecimal v) { write_fixed(v, (short)0, (short)Math.max(v.scale(), 0)); }

    public void write_fixed(BigDecimal v, short digits, short scale)
    {
        // Fraction digits past scale are truncated, not rounded, and then the sign nibble c or d
        // is appended.
        StringBuilder d = new StringBuilder(v.setScale(scale, RoundingMode.DOWN).unscaledValue().abs() + (v.signum() < 0 ? "d" : "c"));
        // Zeros are prepended until there are more characters than digits and their count is even:
        // -1.25 with digits 4 and scale 2 gives 125d, then 00125d, written as octets 00 12 5d.
        while (d.length() <= digits || d.length() % 2 != 0)
            d.insert(0, '0');
        byte[] b = HexFormat.of().parseHex(d);
        write_octet_array(b, 0, b.length);
    }
}

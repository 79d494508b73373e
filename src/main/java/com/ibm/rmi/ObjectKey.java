package com.ibm.rmi;

import java.util.Arrays;

/**
 * The key layout of this ORB: 4 magic bytes, the subcontract id and the server id as big-endian
 * longs, then the user key.
 */
public class ObjectKey implements com.ibm.CORBA.iiop.ObjectKey
{
    private static final byte[] MAGIC = { (byte)0xAF, (byte)0xAB, (byte)0xD0, 0 };
    private static final int HEADER = 12;

    private final byte[] bytes;

    public ObjectKey(byte[] bytes)
    {
        this.bytes = bytes;
    }

    public static ObjectKey create(int subcontractId, int serverId, byte[] userKey)
    {
        byte[] b = new byte[HEADER + userKey.length];
        System.arraycopy(MAGIC, 0, b, 0, 4);
        putInt(b, 4, subcontractId);
        putInt(b, 8, serverId);
        System.arraycopy(userKey, 0, b, HEADER, userKey.length);
        return new ObjectKey(b);
    }

    private static void putInt(byte[] b, int at, int v)
    {
        for (int i = 0; i < 4; i++)
            b[at + i] = (byte)(v >>> (24 - 8 * i));
    }

    private int getInt(int at)
    {
        int v = 0;
        for (int i = 0; i < 4; i++)
            v = (v << 8) | (bytes[at + i] & 0xff);
        return v;
    }

    public byte[] getBytes() { return bytes; }

    public boolean isLocal()
    {
        return bytes.length >= HEADER && Arrays.equals(Arrays.copyOf(bytes, 4), MAGIC);
    }

    public int getSubcontractId() { return isLocal() ? getInt(4) : -1; }

    public int getServerId() { return isLocal() ? getInt(8) : -1; }

    public byte[] getUserKey()
    {
        return isLocal() ? Arrays.copyOfRange(bytes, HEADER, bytes.length) : bytes;
    }

    public boolean equals(Object o)
    {
        return o instanceof com.ibm.CORBA.iiop.ObjectKey
               && Arrays.equals(bytes, ((com.ibm.CORBA.iiop.ObjectKey)o).getBytes());
    }

    public int hashCode() { return Arrays.hashCode(bytes); }

    public String toString() { return new String(bytes, java.nio.charset.StandardCharsets.ISO_8859_1); }
}

/*
 * Builds and parses this ORB's object keys. create packs the header and the user key into one
 * array, and the getters read the header fields back only when isLocal finds the magic prefix, so
 * a key from another ORB yields -1 ids and its whole bytes as user key.
 */
package com.ibm.rmi;

import java.nio.ByteBuffer;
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

    public ObjectKey(byte[] bytes) { this.bytes = bytes; }

    public static ObjectKey create(int subcontractId, int serverId, byte[] userKey)
    {
        return new ObjectKey(ByteBuffer.allocate(HEADER + userKey.length).put(MAGIC).putInt(subcontractId).putInt(serverId).put(userKey).array());
    }

    public byte[] getBytes() { return bytes; }

    public boolean isLocal()
    {
        // A key shorter than the 12-byte header, or whose first four bytes differ from MAGIC,
        // counts as foreign.
        return bytes.length >= HEADER && Arrays.equals(bytes, 0, 4, MAGIC, 0, 4);
    }

    public int getSubcontractId() { return isLocal() ? ByteBuffer.wrap(bytes).getInt(4) : -1; }

    public int getServerId() { return isLocal() ? ByteBuffer.wrap(bytes).getInt(8) : -1; }

    public byte[] getUserKey()
    {
        // Example: a local key of 15 bytes gives a 3-byte copy from offset 12, while a foreign key
        // is returned as it is.
        return isLocal() ? Arrays.copyOfRange(bytes, HEADER, bytes.length) : bytes;
    }

    /**
     * ISO-8859-1 maps each byte to exactly one char, so no byte is lost or replaced in the text.
     */
    public String toString() { return new String(bytes, java.nio.charset.StandardCharsets.ISO_8859_1); }
}

/*
 * Holds one IIOP profile and converts it to and from its CDR encapsulation. decode reads the
 * byte-order octet, then version, host, port and key, and reads the component list only when the
 * minor version is above 0; encode writes the same fields in the same order under the same rule.
 * getCodeSetComponentInfo scans the components for the code set one and decodes its native sets.
 */
package com.ibm.rmi;

import com.ibm.CORBA.iiop.CodeSetComponentInfo;
import com.ibm.CORBA.iiop.ObjectKey;
import com.ibm.rmi.iiop.CDRInputStream;
import com.ibm.rmi.iiop.CDROutputStream;

import org.omg.CORBA.OctetSeqHelper;
import org.omg.CORBA.ULongSeqHelper;
import org.omg.IOP.MultipleComponentProfileHelper;
import org.omg.IOP.TaggedComponent;

/**
 * The IIOP profile: version, host, port, object key and tagged components (IIOP 1.1 and later).
 */
public class Profile implements com.ibm.CORBA.iiop.Profile
{
    private final byte major, minor;
    private final String host;
    private final int port;
    private final byte[] key;
    private final TaggedComponent[] components;

    public Profile(byte major, byte minor, String host, int port, byte[] key, TaggedComponent[] components)
    {
        this.major = major;
        this.minor = minor;
        this.host = host;
        this.port = port;
        this.key = key;
        // A null list becomes an empty array, so getComponents and the loops over it never see
        // null, as for a 1.0 profile decoded without components.
        this.components = components == null ? new TaggedComponent[0] : components;
    }

    public static Profile decode(byte[] data)
    {
        CDRInputStream in = new CDRInputStream(null, data, 0, false);
        in.consumeEndian();
        byte major = in.read_octet(), minor = in.read_octet();
        // The port comes in as a signed short, so the mask maps it to 0..65535: a wire value of
        // 0xFFFF, read as -1, becomes 65535. Java evaluates the arguments left to right, which
        // keeps the wire order.
        return new Profile(major, minor, in.read_string(), in.read_ushort() & 0xffff, OctetSeqHelper.read(in),
                           minor > 0 ? MultipleComponentProfileHelper.read(in) : null);
    }

    public static byte[] encode(com.ibm.CORBA.iiop.Profile p)
    {
        CDROutputStream out = new CDROutputStream(null);
        out.putEndian();
        out.write_octet(p.getMajor());
        out.write_octet(p.getMinor());
        out.write_string(p.getHost());
        // The cast keeps the low 16 bits, which undoes the mask in decode for any port up to
        // 65535.
        out.write_ushort((short)p.getPort());
        OctetSeqHelper.write(out, p.getObjectKey());
        if (p.getMinor() > 0)
            MultipleComponentProfileHelper.write(out, p.getComponents());
        return out.toByteArray();
    }

    public byte getMajor() { return major; }

    public byte getMinor() { return minor; }

    public String getHost() { return host; }

    public int getPort() { return port; }

    public byte[] getObjectKey() { return key; }

    public ObjectKey getObjectKeyObject() { return new com.ibm.rmi.ObjectKey(key); }

    public TaggedComponent[] getComponents() { return components; }

    public CodeSetComponentInfo getCodeSetComponentInfo()
    {
        for (TaggedComponent c : components)
            if (c.tag == org.omg.IOP.TAG_CODE_SETS.value) {
                // The component data is an encapsulation of its own, so it starts with its own
                // byte-order octet.
                CDRInputStream in = new CDRInputStream(null, c.component_data, 0, false);
                in.consumeEndian();
                int charSet = in.read_ulong();
                ULongSeqHelper.read(in);  // the conversion code sets
                // The wide-char part starts with its native set, which is read here; its
                // conversion sets are left unread.
                return new com.ibm.rmi.CodeSetComponentInfo(charSet, in.read_ulong());
            }
        return null;
    }
}

package com.ibm.rmi;

import com.ibm.CORBA.iiop.CodeSetComponentInfo;
import com.ibm.CORBA.iiop.ObjectKey;
import com.ibm.rmi.iiop.CDRInputStream;
import com.ibm.rmi.iiop.CDROutputStream;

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
        this.components = components == null ? new TaggedComponent[0] : components;
    }

    public static Profile decode(byte[] data)
    {
        CDRInputStream in = new CDRInputStream(null, data, 0, false);
        in.consumeEndian();
        byte major = in.read_octet(), minor = in.read_octet();
        String host = in.read_string();
        int port = in.read_ushort() & 0xffff;
        byte[] key = new byte[in.read_ulong()];
        in.read_octet_array(key, 0, key.length);
        return new Profile(major, minor, host, port, key, minor > 0 ? readTagged(in) : null);
    }

    public static byte[] encode(com.ibm.CORBA.iiop.Profile p)
    {
        CDROutputStream out = new CDROutputStream(null);
        out.putEndian();
        out.write_octet(p.getMajor());
        out.write_octet(p.getMinor());
        out.write_string(p.getHost());
        out.write_ushort((short)p.getPort());
        out.write_ulong(p.getObjectKey().length);
        out.write_octet_array(p.getObjectKey(), 0, p.getObjectKey().length);
        if (p.getMinor() > 0)
            writeTagged(out, p.getComponents());
        return out.toByteArray();
    }

    static TaggedComponent[] readTagged(org.omg.CORBA.portable.InputStream in)
    {
        TaggedComponent[] t = new TaggedComponent[in.read_ulong()];
        for (int i = 0; i < t.length; i++) {
            t[i] = new TaggedComponent(in.read_ulong(), new byte[in.read_ulong()]);
            in.read_octet_array(t[i].component_data, 0, t[i].component_data.length);
        }
        return t;
    }

    static void writeTagged(org.omg.CORBA.portable.OutputStream out, TaggedComponent[] t)
    {
        out.write_ulong(t.length);
        for (TaggedComponent c : t) {
            out.write_ulong(c.tag);
            out.write_ulong(c.component_data.length);
            out.write_octet_array(c.component_data, 0, c.component_data.length);
        }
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
                CDRInputStream in = new CDRInputStream(null, c.component_data, 0, false);
                in.consumeEndian();
                int charSet = in.read_ulong();
                int conversions = in.read_ulong();
                in.setPosition(in.getPosition() + 4 * conversions);
                return new com.ibm.rmi.CodeSetComponentInfo(charSet, in.read_ulong());
            }
        return null;
    }
}

package com.ibm.rmi;

import com.ibm.CORBA.iiop.Profile;
import com.ibm.rmi.iiop.CDRInputStream;
import com.ibm.rmi.iiop.CDROutputStream;

import org.omg.IOP.TaggedComponent;

/**
 * A type id and its tagged profiles, kept as they came. The first IIOP profile
 * (TAG_INTERNET_IOP) is parsed into a Profile.
 */
public class IOR implements com.ibm.CORBA.iiop.IOR
{
    public static final IOR NULL = new IOR("", null);

    private String typeId;
    private Profile profile;
    private TaggedComponent[] profiles;  // tags and profile data, which are laid out as components are
    private String text;  // the "IOR:" text this was parsed from

    public IOR(String typeId, Profile profile)
    {
        this.typeId = typeId;
        this.profile = profile;
        profiles = profile == null ? new TaggedComponent[0] : new TaggedComponent[] { new TaggedComponent(0, com.ibm.rmi.Profile.encode(profile)) };
    }

    public IOR(org.omg.CORBA.ORB orb, String iorString)
    {
        try {
            if (!iorString.regionMatches(true, 0, "IOR:", 0, 4))
                throw new IllegalArgumentException();
            CDRInputStream in = new CDRInputStream(orb, java.util.HexFormat.of().parseHex(iorString, 4, iorString.length()), 0, false);
            in.consumeEndian();
            read(in);
            text = iorString;
        } catch (RuntimeException e) {
            throw new org.omg.CORBA.BAD_PARAM("malformed IOR string: " + iorString, 1330446345, org.omg.CORBA.CompletionStatus.COMPLETED_NO);
        }
    }

    public IOR(org.omg.CORBA.portable.InputStream in) { read(in); }

    private void read(org.omg.CORBA.portable.InputStream in)
    {
        typeId = in.read_string();
        profiles = com.ibm.rmi.Profile.readTagged(in);
        for (TaggedComponent p : profiles)
            if (p.tag == org.omg.IOP.TAG_INTERNET_IOP.value && profile == null)
                profile = com.ibm.rmi.Profile.decode(p.component_data);
    }

    public String getTypeId() { return typeId; }

    public Profile getProfile() { return profile; }

    public boolean isNil() { return profiles.length == 0; }

    public String stringify()
    {
        if (text == null) {
            CDROutputStream out = new CDROutputStream(null);
            out.putEndian();
            write(out);
            text = "IOR:" + java.util.HexFormat.of().formatHex(out.toByteArray());
        }
        return text;
    }

    public String stringify(org.omg.CORBA.ORB orb) { return stringify(); }

    public void write(org.omg.CORBA.portable.OutputStream out)
    {
        out.write_string(typeId);
        com.ibm.rmi.Profile.writeTagged(out, profiles);
    }

    public String toString() { return stringify(); }
}

package com.ibm.rmi;

import com.ibm.CORBA.iiop.Profile;
import com.ibm.rmi.iiop.CDRInputStream;
import com.ibm.rmi.iiop.CDROutputStream;

import org.omg.CORBA.CompletionStatus;
import org.omg.IOP.TaggedProfile;

/**
 * A type id and its tagged profiles. The first IIOP profile (TAG_INTERNET_IOP) is parsed into a
 * Profile; every profile is written again as it came.
 */
public class IOR implements com.ibm.CORBA.iiop.IOR
{
    public static final IOR NULL = new IOR("", null);

    private String typeId;
    private Profile profile;
    private TaggedProfile[] profiles;
    private String text;  // the "IOR:" text this was parsed from

    public IOR(String typeId, Profile profile)
    {
        this.typeId = typeId;
        this.profile = profile;
        profiles = profile == null ? new TaggedProfile[0]
                                   : new TaggedProfile[] { new TaggedProfile(0, com.ibm.rmi.Profile.encode(profile)) };
    }

    /**
     * Parses the "IOR:" hex form; BAD_PARAM when it is malformed.
     */
    public IOR(org.omg.CORBA.ORB orb, String iorString)
    {
        try {
            if (!iorString.regionMatches(true, 0, "IOR:", 0, 4) || iorString.length() % 2 != 0)
                throw new IllegalArgumentException();
            byte[] b = new byte[iorString.length() / 2 - 2];
            for (int i = 0; i < b.length; i++) {
                int hi = Character.digit(iorString.charAt(4 + 2 * i), 16), lo = Character.digit(iorString.charAt(5 + 2 * i), 16);
                if (hi < 0 || lo < 0)
                    throw new IllegalArgumentException();
                b[i] = (byte)(hi << 4 | lo);
            }
            CDRInputStream in = new CDRInputStream(orb, b, 0, false);
            in.consumeEndian();
            read(in);
            text = iorString;
        } catch (RuntimeException e) {
            throw new org.omg.CORBA.BAD_PARAM("malformed IOR string: " + iorString, 1330446345, CompletionStatus.COMPLETED_NO);
        }
    }

    /**
     * Reads an IOR as it stands in a CDR stream.
     */
    public IOR(org.omg.CORBA.portable.InputStream in)
    {
        read(in);
    }

    private void read(org.omg.CORBA.portable.InputStream in)
    {
        typeId = in.read_string();
        profiles = new TaggedProfile[in.read_ulong()];
        for (int i = 0; i < profiles.length; i++) {
            int tag = in.read_ulong();
            byte[] data = new byte[in.read_ulong()];
            in.read_octet_array(data, 0, data.length);
            profiles[i] = new TaggedProfile(tag, data);
            if (tag == org.omg.IOP.TAG_INTERNET_IOP.value && profile == null)
                profile = com.ibm.rmi.Profile.decode(data);
        }
    }

    public String getTypeId() { return typeId; }

    public Profile getProfile() { return profile; }

    public TaggedProfile[] getProfiles() { return profiles; }

    public boolean isNil() { return profiles.length == 0; }

    public String stringify()
    {
        if (text != null)
            return text;
        CDROutputStream out = new CDROutputStream(null);
        out.putEndian();
        write(out);
        StringBuilder s = new StringBuilder("IOR:");
        for (byte b : out.toByteArray())
            s.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        return s.toString();
    }

    public String stringify(org.omg.CORBA.ORB orb) { return stringify(); }

    public void write(org.omg.CORBA.portable.OutputStream out)
    {
        out.write_string(typeId);
        out.write_ulong(profiles.length);
        for (TaggedProfile p : profiles) {
            out.write_ulong(p.tag);
            out.write_ulong(p.profile_data.length);
            out.write_octet_array(p.profile_data, 0, p.profile_data.length);
        }
    }

    public String toString() { return stringify(); }
}

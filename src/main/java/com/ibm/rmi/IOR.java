/*
 * Builds an IOR from a type id and profile, from an "IOR:" hex string, or from a CDR stream, and
 * turns it back into text. Each form fills one org.omg.IOP.IOR holder that keeps every profile as
 * received. The IIOP profile is kept separately in parsed form for callers. stringify encodes the
 * holder as a big-endian encapsulation and caches the text.
 */
package com.ibm.rmi;

import java.util.HexFormat;

import com.ibm.CORBA.iiop.Profile;
import com.ibm.rmi.iiop.CDRInputStream;
import com.ibm.rmi.iiop.CDROutputStream;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.IOP.IORHelper;
import org.omg.IOP.TaggedProfile;

/**
 * A type id and its tagged profiles, kept as they came. The first IIOP profile
 * (TAG_INTERNET_IOP) is parsed into a Profile.
 */
public class IOR implements com.ibm.CORBA.iiop.IOR
{
    /**
     * An empty type id with no profiles, so isNil is true for it.
     */
    public static final IOR NULL = new IOR("", null);

    private org.omg.IOP.IOR ior;
    private Profile profile;
    /**
     * Also caches the text that stringify builds, so the encoding is done at most once.
     */
    private String text;  // the "IOR:" text this was parsed from

    public IOR(String typeId, Profile profile)
    {
        this.profile = profile;
        // A null profile gives an IOR with zero profiles, which is nil.
        ior = new org.omg.IOP.IOR(typeId, profile == null ? new TaggedProfile[0] : new TaggedProfile[] { new TaggedProfile(org.omg.IOP.TAG_INTERNET_IOP.value, com.ibm.rmi.Profile.encode(profile)) });
    }

    public IOR(org.omg.CORBA.ORB orb, String iorString)
    {
        try {
            // The "IOR:" prefix matches in any letter case. Everything after it must be hex.
            if (!iorString.regionMatches(true, 0, "IOR:", 0, 4))
                throw new IllegalArgumentException();
            // parseHex rejects odd lengths and non-hex characters with IllegalArgumentException,
            // which the catch below turns into BAD_PARAM.
            CDRInputStream in = new CDRInputStream(orb, HexFormat.of().parseHex(iorString, 4, iorString.length()), 0, false);
            // The first octet sets the byte order for the rest of the encapsulation.
            in.consumeEndian();
            read(in);
            // Keeping the input text makes stringify return it unchanged instead of a re-encoding.
            text = iorString;
        } catch (RuntimeException e) {
            throw new org.omg.CORBA.BAD_PARAM("malformed IOR string: " + iorString, 1330446345, org.omg.CORBA.CompletionStatus.COMPLETED_NO);
        }
    }

    public IOR(InputStream in) { read(in); }

    private void read(InputStream in)
    {
        ior = IORHelper.read(in);
        // Only the first IIOP profile is decoded; other profiles stay as raw data in the holder.
        for (TaggedProfile p : ior.profiles)
            if (p.tag == org.omg.IOP.TAG_INTERNET_IOP.value && profile == null)
                profile = com.ibm.rmi.Profile.decode(p.profile_data);
    }

    public String getTypeId() { return ior.type_id; }

    public Profile getProfile() { return profile; }

    public boolean isNil() { return ior.profiles.length == 0; }

    public String stringify()
    {
        // The text is built on the first call and then reused.
        if (text == null) {
            CDROutputStream out = new CDROutputStream(null);
            out.putEndian();
            write(out);
            text = "IOR:" + HexFormat.of().formatHex(out.toByteArray());
        }
        return text;
    }

    public String stringify(org.omg.CORBA.ORB orb) { return stringify(); }

    public void write(OutputStream out) { IORHelper.write(out, ior); }
}

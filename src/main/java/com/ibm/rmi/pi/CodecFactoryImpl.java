/*
 * Serves as both CodecFactory and the single Codec it hands out: create_codec checks the requested
 * encoding and returns this object, so every accepted encoding shares the same encode and decode
 * paths. Encoding writes an endian flag and then either a whole Any or only its value into an ORB
 * CDR stream; decoding checks that flag byte, consumes it and rebuilds the Any, turning stream
 * SystemExceptions into FormatMismatch.
 */
package com.ibm.rmi.pi;

import com.ibm.rmi.iiop.CDRInputStream;
import com.ibm.rmi.iiop.CDROutputStream;

import org.omg.CORBA.Any;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.TypeCode;
import org.omg.IOP.Encoding;
import org.omg.IOP.CodecFactoryPackage.UnknownEncoding;
import org.omg.IOP.CodecPackage.FormatMismatch;

/** The ORB's streams write CDR encapsulations of GIOP 1.0 to 1.2 alike: one Codec serves. */
public class CodecFactoryImpl extends org.omg.CORBA.LocalObject implements org.omg.IOP.CodecFactory, org.omg.IOP.Codec
{
    private final com.ibm.rmi.corba.ORB orb;

    public CodecFactoryImpl(com.ibm.rmi.corba.ORB orb)
    {
        this.orb = orb;
    }

    public org.omg.IOP.Codec create_codec(Encoding enc) throws UnknownEncoding
    {
        // Only CDR encapsulation at major 1 with minor 0, 1 or 2 is accepted; anything else, such
        // as minor 3, raises UnknownEncoding.
        if (enc.format != org.omg.IOP.ENCODING_CDR_ENCAPS.value || enc.major_version != 1
            || enc.minor_version < 0 || enc.minor_version > 2)
            throw new UnknownEncoding();
        return this;
    }

    public byte[] encode(Any data) { return encode(data, true); }

    public byte[] encode_value(Any data) { return encode(data, false); }

    public Any decode(byte[] data) throws FormatMismatch { return decode(data, null); }

    public Any decode_value(byte[] data, TypeCode tc) throws FormatMismatch { return decode(data, tc); }

    private byte[] encode(Any data, boolean withType)
    {
        CDROutputStream out = new CDROutputStream(orb);
        out.putEndian();
        if (withType)
            out.write_any(data);
        else
            data.write_value(out);
        return out.toByteArray();
    }

    private Any decode(byte[] data, TypeCode tc /* null: read an Any */) throws FormatMismatch
    {
        // The first byte is the byte-order flag and must be 0 or 1; masking off bit 0 leaves a
        // nonzero value for anything else, e.g. 2. An empty array has no flag at all.
        if (data.length == 0 || (data[0] & ~1) != 0)
            throw new FormatMismatch("no CDR encapsulation");
        try {
            CDRInputStream in = new CDRInputStream(orb, data, 0, false);
            in.consumeEndian();
            if (tc == null)
                return in.read_any();
            Any a = orb.create_any();
            a.read_value(in, tc);
            return a;
        } catch (SystemException e) {
            throw new FormatMismatch(e.toString());
        }
    }
}

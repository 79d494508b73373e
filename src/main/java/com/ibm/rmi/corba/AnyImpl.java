/*
 * Holds one typed value for a CORBA Any. Inserters reset the type and write through start into a
 * fresh CDR stream, and extractors check the kind through get before they read from
 * create_input_stream. read_value, write_value and equal move values with the static TypeCode
 * walker copy. Streamables and non-nil references are kept as objects and marshalled only when a
 * stream is asked for; after any insert at most one of value and object is set, and type(tc)
 * clears both.
 */
package com.ibm.rmi.corba;

import java.math.BigDecimal;

import com.ibm.rmi.iiop.CDRInputStream;
import com.ibm.rmi.iiop.CDROutputStream;

import org.omg.CORBA.*;
import org.omg.CORBA.TypeCodePackage.BadKind;
import org.omg.CORBA.portable.*;

import static org.omg.CORBA.TCKind.*;

/**
 * An Any. Its value is kept as CDR (UTF-8 strings, UTF-16 wstrings), or as the Streamable or
 * object reference that was inserted. Values are copied between streams by walking their
 * TypeCode; two values are equal when they copy to the same bytes.
 */
public class AnyImpl extends Any
{
    private final ORB orb;
    private TypeCode type = TypeCodeImpl.get_primitive_tc(tk_null);
    private CDROutputStream value;
    private java.lang.Object object;

    public AnyImpl(ORB orb) { this.orb = orb; }

    /**
     * Every stream made here uses the same fixed code sets, whatever the ORB, so the string bytes
     * of two Anys can be compared.
     */
    private static CDROutputStream stream(ORB orb)
    {
        CDROutputStream out = new CDROutputStream(orb);
        out.setCodeSets(0x05010001, 0x00010109);
        return out;
    }

    /**
     * Re-marshals one value of tc into a fresh stream with no ORB, consuming it from in; equal and
     * member compare these bytes.
     */
    private static byte[] canonical(TypeCode tc, InputStream in)
    {
        CDROutputStream out = stream(null);
        copy(tc, in, out);
        return out.toByteArray();
    }

    private CDROutputStream start(TypeCode tc)
    {
        // type(tc) clears any held object before the new stream is set, so no stale Streamable
        // survives an insert.
        type(tc);
        return value = stream(orb);
    }

    private CDROutputStream start(TCKind kind) { return start(TypeCodeImpl.get_primitive_tc(kind)); }

    private InputStream get(TCKind kind)
    {
        // The kind is compared after unaliasing, so a value typed by an alias of long still
        // extracts as long. An Any that was only given a type, with no value, is refused.
        if (TypeCodeImpl.unalias(type).kind() != kind || value == null && object == null)
            throw new BAD_OPERATION("the Any holds no value of kind " + kind.value(), 1229125894, CompletionStatus.COMPLETED_NO);
        return create_input_stream();
    }

    public TypeCode type() { return type; }

    public void type(TypeCode tc)
    {
        type = tc;
        value = null;
        object = null;
    }

    public OutputStream create_output_stream() { return stream(orb); }

    public InputStream create_input_stream()
    {
        CDROutputStream out = value;
        // With no CDR held, the object is marshalled into a fresh stream on each call and not
        // cached; with neither held, the stream is empty.
        if (out == null)
            write_value(out = stream(orb));
        return out.create_input_stream();
    }

    public void read_value(InputStream in, TypeCode tc) { copy(tc, in, start(tc)); }

    public void write_value(OutputStream out)
    {
        // The object is checked first; insert clears the CDR through type(tc) before it sets the
        // object, so the two are not both set by the inserters.
        if (object instanceof Streamable s)
            s._write(out);
        else if (object != null)
            out.write_Object((org.omg.CORBA.Object)object);
        else if (value != null)
            copy(type, value.create_input_stream(), out);
    }

    public boolean equal(Any a)
    {
        // The types must be equal, then both values are copied into canonical streams; two Anys
        // holding the string "a" match even when one was filled from another ORB's stream.
        return type.equal(a.type()) && java.util.Arrays.equals(canonical(type, create_input_stream()), canonical(type, a.create_input_stream()));
    }

    static void copy(TypeCode tc, InputStream in, OutputStream out)
    {
        try {
            // n is the bound only for arrays; a sequence reads its own length into n and falls
            // through to the array loop.
            int k = tc.kind().value(), n = k == _tk_array ? tc.length() : 0;
            switch (k) {
            case _tk_null: case _tk_void: return;
            case _tk_short: case _tk_ushort: out.write_short(in.read_short()); return;
            case _tk_long: case _tk_ulong: case _tk_enum: case _tk_float: out.write_long(in.read_long()); return;  // the same bits
            case _tk_longlong: case _tk_ulonglong: case _tk_double: out.write_longlong(in.read_longlong()); return;
            case _tk_boolean: case _tk_char: case _tk_octet: out.write_octet(in.read_octet()); return;
            case _tk_wchar: out.write_wchar(in.read_wchar()); return;
            case _tk_any: out.write_any(in.read_any()); return;
            case _tk_TypeCode: out.write_TypeCode(in.read_TypeCode()); return;
            // The reference is read as an IOR and written back without making an object, so no ORB
            // is needed here.
            case _tk_objref: new com.ibm.rmi.IOR(in).write(out); return;
            case _tk_string: out.write_string(in.read_string()); return;
            case _tk_wstring: out.write_wstring(in.read_wstring()); return;
            case _tk_alias: copy(tc.content_type(), in, out); return;
            // The digits are copied with scale 0; extract_fixed applies the TypeCode's scale when
            // the value is read out.
            case _tk_fixed: ((CDROutputStream)out).write_fixed(in.read_fixed(), tc.fixed_digits(), (short)0); return;
            // An exception first carries its repository id string, then falls through to copy its
            // members as a struct does.
            case _tk_except:
                out.write_string(in.read_string());
            case _tk_struct:
                for (int i = 0; i < tc.member_count(); i++)
                    copy(tc.member_type(i), in, out);
                return;
            case _tk_union:
                TypeCode dt = tc.discriminator_type();
                // The discriminator is read once into canonical bytes because in cannot be
                // rewound; those bytes are both written out and used to pick the member.
                byte[] d = canonical(dt, in);
                copy(dt, new CDRInputStream(null, d, 0, false), out);
                int m = member(tc, new CDRInputStream(null, d, 0, false));
                // When no member is selected and the union has no default, no member value is
                // copied.
                if (m >= 0)
                    copy(tc.member_type(m), in, out);
                return;
            case _tk_sequence:
                out.write_ulong(n = in.read_ulong());
            case _tk_array:
                for (int i = 0; i < n; i++)
                    copy(tc.content_type(), in, out);
                return;
            default:
                throw new NO_IMPLEMENT("values of kind " + k + " are not copied", 1229125922, CompletionStatus.COMPLETED_NO);
            }
        } catch (UserException e) {
            // BadKind and Bounds from a TypeCode that does not fit its kind become BAD_TYPECODE.
            throw new BAD_TYPECODE(e.toString(), 1330446337, CompletionStatus.COMPLETED_NO);
        }
    }

    /** The member of union tc that disc selects: the one it labels, else the default (-1: none). */
    public static int member(TypeCode tc, InputStream disc) throws UserException
    {
        TypeCode dt = tc.discriminator_type();
        byte[] d = canonical(dt, disc);
        // The default member is skipped because its label is not a value of the discriminator
        // type. Example: labels 1 and 2 on members 0 and 1, with default index 2: discriminator 2
        // returns 1, and discriminator 5 returns 2.
        for (int i = 0; i < tc.member_count(); i++)
            if (i != tc.default_index() && java.util.Arrays.equals(d, canonical(dt, tc.member_label(i).create_input_stream())))
                return i;
        return tc.default_index();
    }

    public void insert_short(short v) { start(tk_short).write_short(v); }
    public void insert_ushort(short v) { start(tk_ushort).write_ushort(v); }
    public void insert_long(int v) { start(tk_long).write_long(v); }
    public void insert_ulong(int v) { start(tk_ulong).write_ulong(v); }
    public void insert_longlong(long v) { start(tk_longlong).write_longlong(v); }
    public void insert_ulonglong(long v) { start(tk_ulonglong).write_ulonglong(v); }
    public void insert_float(float v) { start(tk_float).write_float(v); }
    public void insert_double(double v) { start(tk_double).write_double(v); }
    public void insert_boolean(boolean v) { start(tk_boolean).write_boolean(v); }
    public void insert_char(char v) { start(tk_char).write_char(v); }
    public void insert_wchar(char v) { start(tk_wchar).write_wchar(v); }
    public void insert_octet(byte v) { start(tk_octet).write_octet(v); }
    public void insert_any(Any v) { start(tk_any).write_any(v); }
    public void insert_TypeCode(TypeCode v) { start(tk_TypeCode).write_TypeCode(v); }
    public void insert_string(String v) { start(tk_string).write_string(v); }
    public void insert_wstring(String v) { start(tk_wstring).write_wstring(v); }

    public void insert_fixed(BigDecimal v)
    {
        // A negative scale is raised to 0, so 1.2E+3 becomes 1200 and gives fixed<4,0>, while
        // 12.30 gives fixed<4,2>.
        v = v.setScale(Math.max(v.scale(), 0));
        insert_fixed(v, new TypeCodeImpl(orb, _tk_fixed, (short)v.precision(), (short)v.scale()));
    }

    public void insert_fixed(BigDecimal v, TypeCode tc)
    {
        try {
            start(tc).write_fixed(v, tc.fixed_digits(), tc.fixed_scale());
        } catch (BadKind e) {
            throw new BAD_PARAM(e.toString(), 1229124117, CompletionStatus.COMPLETED_NO);
        }
    }

    public void insert_Object(org.omg.CORBA.Object v)
    {
        insert_Object(v, new TypeCodeImpl(orb, _tk_objref, "IDL:omg.org/CORBA/Object:1.0", "Object"));
    }

    public void insert_Object(org.omg.CORBA.Object v, TypeCode tc)
    {
        // A nil reference is stored as CDR; any other reference then replaces it through insert,
        // which keeps the reference itself.
        start(tc).write_Object(null);
        if (v != null)
            insert(v, tc);
    }

    /**
     * The Streamable's own TypeCode becomes the type, and the Streamable is written out only when
     * a stream is needed.
     */
    public void insert_Streamable(Streamable s) { insert(s, s._type()); }

    private void insert(java.lang.Object v, TypeCode tc)
    {
        type(tc);
        object = v;
    }

    public void insert_Value(java.io.Serializable v) { extract_Value(); }  // raises NO_IMPLEMENT
    public void insert_Value(java.io.Serializable v, TypeCode tc) { extract_Value(); }
    public java.io.Serializable extract_Value() { throw new NO_IMPLEMENT("valuetypes are not marshalled", 1229125922, CompletionStatus.COMPLETED_NO); }

    public short extract_short() { return get(tk_short).read_short(); }
    public short extract_ushort() { return get(tk_ushort).read_ushort(); }
    public int extract_long() { return get(tk_long).read_long(); }
    public int extract_ulong() { return get(tk_ulong).read_ulong(); }
    public long extract_longlong() { return get(tk_longlong).read_longlong(); }
    public long extract_ulonglong() { return get(tk_ulonglong).read_ulonglong(); }
    public float extract_float() { return get(tk_float).read_float(); }
    public double extract_double() { return get(tk_double).read_double(); }
    public boolean extract_boolean() { return get(tk_boolean).read_boolean(); }
    public char extract_char() { return get(tk_char).read_char(); }
    public char extract_wchar() { return get(tk_wchar).read_wchar(); }
    public byte extract_octet() { return get(tk_octet).read_octet(); }
    public Any extract_any() { return get(tk_any).read_any(); }
    public TypeCode extract_TypeCode() { return get(tk_TypeCode).read_TypeCode(); }
    public String extract_string() { return get(tk_string).read_string(); }
    public String extract_wstring() { return get(tk_wstring).read_wstring(); }

    public BigDecimal extract_fixed()
    {
        try {
            // The digits come back unscaled, so the point moves left by the type's scale: digits
            // 12345 with scale 2 give 123.45.
            return get(tk_fixed).read_fixed().movePointLeft(TypeCodeImpl.unalias(type).fixed_scale());
        } catch (BadKind e) {
            throw new BAD_OPERATION(e.toString(), 1229125894, CompletionStatus.COMPLETED_NO);
        }
    }

    public org.omg.CORBA.Object extract_Object()
    {
        // A held reference is returned as it is; a nil one, or one filled by read_value, is read
        // from the CDR.
        return object instanceof org.omg.CORBA.Object obj ? obj : get(tk_objref).read_Object();
    }

    public Streamable extract_Streamable()
    {
        // Only insert_Streamable keeps a Streamable; a value read from a stream is CDR, even if
        // its type matches, so it fails here.
        if (!(object instanceof Streamable s))
            throw new BAD_INV_ORDER("the Any holds no Streamable", 1229125895, CompletionStatus.COMPLETED_NO);
        return s;
    }
}

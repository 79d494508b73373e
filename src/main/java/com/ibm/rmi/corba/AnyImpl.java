package com.ibm.rmi.corba;

import java.math.BigDecimal;

import com.ibm.rmi.iiop.CDRInputStream;
import com.ibm.rmi.iiop.CDROutputStream;

import org.omg.CORBA.*;
import org.omg.CORBA.TypeCodePackage.BadKind;
import org.omg.CORBA.portable.*;

/**
 * An Any. Its value is kept as CDR (UTF-8 strings, UTF-16 wstrings), or as the Streamable or
 * object reference that was inserted. Values are copied between streams by walking their
 * TypeCode; two values are equal when they copy to the same bytes.
 */
public class AnyImpl extends Any
{
    private final ORB orb;
    private TypeCode type = TypeCodeImpl.get_primitive_tc(TCKind.tk_null);
    private CDROutputStream value;
    private java.lang.Object object;

    public AnyImpl(ORB orb) { this.orb = orb; }

    private static CDROutputStream stream(ORB orb)
    {
        CDROutputStream out = new CDROutputStream(orb);
        out.setCodeSets(0x05010001, 0x00010109);
        return out;
    }

    private static byte[] canonical(TypeCode tc, InputStream in)
    {
        CDROutputStream out = stream(null);
        copy(tc, in, out);
        return out.toByteArray();
    }

    private CDROutputStream start(TypeCode tc)
    {
        type(tc);
        return value = stream(orb);
    }

    private CDROutputStream start(int kind) { return start(TypeCodeImpl.get_primitive_tc(TCKind.from_int(kind))); }

    private boolean holds(int kind) { return TypeCodeImpl.unalias(type).kind().value() == kind && (value != null || object != null); }

    private InputStream get(int kind)
    {
        if (!holds(kind))
            throw new BAD_OPERATION("the Any holds no value of kind " + kind, 1229125894, CompletionStatus.COMPLETED_NO);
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
        if (out == null)
            write_value(out = stream(orb));
        return out.create_input_stream();
    }

    public void read_value(InputStream in, TypeCode tc) { copy(tc, in, start(tc)); }

    public void write_value(OutputStream out)
    {
        if (object instanceof Streamable)
            ((Streamable)object)._write(out);
        else if (object != null)
            out.write_Object((org.omg.CORBA.Object)object);
        else if (value != null)
            copy(type, value.create_input_stream(), out);
    }

    public boolean equal(Any a)
    {
        return type.equal(a.type()) && java.util.Arrays.equals(canonical(type, create_input_stream()), canonical(type, a.create_input_stream()));
    }

    static void copy(TypeCode tc, InputStream in, OutputStream out)
    {
        try {
            int k = tc.kind().value(), n = k == TCKind._tk_array ? tc.length() : 0;
            switch (k) {
            case TCKind._tk_null: case TCKind._tk_void: return;
            case TCKind._tk_short: case TCKind._tk_ushort: out.write_short(in.read_short()); return;
            case TCKind._tk_long: case TCKind._tk_ulong: case TCKind._tk_enum: out.write_long(in.read_long()); return;
            case TCKind._tk_longlong: case TCKind._tk_ulonglong: out.write_longlong(in.read_longlong()); return;
            case TCKind._tk_float: out.write_float(in.read_float()); return;
            case TCKind._tk_double: out.write_double(in.read_double()); return;
            case TCKind._tk_boolean: out.write_boolean(in.read_boolean()); return;
            case TCKind._tk_char: out.write_char(in.read_char()); return;
            case TCKind._tk_wchar: out.write_wchar(in.read_wchar()); return;
            case TCKind._tk_octet: out.write_octet(in.read_octet()); return;
            case TCKind._tk_any: out.write_any(in.read_any()); return;
            case TCKind._tk_TypeCode: out.write_TypeCode(in.read_TypeCode()); return;
            case TCKind._tk_objref: new com.ibm.rmi.IOR(in).write(out); return;
            case TCKind._tk_string: out.write_string(in.read_string()); return;
            case TCKind._tk_wstring: out.write_wstring(in.read_wstring()); return;
            case TCKind._tk_alias: copy(tc.content_type(), in, out); return;
            case TCKind._tk_fixed:
                BigDecimal v = in instanceof CDRInputStream ? ((CDRInputStream)in).read_fixed(tc.fixed_digits(), tc.fixed_scale()) : in.read_fixed();
                if (out instanceof CDROutputStream)
                    ((CDROutputStream)out).write_fixed(v, tc.fixed_digits(), tc.fixed_scale());
                else
                    out.write_fixed(v);
                return;
            case TCKind._tk_except:
                out.write_string(in.read_string());
            case TCKind._tk_struct:
                for (int i = 0; i < tc.member_count(); i++)
                    copy(tc.member_type(i), in, out);
                return;
            case TCKind._tk_union:
                byte[] d = canonical(tc.discriminator_type(), in);
                copy(tc.discriminator_type(), new CDRInputStream(null, d, 0, false), out);
                int m = tc.default_index();
                for (int i = 0; i < tc.member_count(); i++)
                    if (i != tc.default_index() && java.util.Arrays.equals(d, canonical(tc.discriminator_type(), tc.member_label(i).create_input_stream())))
                        m = i;
                if (m >= 0)
                    copy(tc.member_type(m), in, out);
                return;
            case TCKind._tk_sequence:
                out.write_ulong(n = in.read_ulong());
            case TCKind._tk_array:
                for (int i = 0; i < n; i++)
                    copy(tc.content_type(), in, out);
                return;
            default:
                throw new NO_IMPLEMENT("values of kind " + k + " are not copied", 1229125922, CompletionStatus.COMPLETED_NO);
            }
        } catch (UserException e) {
            throw new BAD_TYPECODE(e.toString(), 1330446337, CompletionStatus.COMPLETED_NO);
        }
    }

    public void insert_short(short v) { start(TCKind._tk_short).write_short(v); }
    public void insert_ushort(short v) { start(TCKind._tk_ushort).write_ushort(v); }
    public void insert_long(int v) { start(TCKind._tk_long).write_long(v); }
    public void insert_ulong(int v) { start(TCKind._tk_ulong).write_ulong(v); }
    public void insert_longlong(long v) { start(TCKind._tk_longlong).write_longlong(v); }
    public void insert_ulonglong(long v) { start(TCKind._tk_ulonglong).write_ulonglong(v); }
    public void insert_float(float v) { start(TCKind._tk_float).write_float(v); }
    public void insert_double(double v) { start(TCKind._tk_double).write_double(v); }
    public void insert_boolean(boolean v) { start(TCKind._tk_boolean).write_boolean(v); }
    public void insert_char(char v) { start(TCKind._tk_char).write_char(v); }
    public void insert_wchar(char v) { start(TCKind._tk_wchar).write_wchar(v); }
    public void insert_octet(byte v) { start(TCKind._tk_octet).write_octet(v); }
    public void insert_any(Any v) { start(TCKind._tk_any).write_any(v); }
    public void insert_TypeCode(TypeCode v) { start(TCKind._tk_TypeCode).write_TypeCode(v); }
    public void insert_string(String v) { start(TCKind._tk_string).write_string(v); }
    public void insert_wstring(String v) { start(TCKind._tk_wstring).write_wstring(v); }

    public void insert_fixed(BigDecimal v)
    {
        v = v.setScale(Math.max(v.scale(), 0));
        insert_fixed(v, new TypeCodeImpl(orb, TCKind._tk_fixed, (short)v.precision(), (short)v.scale()));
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
        insert_Object(v, new TypeCodeImpl(orb, TCKind._tk_objref, "IDL:omg.org/CORBA/Object:1.0", "Object"));
    }

    public void insert_Object(org.omg.CORBA.Object v, TypeCode tc)
    {
        start(tc).write_Object(null);
        if (v != null)
            insert(v, tc);
    }

    public void insert_Streamable(Streamable s) { insert(s, s._type()); }

    private void insert(java.lang.Object v, TypeCode tc)
    {
        type(tc);
        object = v;
    }

    public void insert_Value(java.io.Serializable v) { throw new NO_IMPLEMENT("valuetypes are not marshalled", 1229125922, CompletionStatus.COMPLETED_NO); }
    public void insert_Value(java.io.Serializable v, TypeCode tc) { insert_Value(v); }
    public java.io.Serializable extract_Value() { throw new NO_IMPLEMENT("valuetypes are not marshalled", 1229125922, CompletionStatus.COMPLETED_NO); }

    public short extract_short() { return get(TCKind._tk_short).read_short(); }
    public short extract_ushort() { return get(TCKind._tk_ushort).read_ushort(); }
    public int extract_long() { return get(TCKind._tk_long).read_long(); }
    public int extract_ulong() { return get(TCKind._tk_ulong).read_ulong(); }
    public long extract_longlong() { return get(TCKind._tk_longlong).read_longlong(); }
    public long extract_ulonglong() { return get(TCKind._tk_ulonglong).read_ulonglong(); }
    public float extract_float() { return get(TCKind._tk_float).read_float(); }
    public double extract_double() { return get(TCKind._tk_double).read_double(); }
    public boolean extract_boolean() { return get(TCKind._tk_boolean).read_boolean(); }
    public char extract_char() { return get(TCKind._tk_char).read_char(); }
    public char extract_wchar() { return get(TCKind._tk_wchar).read_wchar(); }
    public byte extract_octet() { return get(TCKind._tk_octet).read_octet(); }
    public Any extract_any() { return get(TCKind._tk_any).read_any(); }
    public TypeCode extract_TypeCode() { return get(TCKind._tk_TypeCode).read_TypeCode(); }
    public String extract_string() { return get(TCKind._tk_string).read_string(); }
    public String extract_wstring() { return get(TCKind._tk_wstring).read_wstring(); }

    public BigDecimal extract_fixed()
    {
        try {
            TypeCode t = TypeCodeImpl.unalias(type);
            return ((CDRInputStream)get(TCKind._tk_fixed)).read_fixed(t.fixed_digits(), t.fixed_scale());
        } catch (BadKind e) {
            throw new BAD_OPERATION(e.toString(), 1229125894, CompletionStatus.COMPLETED_NO);
        }
    }

    public org.omg.CORBA.Object extract_Object()
    {
        if (object instanceof org.omg.CORBA.Object && holds(TCKind._tk_objref))
            return (org.omg.CORBA.Object)object;
        return get(TCKind._tk_objref).read_Object();
    }

    public Streamable extract_Streamable()
    {
        if (!(object instanceof Streamable))
            throw new BAD_INV_ORDER("the Any holds no Streamable", 1229125895, CompletionStatus.COMPLETED_NO);
        return (Streamable)object;
    }
}

package com.ibm.rmi.corba.DynamicAny;

import static org.omg.CORBA.TCKind.*;

import java.util.Arrays;
import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_TYPECODE;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.TypeCodePackage.*;
import org.omg.CORBA.portable.*;
import org.omg.DynamicAny.*;
import org.omg.DynamicAny.DynAnyFactoryPackage.InconsistentTypeCode;
import org.omg.DynamicAny.DynAnyPackage.*;

/**
 * A DynAny of any kind that has one here: a basic value is held in an Any, an enum as its
 * ordinal, a struct, exception, sequence or array as component DynAnys with a current position.
 * Values go in and out as CDR through the Any API.
 */
public class DynAnyImpl extends LocalObject implements DynEnum, DynStruct, DynSequence, DynArray {

    private ORB orb;
    private TypeCode tc, rt, et;        // the type, without aliases, the element type
    private int kind, len, pos = -1, e; // rt's kind, bound or length, position, enum value
    private Any val;                    // a basic value
    private String id;
    private String[] names;             // members of a struct, exception or enum
    private DynAnyImpl[] comps;         // components of a constructed value, else null

    /** t without aliases; InconsistentTypeCode for a kind that has no DynAny here. */
    private static TypeCode strip(TypeCode t) throws BadKind, InconsistentTypeCode {
        while (t.kind().value() == _tk_alias) t = t.content_type();
        // null ... TypeCode, objref, struct, enum, string, sequence, array, except, (u)longlong, wchar, wstring
        if ((0xDDEDFFFL >> t.kind().value() & 1) == 0) throw new InconsistentTypeCode();
        return t;
    }

    /** A DynAny of type tc holding the value of a, or the default value when a is null. */
    static DynAnyImpl make(ORB orb, TypeCode tc, Any a) throws InconsistentTypeCode {
        try {
            TypeCode t = strip(tc);
            int k = t.kind().value();
            DynAnyImpl d = new DynAnyImpl();
            d.orb = orb;
            d.tc = tc;
            d.rt = t;
            d.kind = k;
            if (k == _tk_struct || k == _tk_except || k == _tk_enum) {
                d.id = t.id();
                d.names = new String[t.member_count()];
                if (k != _tk_enum) d.comps = new DynAnyImpl[d.names.length];
                for (int i = 0; i < d.names.length; i++) {
                    d.names[i] = t.member_name(i);
                    if (k != _tk_enum) d.comps[i] = make(orb, t.member_type(i), null);
                }
            } else if (k == _tk_sequence || k == _tk_array) {
                d.et = t.content_type();
                strip(d.et);
                d.len = t.length();
                d.comps = new DynAnyImpl[0];
                d.resize(k == _tk_array ? d.len : 0);
            } else {
                d.val = orb.create_any();
                OutputStream o = d.val.create_output_stream();
                if (k == _tk_string) o.write_string("");
                else if (k == _tk_wstring) o.write_wstring("");
                else if (k == _tk_objref) o.write_Object(null);
                else o.write_octet_array(new byte[16], 0, 16); // zeros: 0, false, a null TypeCode or any
                d.val.read_value(o.create_input_stream(), t);
            }
            if (a != null) d.read(a.create_input_stream());
            d.rewind();
            return d;
        } catch (BadKind | Bounds x) {
            throw new BAD_TYPECODE(x.toString());
        }
    }

    private DynAnyImpl fresh(TypeCode t, Any a) {
        try {
            return make(orb, t, a);
        } catch (InconsistentTypeCode x) {
            throw new BAD_TYPECODE(x.toString());
        }
    }

    private void resize(int n) {
        DynAnyImpl[] c = Arrays.copyOf(comps, n);
        for (int i = comps.length; i < n; i++) c[i] = fresh(et, null);
        pos = pos >= n ? -1 : pos < 0 && n > comps.length ? comps.length : pos;
        comps = c;
    }

    private void read(InputStream in) {
        if (kind == _tk_except) in.read_string();
        if (kind == _tk_sequence) resize(in.read_ulong());
        if (kind == _tk_enum) e = in.read_ulong();
        else if (val != null) val.read_value(in, rt);
        else for (DynAnyImpl c : comps) c.read(in);
        rewind();
    }

    private void write(OutputStream out) {
        if (kind == _tk_except) out.write_string(id);
        if (kind == _tk_sequence) out.write_ulong(comps.length);
        if (kind == _tk_enum) out.write_ulong(e);
        else if (val != null) val.write_value(out);
        else for (DynAnyImpl c : comps) c.write(out);
    }

    /** The value that insert_* and get_* of kind k work on: this one's or the current component's. */
    private Any at(int k) throws TypeMismatch, InvalidValue {
        if (comps != null && pos < 0) throw new InvalidValue();
        DynAnyImpl d = comps != null ? comps[pos] : this;
        if (d.kind != k) throw new TypeMismatch();
        return d.val;
    }

    private void set(NameValuePair[] m) throws TypeMismatch, InvalidValue {
        if (kind == _tk_sequence) set_length(m.length);
        else if (m.length != comps.length) throw new InvalidValue();
        for (int i = 0; i < m.length; i++) {
            if (m[i].id.length() > 0 && !m[i].id.equals(names[i])) throw new TypeMismatch();
            comps[i].from_any(m[i].value);
        }
        rewind();
    }

    public TypeCode type() { return tc; }

    public void assign(DynAny d) throws TypeMismatch {
        if (!tc.equivalent(d.type())) throw new TypeMismatch();
        read(d.to_any().create_input_stream());
    }

    public void from_any(Any a) throws TypeMismatch, InvalidValue {
        if (!tc.equivalent(a.type())) throw new TypeMismatch();
        read(a.create_input_stream());
    }

    public Any to_any() {
        Any a = orb.create_any();
        OutputStream out = a.create_output_stream();
        write(out);
        a.read_value(out.create_input_stream(), tc);
        return a;
    }

    public boolean equal(DynAny d) { return tc.equivalent(d.type()) && to_any().equal(d.to_any()); }
    public void destroy() { }
    public DynAny copy() { return fresh(tc, to_any()); }

    public boolean seek(int i) {
        pos = comps != null && i >= 0 && i < comps.length ? i : -1;
        return pos >= 0;
    }

    public void rewind() { seek(0); }
    public boolean next() { return seek(pos + 1); }
    public int component_count() { return comps == null ? 0 : comps.length; }

    public DynAny current_component() throws TypeMismatch {
        if (comps == null) throw new TypeMismatch();
        return pos < 0 ? null : comps[pos];
    }

    public void insert_boolean(boolean v) throws TypeMismatch, InvalidValue { at(_tk_boolean).insert_boolean(v); }
    public void insert_octet(byte v) throws TypeMismatch, InvalidValue { at(_tk_octet).insert_octet(v); }
    public void insert_char(char v) throws TypeMismatch, InvalidValue { at(_tk_char).insert_char(v); }
    public void insert_short(short v) throws TypeMismatch, InvalidValue { at(_tk_short).insert_short(v); }
    public void insert_ushort(short v) throws TypeMismatch, InvalidValue { at(_tk_ushort).insert_ushort(v); }
    public void insert_long(int v) throws TypeMismatch, InvalidValue { at(_tk_long).insert_long(v); }
    public void insert_ulong(int v) throws TypeMismatch, InvalidValue { at(_tk_ulong).insert_ulong(v); }
    public void insert_float(float v) throws TypeMismatch, InvalidValue { at(_tk_float).insert_float(v); }
    public void insert_double(double v) throws TypeMismatch, InvalidValue { at(_tk_double).insert_double(v); }
    public void insert_string(String v) throws TypeMismatch, InvalidValue { at(_tk_string).insert_string(v); }
    public void insert_reference(org.omg.CORBA.Object v) throws TypeMismatch, InvalidValue { at(_tk_objref).insert_Object(v); }
    public void insert_typecode(TypeCode v) throws TypeMismatch, InvalidValue { at(_tk_TypeCode).insert_TypeCode(v); }
    public void insert_longlong(long v) throws TypeMismatch, InvalidValue { at(_tk_longlong).insert_longlong(v); }
    public void insert_ulonglong(long v) throws TypeMismatch, InvalidValue { at(_tk_ulonglong).insert_ulonglong(v); }
    public void insert_wchar(char v) throws TypeMismatch, InvalidValue { at(_tk_wchar).insert_wchar(v); }
    public void insert_wstring(String v) throws TypeMismatch, InvalidValue { at(_tk_wstring).insert_wstring(v); }
    public void insert_any(Any v) throws TypeMismatch, InvalidValue { at(_tk_any).insert_any(v); }
    public void insert_dyn_any(DynAny v) throws TypeMismatch, InvalidValue { insert_any(v.to_any()); }
    public void insert_val(java.io.Serializable v) throws TypeMismatch { throw new TypeMismatch(); }

    public boolean get_boolean() throws TypeMismatch, InvalidValue { return at(_tk_boolean).extract_boolean(); }
    public byte get_octet() throws TypeMismatch, InvalidValue { return at(_tk_octet).extract_octet(); }
    public char get_char() throws TypeMismatch, InvalidValue { return at(_tk_char).extract_char(); }
    public short get_short() throws TypeMismatch, InvalidValue { return at(_tk_short).extract_short(); }
    public short get_ushort() throws TypeMismatch, InvalidValue { return at(_tk_ushort).extract_ushort(); }
    public int get_long() throws TypeMismatch, InvalidValue { return at(_tk_long).extract_long(); }
    public int get_ulong() throws TypeMismatch, InvalidValue { return at(_tk_ulong).extract_ulong(); }
    public float get_float() throws TypeMismatch, InvalidValue { return at(_tk_float).extract_float(); }
    public double get_double() throws TypeMismatch, InvalidValue { return at(_tk_double).extract_double(); }
    public String get_string() throws TypeMismatch, InvalidValue { return at(_tk_string).extract_string(); }
    public org.omg.CORBA.Object get_reference() throws TypeMismatch, InvalidValue { return at(_tk_objref).extract_Object(); }
    public TypeCode get_typecode() throws TypeMismatch, InvalidValue { return at(_tk_TypeCode).extract_TypeCode(); }
    public long get_longlong() throws TypeMismatch, InvalidValue { return at(_tk_longlong).extract_longlong(); }
    public long get_ulonglong() throws TypeMismatch, InvalidValue { return at(_tk_ulonglong).extract_ulonglong(); }
    public char get_wchar() throws TypeMismatch, InvalidValue { return at(_tk_wchar).extract_wchar(); }
    public String get_wstring() throws TypeMismatch, InvalidValue { return at(_tk_wstring).extract_wstring(); }
    public Any get_any() throws TypeMismatch, InvalidValue { return at(_tk_any).extract_any(); }
    public java.io.Serializable get_val() throws TypeMismatch { throw new TypeMismatch(); }


    public DynAny get_dyn_any() throws TypeMismatch, InvalidValue { return fresh(get_any().type(), get_any()); }

    // DynEnum
    public String get_as_string() { return names[e]; }
    public void set_as_string(String s) throws InvalidValue { set_as_ulong(Arrays.asList(names).indexOf(s)); }
    public int get_as_ulong() { return e; }

    public void set_as_ulong(int v) throws InvalidValue {
        if (v < 0 || v >= names.length) throw new InvalidValue();
        e = v;
    }

    // DynStruct
    public String current_member_name() throws InvalidValue {
        if (pos < 0) throw new InvalidValue();
        return names[pos];
    }

    public TCKind current_member_kind() throws InvalidValue {
        if (pos < 0) throw new InvalidValue();
        return comps[pos].tc.kind();
    }

    public NameValuePair[] get_members() {
        NameValuePair[] m = new NameValuePair[comps.length];
        for (int i = 0; i < m.length; i++) m[i] = new NameValuePair(names[i], comps[i].to_any());
        return m;
    }

    public NameDynAnyPair[] get_members_as_dyn_any() {
        NameDynAnyPair[] m = new NameDynAnyPair[comps.length];
        for (int i = 0; i < m.length; i++) m[i] = new NameDynAnyPair(names[i], comps[i]);
        return m;
    }

    public void set_members(NameValuePair[] m) throws TypeMismatch, InvalidValue { set(m); }

    public void set_members_as_dyn_any(NameDynAnyPair[] m) throws TypeMismatch, InvalidValue {
        NameValuePair[] p = new NameValuePair[m.length];
        for (int i = 0; i < m.length; i++) p[i] = new NameValuePair(m[i].id, m[i].value.to_any());
        set(p);
    }

    // DynSequence and DynArray
    public int get_length() { return comps.length; }

    public void set_length(int n) throws InvalidValue {
        if (len > 0 && n > len) throw new InvalidValue();
        resize(n);
    }

    public Any[] get_elements() {
        Any[] a = new Any[comps.length];
        for (int i = 0; i < a.length; i++) a[i] = comps[i].to_any();
        return a;
    }

    public DynAny[] get_elements_as_dyn_any() { return comps.clone(); }

    public void set_elements(Any[] a) throws TypeMismatch, InvalidValue {
        NameValuePair[] p = new NameValuePair[a.length];
        for (int i = 0; i < a.length; i++) p[i] = new NameValuePair("", a[i]);
        set(p);
    }

    public void set_elements_as_dyn_any(DynAny[] d) throws TypeMismatch, InvalidValue {
        NameValuePair[] p = new NameValuePair[d.length];
        for (int i = 0; i < d.length; i++) p[i] = new NameValuePair("", d[i].to_any());
        set(p);
    }
}

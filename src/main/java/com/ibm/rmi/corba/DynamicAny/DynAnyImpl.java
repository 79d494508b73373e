/*
 * Implements the enum, struct, sequence, array, union and fixed DynAny interfaces in one class,
 * chosen by the kind of the unaliased type. The constructor builds the type's default value and
 * then reads a given Any's CDR. Values move only as CDR: read and write walk the marshalled
 * layout, to_any and from_any wrap that CDR in an Any, and copy and equal go through to_any. Basic
 * get_* and insert_* calls go through at(), seek, next and rewind move pos, and a union rebuilds
 * its member through select whenever its discriminator changes.
 */
package com.ibm.rmi.corba.DynamicAny;

import static org.omg.CORBA.TCKind.*;

import com.ibm.rmi.iiop.CDRInputStream;
import java.math.*;
import java.util.Arrays;
import java.util.stream.IntStream;
import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_TYPECODE;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.UserException;
import org.omg.CORBA.TypeCodePackage.*;
import org.omg.CORBA.portable.*;
import org.omg.DynamicAny.*;
import org.omg.DynamicAny.DynAnyFactoryPackage.InconsistentTypeCode;
import org.omg.DynamicAny.DynAnyPackage.*;

/**
 * A DynAny of any kind that has one here: a basic value is held in an Any, an enum as its
 * ordinal, a struct, exception, sequence, array or union as component DynAnys with a current
 * position. Values go in and out as CDR through the Any API.
 */
public class DynAnyImpl extends LocalObject implements DynEnum, DynStruct, DynSequence, DynArray, DynUnion, DynFixed {

    private ORB orb;
    private TypeCode tc, rt, et;        // the type, without aliases, the element type
    private int kind, len, pos = -1, e; // rt's kind, bound, length, digits or default member, position,
                                        // enum value or active member (-1: none)
    private Any val;                    // a basic value
    private String id;
    private String[] names;             // members of a struct, exception, enum or union
    private DynAnyImpl[] comps;         // components of a constructed value, else null

    /** t without aliases; InconsistentTypeCode for a kind that has no DynAny here. */
    private static TypeCode strip(TypeCode t) throws BadKind, InconsistentTypeCode {
        while (t.kind().value() == _tk_alias) t = t.content_type();
        // null ... TypeCode, objref, struct, union, enum, string, sequence, array, except, (u)longlong, wchar, wstring, fixed
        if ((0x1DDFDFFFL >> t.kind().value() & 1) == 0) throw new InconsistentTypeCode();
        return t;
    }

    /** A DynAny of type tc holding the value of a, or the default value when a is null. */
    DynAnyImpl(ORB orb, TypeCode tc, Any a) throws InconsistentTypeCode {
        this.orb = orb;
        this.tc = tc;
        try {
            rt = strip(tc);
            kind = rt.kind().value();
            // Struct and exception members start as default component DynAnys; an enum keeps only
            // its names, and its value e starts at 0.
            if (kind == _tk_struct || kind == _tk_except || kind == _tk_enum) {
                id = rt.id();
                names = new String[rt.member_count()];
                if (kind != _tk_enum) comps = new DynAnyImpl[names.length];
                for (int i = 0; i < names.length; i++) {
                    names[i] = rt.member_name(i);
                    if (kind != _tk_enum) comps[i] = new DynAnyImpl(orb, rt.member_type(i), null);
                }
            } else if (kind == _tk_sequence || kind == _tk_array) {
                et = rt.content_type();
                // The element type is stripped only so that a bad element kind fails here with
                // InconsistentTypeCode; the result is not kept.
                strip(et);
                len = rt.length();
                comps = new DynAnyImpl[0];
                // len is the bound of a sequence (0 means unbounded) or the length of an array; an
                // array starts with len default elements, and a sequence starts empty.
                resize(kind == _tk_array ? len : 0);
            } else if (kind == _tk_union) {
                len = rt.default_index();
                e = -1;
                names = new String[rt.member_count()];
                for (int i = 0; i < names.length; i++) names[i] = rt.member_name(i);
                // The discriminator starts at the first member's label unless member 0 is the
                // default, whose label is not a discriminator value; in that case it takes its
                // type's default. e is -1 first, so select always builds the member.
                comps = new DynAnyImpl[] { fresh(rt.discriminator_type(), len == 0 ? null : rt.member_label(0)) };
                select();
            } else {
                val = orb.create_any();
                OutputStream o = val.create_output_stream();
                if (kind == _tk_string) o.write_string("");
                else if (kind == _tk_wstring) o.write_wstring("");
                else if (kind == _tk_objref) o.write_Object(null);
                else if (kind == _tk_wchar) o.write_wchar('\0');
                else if (kind == _tk_fixed) {
                    len = rt.fixed_digits();
                    o.write_fixed(BigDecimal.ZERO);
                }
                else o.write_octet_array(new byte[16], 0, 16); // zeros: 0, false, a null TypeCode or any
                // The default bytes are read back through the Any, so it holds a value typed by
                // rt.
                val.read_value(o.create_input_stream(), rt);
            }
        } catch (BadKind | Bounds x) {
            throw new BAD_TYPECODE(x.toString());
        }
        // A given value overwrites the defaults; rewind then puts pos on the first component, or
        // on -1 when there is none.
        if (a != null) read(a.create_input_stream());
        rewind();
    }

    private DynAnyImpl fresh(TypeCode t, Any a) {
        try {
            return new DynAnyImpl(orb, t, a);
        } catch (InconsistentTypeCode x) {
            throw new BAD_TYPECODE(x.toString());
        }
    }

    private void resize(int n) {
        DynAnyImpl[] c = Arrays.copyOf(comps, n);
        for (int i = comps.length; i < n; i++) c[i] = fresh(et, null);
        // Example: growing an empty sequence to 3 moves pos from -1 to 0, the first new element;
        // shrinking from 5 with pos 4 to 2 sets pos to -1; in all other cases pos stays.
        pos = pos >= n ? -1 : pos < 0 && n > comps.length ? comps.length : pos;
        comps = c;
    }

    private void read(InputStream in) {
        if (kind == _tk_except) in.read_string();
        // The except and sequence headers come first and then the body, in the same order that
        // write uses.
        if (kind == _tk_sequence) resize(in.read_ulong());
        if (kind == _tk_enum) e = in.read_ulong();
        else if (val != null) val.read_value(in, rt);
        else for (int i = 0; i < comps.length; i++) {
            comps[i].read(in);
            // After the discriminator is read, select may replace comps, and the loop bound is
            // read again on each pass, so the new member's value is read next.
            if (kind == _tk_union && i == 0) select();
        }
        rewind();
    }

    private void write(OutputStream out) {
        if (kind == _tk_except) out.write_string(id);
        // The sequence length is written from comps, not from len, which holds the bound.
        if (kind == _tk_sequence) out.write_ulong(comps.length);
        if (kind == _tk_enum) out.write_ulong(e);
        else if (val != null) val.write_value(out);
        else for (DynAnyImpl c : comps) c.write(out);
    }

    /**
     * The value that insert_* and get_* of kind k work on: this one's or the current component's.
     * Its InvalidValue and TypeMismatch go unchecked: the DynAny operations declare them.
     */
    @SuppressWarnings("unchecked")
    private <X extends Exception> Any at(int k) throws X {
        // A constructed value with no current component gives InvalidValue. A current component
        // that is not of basic kind k, such as a nested struct, gives TypeMismatch, since every
        // caller passes a basic kind.
        if (comps != null && pos < 0) throw (X)new InvalidValue();
        // The Any returned is the component's own, so insert_* changes it in place: for struct
        // {long a; string b;}, insert_long(5) after rewind sets a, then next() and insert_string
        // set b.
        DynAnyImpl d = comps != null ? comps[pos] : this;
        if (d.kind != k) throw (X)new TypeMismatch();
        return d.val;
    }

    public TypeCode type() { return tc; }

    public void assign(DynAny d) throws TypeMismatch { from_any(d.to_any()); }

    public void from_any(Any a) throws TypeMismatch {
        // equivalent ignores aliases and names, so an Any of an aliased type with the same shape
        // is accepted.
        if (!tc.equivalent(a.type())) throw new TypeMismatch();
        read(a.create_input_stream());
    }

    public Any to_any() {
        Any a = orb.create_any();
        OutputStream out = a.create_output_stream();
        write(out);
        // Reading the written CDR back under tc gives the Any the original, aliased TypeCode.
        a.read_value(out.create_input_stream(), tc);
        return a;
    }

    public boolean equal(DynAny d) { return to_any().equal(d.to_any()); }
    public void destroy() { }
    /**
     * The copy is deep: the value round-trips through an Any into a new DynAnyImpl, so it shares
     * no components.
     */
    public DynAny copy() { return fresh(tc, to_any()); }

    public boolean seek(int i) {
        // A basic value has no components, so any seek on it gives -1 and false.
        pos = comps != null && i >= 0 && i < comps.length ? i : -1;
        return pos >= 0;
    }

    public void rewind() { seek(0); }
    public boolean next() { return seek(pos + 1); }
    public int component_count() { return comps == null ? 0 : comps.length; }

    public DynAny current_component() throws TypeMismatch {
        if (comps == null) throw new TypeMismatch();
        // With no current position the result is null rather than an exception.
        return pos < 0 ? null : comps[pos];
    }

    public void insert_boolean(boolean v) { at(_tk_boolean).insert_boolean(v); }
    public void insert_octet(byte v) { at(_tk_octet).insert_octet(v); }
    public void insert_char(char v) { at(_tk_char).insert_char(v); }
    public void insert_short(short v) { at(_tk_short).insert_short(v); }
    public void insert_ushort(short v) { at(_tk_ushort).insert_ushort(v); }
    public void insert_long(int v) { at(_tk_long).insert_long(v); }
    public void insert_ulong(int v) { at(_tk_ulong).insert_ulong(v); }
    public void insert_float(float v) { at(_tk_float).insert_float(v); }
    public void insert_double(double v) { at(_tk_double).insert_double(v); }
    public void insert_string(String v) { at(_tk_string).insert_string(v); }
    public void insert_reference(org.omg.CORBA.Object v) { at(_tk_objref).insert_Object(v); }
    public void insert_typecode(TypeCode v) { at(_tk_TypeCode).insert_TypeCode(v); }
    public void insert_longlong(long v) { at(_tk_longlong).insert_longlong(v); }
    public void insert_ulonglong(long v) { at(_tk_ulonglong).insert_ulonglong(v); }
    public void insert_wchar(char v) { at(_tk_wchar).insert_wchar(v); }
    public void insert_wstring(String v) { at(_tk_wstring).insert_wstring(v); }
    public void insert_any(Any v) { at(_tk_any).insert_any(v); }
    public void insert_dyn_any(DynAny v) { insert_any(v.to_any()); }
    public void insert_val(java.io.Serializable v) throws TypeMismatch { throw new TypeMismatch(); }

    public boolean get_boolean() { return at(_tk_boolean).extract_boolean(); }
    public byte get_octet() { return at(_tk_octet).extract_octet(); }
    public char get_char() { return at(_tk_char).extract_char(); }
    public short get_short() { return at(_tk_short).extract_short(); }
    public short get_ushort() { return at(_tk_ushort).extract_ushort(); }
    public int get_long() { return at(_tk_long).extract_long(); }
    public int get_ulong() { return at(_tk_ulong).extract_ulong(); }
    public float get_float() { return at(_tk_float).extract_float(); }
    public double get_double() { return at(_tk_double).extract_double(); }
    public String get_string() { return at(_tk_string).extract_string(); }
    public org.omg.CORBA.Object get_reference() { return at(_tk_objref).extract_Object(); }
    public TypeCode get_typecode() { return at(_tk_TypeCode).extract_TypeCode(); }
    public long get_longlong() { return at(_tk_longlong).extract_longlong(); }
    public long get_ulonglong() { return at(_tk_ulonglong).extract_ulonglong(); }
    public char get_wchar() { return at(_tk_wchar).extract_wchar(); }
    public String get_wstring() { return at(_tk_wstring).extract_wstring(); }
    public Any get_any() { return at(_tk_any).extract_any(); }
    public java.io.Serializable get_val() throws TypeMismatch { throw new TypeMismatch(); }

    public DynAny get_dyn_any() { return fresh(get_any().type(), get_any()); }

    // DynEnum
    public String get_as_string() { return names[e]; }
    /**
     * An unknown name gives index -1, which set_as_ulong rejects with InvalidValue.
     */
    public void set_as_string(String s) throws InvalidValue { set_as_ulong(Arrays.asList(names).indexOf(s)); }
    public int get_as_ulong() { return e; }

    public void set_as_ulong(int v) throws InvalidValue {
        if (v < 0 || v >= names.length) throw new InvalidValue();
        e = v;
    }

    // DynStruct
    public String current_member_name() throws InvalidValue { return names[position()]; }
    public TCKind current_member_kind() throws InvalidValue { return comps[position()].tc.kind(); }

    private int position() throws InvalidValue {
        if (pos < 0) throw new InvalidValue();
        return pos;
    }

    public NameValuePair[] get_members() {
        return IntStream.range(0, comps.length).mapToObj(i -> new NameValuePair(names[i], comps[i].to_any())).toArray(NameValuePair[]::new);
    }

    public NameDynAnyPair[] get_members_as_dyn_any() {
        return IntStream.range(0, comps.length).mapToObj(i -> new NameDynAnyPair(names[i], comps[i])).toArray(NameDynAnyPair[]::new);
    }

    public void set_members(NameValuePair[] m) throws TypeMismatch, InvalidValue {
        // A sequence takes the new length within its bound; other kinds need exactly one pair per
        // component.
        if (kind == _tk_sequence) set_length(m.length);
        else if (m.length != comps.length) throw new InvalidValue();
        for (int i = 0; i < m.length; i++) {
            // An empty name skips the check, which set_elements relies on; components before a
            // failing pair keep their new values.
            if (m[i].id.length() > 0 && !m[i].id.equals(names[i])) throw new TypeMismatch();
            comps[i].from_any(m[i].value);
        }
        rewind();
    }

    public void set_members_as_dyn_any(NameDynAnyPair[] m) throws TypeMismatch, InvalidValue {
        set_members(Arrays.stream(m).map(p -> new NameValuePair(p.id, p.value.to_any())).toArray(NameValuePair[]::new));
    }

    // DynSequence and DynArray
    public int get_length() { return comps.length; }

    public void set_length(int n) throws InvalidValue {
        // A len of 0 means unbounded: with bound 3, set_length(4) fails and set_length(2) drops
        // the tail.
        if (len > 0 && n > len) throw new InvalidValue();
        resize(n);
    }

    public Any[] get_elements() { return Arrays.stream(comps).map(DynAny::to_any).toArray(Any[]::new); }

    /**
     * The clone copies only the array, so the DynAnys returned are the live components.
     */
    public DynAny[] get_elements_as_dyn_any() { return comps.clone(); }

    public void set_elements(Any[] a) throws TypeMismatch, InvalidValue {
        set_members(Arrays.stream(a).map(v -> new NameValuePair("", v)).toArray(NameValuePair[]::new));
    }

    public void set_elements_as_dyn_any(DynAny[] d) throws TypeMismatch, InvalidValue {
        set_elements(Arrays.stream(d).map(DynAny::to_any).toArray(Any[]::new));
    }

    // DynUnion: comps holds the discriminator, then the active member

    /** Activates the selected member, with its default value when it changed. */
    private void select() {
        try {
            // member compares the discriminator's canonical CDR with each label, as AnyImpl.copy
            // does.
            int s = com.ibm.rmi.corba.AnyImpl.member(rt, comps[0].to_any().create_input_stream());
            // The member is rebuilt only when the selection changes, so a value set on it survives
            // a discriminator update that keeps the same member; otherwise the member restarts
            // from its default.
            if (s != e) comps = s < 0 ? new DynAnyImpl[] { comps[0] } : new DynAnyImpl[] { comps[0], fresh(rt.member_type(s), null) };
            e = s;
            // pos lands on the member when one is active, and on the discriminator otherwise.
            pos = comps.length - 1;
        } catch (UserException x) {
            throw new BAD_TYPECODE(x.toString());
        }
    }

    /**
     * Sets the discriminator to the first of 0, 1, ... that no label names, where the union has
     * a default member or not as toDefault says; else TypeMismatch.
     */
    private void unlabelled(boolean toDefault) throws TypeMismatch {
        DynAnyImpl u = (DynAnyImpl)copy(), d = u.comps[0];
        // The candidates are both booleans, every enum value, or member_count + 1 integers;
        // member_count counts one entry per label, so at least one of those integers has no label.
        int n = d.kind == _tk_boolean ? 2 : d.kind == _tk_enum ? d.names.length : names.length + 1;
        // The loop runs only when toDefault matches whether the union has a default member (len >=
        // 0), so a mismatch goes straight to TypeMismatch.
        for (int c = 0; c < n && toDefault == len >= 0; c++) {
            // Each candidate is fed as a buffer with c in its first byte and zeros after it, read
            // by the discriminator's own type.
            d.read(new CDRInputStream(null, new byte[] { (byte)c, 0, 0, 0, 0, 0, 0, 0 }, 0, true));
            u.select();
            // Example: a long discriminator, labels 0 and 1, and a default at index 2: candidates
            // 0 and 1 select members 0 and 1, while 2 selects the default and is assigned.
            if (u.e == len) {
                // The search works on a copy, so this union changes only when a fitting value is
                // found.
                assign(u);
                return;
            }
        }
        throw new TypeMismatch();
    }

    public DynAny get_discriminator() { return comps[0]; }

    public void set_discriminator(DynAny d) throws TypeMismatch {
        // from_any rejects a discriminator of a type that is not equivalent before select runs.
        comps[0].from_any(d.to_any());
        select();
    }

    public void set_to_default_member() throws TypeMismatch { unlabelled(true); }
    public void set_to_no_active_member() throws TypeMismatch { unlabelled(false); }
    public boolean has_no_active_member() { return comps.length < 2; }
    public TCKind discriminator_kind() { return comps[0].tc.kind(); }

    public DynAny member() throws InvalidValue {
        if (comps.length < 2) throw new InvalidValue();
        return comps[1];
    }

    public String member_name() throws InvalidValue {
        member();
        // e is the active member's index, as set by select.
        return names[e];
    }

    public TCKind member_kind() throws InvalidValue { return member().type().kind(); }

    // DynFixed: len is the number of digits
    public String get_value() { return val.extract_fixed().toPlainString(); }

    public boolean set_value(String s) throws TypeMismatch, InvalidValue {
        if (!s.trim().matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)[dD]?")) throw new TypeMismatch();
        // The value is truncated toward zero to the scale of the value now held.
        BigDecimal v = new BigDecimal(s.trim().replaceFirst("[dD]$", "")), w = v.setScale(val.extract_fixed().scale(), RoundingMode.DOWN);
        // Example for fixed<5,2>: "123.456" stores 123.45 and returns false because digits were
        // dropped; "1234.5" becomes 1234.50, which has 6 digits and fails.
        if (w.precision() > len) throw new InvalidValue();
        val.insert_fixed(w, rt);
        return v.scale() <= w.scale();
    }
}

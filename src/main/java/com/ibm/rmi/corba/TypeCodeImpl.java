package com.ibm.rmi.corba;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import com.ibm.rmi.iiop.CDRInputStream;
import com.ibm.rmi.iiop.CDROutputStream;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_TYPECODE;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.TypeCodePackage.BadKind;
import org.omg.CORBA.TypeCodePackage.Bounds;

/**
 * A TypeCode. Which operations a kind answers comes from the table P. A recursive TypeCode
 * (create_recursive_tc) stands for the struct, union or value of its id, found through the ORB's
 * getTypeCode, where each of those registers itself. Marshalling follows CDR, with an indirection
 * for a TypeCode that is still being written around it.
 */
public class TypeCodeImpl extends TypeCode
{
    private static final int ID = 1, MEM = 2, MTYPE = 4, UNION = 8, LEN = 16, CONTENT = 32, FIXED = 64, VALUE = 128;
    private static final int RECURSIVE = -2;
    // Parameters of each kind, by TCKind value.
    private static final int[] P = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, ID, ID | MEM | MTYPE,
        ID | MEM | MTYPE | UNION, ID | MEM, LEN, LEN | CONTENT, LEN | CONTENT, ID | CONTENT, ID | MEM | MTYPE,
        0, 0, 0, 0, LEN, FIXED, ID | MEM | MTYPE | VALUE, ID | CONTENT, ID, ID, ID };

    private ORB orb;
    private int kind;
    private String id = "", name = "";
    private String[] names;
    private TypeCode[] types;
    private Any[] labels;
    private short[] visibility;
    private TypeCode discriminator, content, base;
    private int defaultIndex = -1, length, recursiveOffset;
    private short digits, scale, modifier;

    public TypeCodeImpl(int kind) { this.kind = kind; }

    private TypeCodeImpl(ORB orb, int kind, String id, String name, int n)
    {
        this(kind);
        this.orb = orb;
        this.id = id == null ? "" : id;
        this.name = name == null ? "" : name;
        names = new String[n];
        types = new TypeCode[n];
    }

    /**
     * Registers a struct, union, value or exception with an id, and makes a recursive sequence
     * member (create_recursive_sequence_tc with offset 1) hold this TypeCode.
     */
    private void register()
    {
        if (orb != null && id.length() > 0)
            orb.setTypeCode(id, this);
        for (TypeCode t : types)
            if (t instanceof TypeCodeImpl && ((TypeCodeImpl)t).recursiveOffset == 1 && ((TypeCodeImpl)t).content == null)
                ((TypeCodeImpl)t).content = this;
    }

    public TypeCodeImpl(ORB orb, int kind, String id, String name, org.omg.CORBA.StructMember[] members)
    {
        this(orb, kind, id, name, members.length);
        for (int i = 0; i < members.length; i++) {
            names[i] = members[i].name;
            types[i] = members[i].type;
        }
        register();
    }

    public TypeCodeImpl(ORB orb, int kind, String id, String name, TypeCode discriminator, org.omg.CORBA.UnionMember[] members)
    {
        this(orb, kind, id, name, members.length);
        this.discriminator = discriminator;
        labels = new Any[members.length];
        for (int i = 0; i < members.length; i++) {
            names[i] = members[i].name;
            types[i] = members[i].type;
            labels[i] = members[i].label;
            if (labels[i].type().kind().value() == TCKind._tk_octet)
                defaultIndex = i;
        }
        register();
    }

    public TypeCodeImpl(ORB orb, int kind, String id, String name, String[] members)
    {
        this(orb, kind, id, name, 0);
        names = members.clone();
    }

    public TypeCodeImpl(ORB orb, int kind, String id, String name, TypeCode content)
    {
        this(orb, kind, id, name, 0);
        this.content = content;
    }

    public TypeCodeImpl(ORB orb, int kind, String id, String name)
    {
        this(orb, kind, id, name, 0);
    }

    public TypeCodeImpl(ORB orb, int kind, int bound)
    {
        this(orb, kind, null, null, 0);
        length = bound;
    }

    public TypeCodeImpl(ORB orb, int kind, int bound, TypeCode element)
    {
        this(orb, kind, bound);
        content = element;
    }

    /**
     * A sequence of the TypeCode offset levels up, which an enclosing struct or union of the next
     * level fills in.
     */
    public TypeCodeImpl(ORB orb, int kind, int bound, int offset)
    {
        this(orb, kind, bound);
        recursiveOffset = offset;
    }

    public TypeCodeImpl(ORB orb, int kind, short digits, short scale)
    {
        this(orb, kind, null, null, 0);
        this.digits = digits;
        this.scale = scale;
    }

    public TypeCodeImpl(ORB orb, int kind, String id, String name, short modifier, TypeCode base, org.omg.CORBA.ValueMember[] members)
    {
        this(orb, kind, id, name, members.length);
        this.modifier = modifier;
        this.base = base;
        visibility = new short[members.length];
        for (int i = 0; i < members.length; i++) {
            names[i] = members[i].name;
            types[i] = members[i].type;
            visibility[i] = members[i].access;
        }
        register();
    }

    public TypeCodeImpl(ORB orb, String id)
    {
        this(orb, RECURSIVE, id, null, 0);
    }

    /**
     * The TypeCode this one stands for: itself, or for a recursive one that of its id.
     */
    private TypeCodeImpl r()
    {
        TypeCodeImpl t = kind != RECURSIVE ? this : orb == null ? null : orb.getTypeCode(id);
        if (t == null)
            throw new BAD_TYPECODE("recursive TypeCode " + id + " is not embedded", 1330446337, CompletionStatus.COMPLETED_NO);
        return t;
    }

    private TypeCodeImpl has(int flag) throws BadKind
    {
        TypeCodeImpl t = r();
        if ((P[t.kind] & flag) == 0)
            throw new BadKind();
        return t;
    }

    private TypeCodeImpl member(int flag, int index) throws BadKind, Bounds
    {
        TypeCodeImpl t = has(flag);
        if (index < 0 || index >= t.names.length)
            throw new Bounds();
        return t;
    }

    public TCKind kind() { return TCKind.from_int(r().kind); }

    public String id() throws BadKind { return has(ID).id; }

    public String name() throws BadKind { return has(ID).name; }

    public int member_count() throws BadKind { return has(MEM).names.length; }

    public String member_name(int i) throws BadKind, Bounds { return member(MEM, i).names[i]; }

    public TypeCode member_type(int i) throws BadKind, Bounds { return member(MTYPE, i).types[i]; }

    public Any member_label(int i) throws BadKind, Bounds { return member(UNION, i).labels[i]; }

    public TypeCode discriminator_type() throws BadKind { return has(UNION).discriminator; }

    public int default_index() throws BadKind { return has(UNION).defaultIndex; }

    public int length() throws BadKind { return has(LEN).length; }

    public TypeCode content_type() throws BadKind { return has(CONTENT).content; }

    public short fixed_digits() throws BadKind { return has(FIXED).digits; }

    public short fixed_scale() throws BadKind { return has(FIXED).scale; }

    public short member_visibility(int i) throws BadKind, Bounds { return member(VALUE, i).visibility[i]; }

    public short type_modifier() throws BadKind { return has(VALUE).modifier; }

    public TypeCode concrete_base_type() throws BadKind { return has(VALUE).base; }

    public boolean equal(TypeCode tc) { return same(this, tc, false, new ArrayList<>()); }

    public boolean equivalent(TypeCode tc) { return same(this, tc, true, new ArrayList<>()); }

    /**
     * A copy without names and member names; aliases stay.
     */
    public TypeCode get_compact_typecode()
    {
        CDROutputStream out = new CDROutputStream(null);
        write(this, out, new IdentityHashMap<>(), true);
        return read((CDRInputStream)out.create_input_stream(), new HashMap<>(), orb);
    }

    static TypeCode unalias(TypeCode tc) throws BadKind
    {
        while (tc.kind().value() == TCKind._tk_alias)
            tc = tc.content_type();
        return tc;
    }

    /**
     * equal, or with equiv equivalent: aliases looked through, and names ignored; two TypeCodes
     * with repository ids are equivalent when the ids are. A pair met again while compared is
     * taken as equal, which ends recursive TypeCodes.
     */
    private static boolean same(TypeCode a, TypeCode b, boolean equiv, List<TypeCode[]> seen)
    {
        try {
            if (equiv) {
                a = unalias(a);
                b = unalias(b);
            }
            int k = a.kind().value();
            if (k != b.kind().value())
                return false;
            for (TypeCode[] p : seen)
                if (p[0] == a && p[1] == b)
                    return true;
            seen.add(new TypeCode[] { a, b });
            int f = k < P.length ? P[k] : 0;
            if ((f & ID) != 0) {
                if (equiv && a.id().length() > 0 && b.id().length() > 0)
                    return a.id().equals(b.id());
                if (!a.id().equals(b.id()) || !equiv && !a.name().equals(b.name()))
                    return false;
            }
            if ((f & MEM) != 0) {
                if (a.member_count() != b.member_count())
                    return false;
                for (int i = 0; i < a.member_count(); i++)
                    if (!equiv && !a.member_name(i).equals(b.member_name(i))
                        || (f & MTYPE) != 0 && !same(a.member_type(i), b.member_type(i), equiv, seen)
                        || (f & VALUE) != 0 && a.member_visibility(i) != b.member_visibility(i)
                        || (f & UNION) != 0 && i != a.default_index()
                           && label(a.member_label(i)) != label(b.member_label(i)))
                        return false;
            }
            return ((f & UNION) == 0 || a.default_index() == b.default_index()
                                        && same(a.discriminator_type(), b.discriminator_type(), equiv, seen))
                && ((f & LEN) == 0 || a.length() == b.length())
                && ((f & CONTENT) == 0 || same(a.content_type(), b.content_type(), equiv, seen))
                && ((f & FIXED) == 0 || a.fixed_digits() == b.fixed_digits() && a.fixed_scale() == b.fixed_scale())
                && ((f & VALUE) == 0 || a.type_modifier() == b.type_modifier()
                                        && same(a.concrete_base_type(), b.concrete_base_type(), equiv, seen));
        } catch (BadKind | Bounds e) {
            return false;
        }
    }

    public static void marshal(TypeCode tc, CDROutputStream out)
    {
        write(tc, out, new IdentityHashMap<>(), false);
    }

    public static TypeCode unmarshal(CDRInputStream in)
    {
        return read(in, new HashMap<>(), in.orb() instanceof ORB ? (ORB)in.orb() : null);
    }

    /**
     * Writes tc; one of the TypeCodes in open, which are being written around it, becomes an
     * indirection to where it starts.
     */
    private static void write(TypeCode tc, CDROutputStream out, Map<TypeCode, Integer> open, boolean compact)
    {
        if (tc instanceof TypeCodeImpl)
            tc = ((TypeCodeImpl)tc).r();
        out.alignOnBoundary(4);
        Integer at = open.get(tc);
        if (at != null) {
            out.write_long(-1);
            out.write_long(at - out.getSize());
            return;
        }
        int k = tc.kind().value(), f = k < P.length ? P[k] : 0;
        out.write_ulong(k);
        try {
            if (f == LEN)
                out.write_ulong(tc.length());
            else if (f == FIXED) {
                out.write_ushort(tc.fixed_digits());
                out.write_short(tc.fixed_scale());
            } else if (f != 0) {
                open.put(tc, out.getSize() - 4);
                int saved = out.beginEncapsulation();
                if ((f & ID) != 0) {
                    out.write_string(tc.id());
                    out.write_string(compact ? "" : tc.name());
                }
                if ((f & UNION) != 0) {
                    write(tc.discriminator_type(), out, open, compact);
                    out.write_long(tc.default_index());
                }
                if ((f & VALUE) != 0) {
                    out.write_short(tc.type_modifier());
                    write(tc.concrete_base_type(), out, open, compact);
                }
                if ((f & MEM) != 0) {
                    out.write_ulong(tc.member_count());
                    for (int i = 0; i < tc.member_count(); i++) {
                        if ((f & UNION) != 0)
                            writeDiscriminator(tc.discriminator_type(), i == tc.default_index() ? 0 : label(tc.member_label(i)), out);
                        out.write_string(compact ? "" : tc.member_name(i));
                        if ((f & MTYPE) != 0)
                            write(tc.member_type(i), out, open, compact);
                        if ((f & VALUE) != 0)
                            out.write_short(tc.member_visibility(i));
                    }
                }
                if ((f & CONTENT) != 0) {
                    write(tc.content_type(), out, open, compact);
                    if ((f & LEN) != 0)
                        out.write_ulong(tc.length());
                }
                out.endEncapsulation(saved);
                open.remove(tc);
            }
        } catch (BadKind | Bounds e) {
            throw new BAD_TYPECODE(e.toString(), 1330446337, CompletionStatus.COMPLETED_NO);
        }
    }

    private static TypeCode read(CDRInputStream in, Map<Integer, TypeCode> open, ORB orb)
    {
        in.alignOnBoundary(4);
        int at = in.getPosition(), k = in.read_long();
        if (k == -1) {
            TypeCode t = open.get(in.getPosition() + in.read_long());
            if (t == null)
                throw new MARSHAL("bad TypeCode indirection", 1229125892, CompletionStatus.COMPLETED_NO);
            return t;
        }
        if (k < 0 || k >= P.length)
            throw new MARSHAL("bad TypeCode kind " + k, 1229125893, CompletionStatus.COMPLETED_NO);
        int f = P[k];
        TypeCodeImpl t = new TypeCodeImpl(orb, k, null, null, 0);
        if (f == LEN)
            t.length = in.read_ulong();
        else if (f == FIXED) {
            t.digits = in.read_ushort();
            t.scale = in.read_short();
        } else if (f != 0) {
            open.put(at, t);
            int[] saved = in.beginEncapsulation();
            if ((f & ID) != 0) {
                t.id = in.read_string();
                t.name = in.read_string();
            }
            if ((f & UNION) != 0) {
                t.discriminator = read(in, open, orb);
                t.defaultIndex = in.read_long();
            }
            if ((f & VALUE) != 0) {
                t.modifier = in.read_short();
                t.base = read(in, open, orb);
            }
            if ((f & MEM) != 0) {
                int n = in.read_ulong();
                t.names = new String[n];
                t.types = new TypeCode[n];
                t.labels = new Any[n];
                t.visibility = new short[n];
                for (int i = 0; i < n; i++) {
                    if ((f & UNION) != 0) {
                        long v = readDiscriminator(t.discriminator, in);
                        AnyImpl a = new AnyImpl(orb);
                        if (i == t.defaultIndex)
                            a.insert_octet((byte)0);
                        else
                            writeDiscriminator(t.discriminator, v, a.start(t.discriminator));
                        t.labels[i] = a;
                    }
                    t.names[i] = in.read_string();
                    if ((f & MTYPE) != 0)
                        t.types[i] = read(in, open, orb);
                    if ((f & VALUE) != 0)
                        t.visibility[i] = in.read_short();
                }
            }
            if ((f & CONTENT) != 0) {
                t.content = read(in, open, orb);
                if ((f & LEN) != 0)
                    t.length = in.read_ulong();
            }
            in.endEncapsulation(saved);
        }
        return t;
    }

    /**
     * The value of a union label as a long.
     */
    static long label(Any a) { return readDiscriminator(a.type(), a.create_input_stream()); }

    static long readDiscriminator(TypeCode dt, org.omg.CORBA.portable.InputStream in)
    {
        try {
            switch (unalias(dt).kind().value()) {
            case TCKind._tk_short: case TCKind._tk_ushort: return in.read_short();
            case TCKind._tk_longlong: case TCKind._tk_ulonglong: return in.read_longlong();
            case TCKind._tk_boolean: return in.read_boolean() ? 1 : 0;
            case TCKind._tk_char: return in.read_char();
            case TCKind._tk_wchar: return in.read_wchar();
            case TCKind._tk_octet: return in.read_octet();
            default: return in.read_long();
            }
        } catch (BadKind e) {
            throw new BAD_TYPECODE(e.toString(), 1330446337, CompletionStatus.COMPLETED_NO);
        }
    }

    static void writeDiscriminator(TypeCode dt, long v, org.omg.CORBA.portable.OutputStream out)
    {
        try {
            switch (unalias(dt).kind().value()) {
            case TCKind._tk_short: case TCKind._tk_ushort: out.write_short((short)v); break;
            case TCKind._tk_longlong: case TCKind._tk_ulonglong: out.write_longlong(v); break;
            case TCKind._tk_boolean: out.write_boolean(v != 0); break;
            case TCKind._tk_char: out.write_char((char)v); break;
            case TCKind._tk_wchar: out.write_wchar((char)v); break;
            case TCKind._tk_octet: out.write_octet((byte)v); break;
            default: out.write_long((int)v);
            }
        } catch (BadKind e) {
            throw new BAD_TYPECODE(e.toString(), 1330446337, CompletionStatus.COMPLETED_NO);
        }
    }

    public static TypeCode get_primitive_tc(TCKind k) { return new TypeCodeImpl(k.value()); }
}

/*
 * Models CORBA TypeCodes from one table, S. The string for each kind drives the accessors, the CDR
 * writer and the CDR reader alike, so adding or moving a letter there changes all three at once.
 * The struct, union and value constructors fill the members. When they have an id they register
 * the result with the ORB, and they bind any recursive sequence member to it. A recursive
 * placeholder resolves through the ORB on every call via r(), so it answers only once the TypeCode
 * of its id exists. equal and equivalent compare encodings byte by byte, and get_compact_typecode
 * reads back an encoding written without names.
 */
package com.ibm.rmi.corba;

import java.util.*;

import com.ibm.rmi.iiop.CDRInputStream;
import com.ibm.rmi.iiop.CDROutputStream;

import org.omg.CORBA.*;
import org.omg.CORBA.TypeCodePackage.BadKind;
import org.omg.CORBA.TypeCodePackage.Bounds;

/**
 * A TypeCode. S gives the CDR parameters of each kind in order, which are also the operations it
 * answers: I id, N name, D discriminator type, d default index, m type modifier, B concrete base,
 * C content type, L length, g digits, s scale, and in [ ] for each member l label, n name, t type,
 * v visibility; kinds with I or C are encapsulated. A recursive TypeCode stands for the struct,
 * union or value of its id, which registers itself with the ORB. Writing gives an indirection to
 * a TypeCode still being written around it; equal and equivalent compare encodings.
 */
public class TypeCodeImpl extends TypeCode
{
    /**
     * Indexed by kind value. An empty string means the kind has no parameters. The trailing empty
     * entry makes RECURSIVE its own index, a kind that read refuses from the wire.
     */
    private static final String[] S = ",,,,,,,,,,,,,,IN,IN[nt],INDd[lnt],IN[n],L,CL,CL,INC,IN[nt],,,,,L,gs,INmB[ntv],INC,IN,IN,".split(",", -1);  // by kind
    /**
     * Mode 0 is the full encoding used by marshal and equal. The other modes change only what
     * write emits, never the layout that read expects.
     */
    private static final int RECURSIVE = S.length - 1, COMPACT = 1, EQUIV = 2;  // write modes: without names; also without aliases

    /**
     * Used by recursive placeholders and by registration; kind-only TypeCodes have none.
     */
    private ORB orb;
    private int kind;
    private String id = "", name = "";
    private String[] names = {};
    private TypeCode[] types;
    private Any[] labels;
    private short[] visibility;
    private TypeCode discriminator, content, base;
    /**
     * defaultIndex -1 means no default member. A recursiveOffset of 1 marks a sequence whose
     * content register fills in later.
     */
    private int defaultIndex = -1, length, recursiveOffset;
    private short digits, scale, modifier;

    public TypeCodeImpl(int kind) { this.kind = kind; }

    public TypeCodeImpl(ORB orb, int kind, String id, String name)
    {
        this(kind);
        this.orb = orb;
        this.id = id == null ? "" : id;
        this.name = name == null ? "" : name;
    }

    /**
     * Sizes the four member arrays to one count. member_count and every bounds check use
     * names.length, so names must always have the member count.
     */
    private void alloc(int n)
    {
        names = new String[n];
        types = new TypeCode[n];
        labels = new Any[n];
        visibility = new short[n];
    }

    /**
     * Runs last in the struct, union and value constructors, after the members are set. An empty
     * id skips registration. A member that is a sequence with recursiveOffset 1 gets this TypeCode
     * as its content, which closes the loop without a lookup; other offsets are left unbound.
     */
    private void register()
    {
        if (id.length() > 0)
            orb.setTypeCode(id, this);
        for (TypeCode t : types)
            if (t instanceof TypeCodeImpl seq && seq.recursiveOffset == 1)
                seq.content = this;
    }

    public TypeCodeImpl(ORB orb, int kind, String id, String name, StructMember[] members)
    {
        this(orb, kind, id, name);
        alloc(members.length);
        for (int i = 0; i < members.length; i++) {
            names[i] = members[i].name;
            types[i] = members[i].type;
        }
        register();
    }

    public TypeCodeImpl(ORB orb, int kind, String id, String name, TypeCode discriminator, UnionMember[] members)
    {
        this(orb, kind, id, name);
        alloc(members.length);
        this.discriminator = discriminator;
        for (int i = 0; i < members.length; i++) {
            names[i] = members[i].name;
            types[i] = members[i].type;
            labels[i] = members[i].label;
            // A label of octet kind marks the default member, as create_union_tc expects. If
            // several labels are octets, the last index wins.
            if (labels[i].type().kind().value() == TCKind._tk_octet)
                defaultIndex = i;
        }
        register();
    }

    public TypeCodeImpl(ORB orb, int kind, String id, String name, short modifier, TypeCode base, ValueMember[] members)
    {
        this(orb, kind, id, name);
        alloc(members.length);
        this.modifier = modifier;
        this.base = base;
        for (int i = 0; i < members.length; i++) {
            names[i] = members[i].name;
            types[i] = members[i].type;
            visibility[i] = members[i].access;
        }
        register();
    }

    /**
     * Copies the enumerator names only; types, labels and visibility stay unset and nothing is
     * registered.
     */
    public TypeCodeImpl(ORB orb, int kind, String id, String name, String[] members)
    {
        this(orb, kind, id, name);
        names = members.clone();
    }

    public TypeCodeImpl(ORB orb, int kind, String id, String name, TypeCode content)
    {
        this(orb, kind, id, name);
        this.content = content;
    }

    public TypeCodeImpl(ORB orb, int kind, int bound)
    {
        this(orb, kind, null, null);
        length = bound;
    }

    public TypeCodeImpl(ORB orb, int kind, int bound, TypeCode element)
    {
        this(orb, kind, bound);
        content = element;
    }

    /**
     * With offset 1 the content stays null until the struct, union or value constructor that takes
     * this sequence as a member binds it.
     */
    public TypeCodeImpl(ORB orb, int kind, int bound, int offset)
    {
        this(orb, kind, bound);
        recursiveOffset = offset;
    }

    public TypeCodeImpl(ORB orb, int kind, short digits, short scale)
    {
        this(orb, kind, null, null);
        this.digits = digits;
        this.scale = scale;
    }

    /**
     * A placeholder of kind RECURSIVE that answers every operation from the TypeCode the ORB holds
     * for id.
     */
    public TypeCodeImpl(ORB orb, String id) { this(orb, RECURSIVE, id, null); }

    /**
     * Resolves on each call rather than once, so a placeholder built before its target works after
     * the target registers. An id that was never registered raises BAD_TYPECODE.
     */
    private TypeCodeImpl r()
    {
        TypeCodeImpl t = kind != RECURSIVE ? this : orb.getTypeCode(id);
        if (t == null)
            throw new BAD_TYPECODE("recursive TypeCode " + id + " is not embedded", 1330446337, CompletionStatus.COMPLETED_NO);
        return t;
    }

    /**
     * Checks the resolved kind's S entry for the letter. For example, 'L' passes for a string or a
     * sequence but raises BadKind for a struct.
     */
    private TypeCodeImpl has(char p) throws BadKind
    {
        if (S[r().kind].indexOf(p) < 0)
            throw new BadKind();
        return r();
    }

    /**
     * Bounds come from names.length for every per-member array, so index 2 of a two-member struct
     * raises Bounds.
     */
    private TypeCodeImpl member(char p, int i) throws BadKind, Bounds
    {
        if (i < 0 || i >= has(p).names.length)
            throw new Bounds();
        return r();
    }

    /**
     * Even kind() resolves, so a placeholder reports its target's kind.
     */
    public TCKind kind() { return TCKind.from_int(r().kind); }
    public String id() throws BadKind { return has('I').id; }
    public String name() throws BadKind { return has('N').name; }
    public int member_count() throws BadKind { return has('n').names.length; }
    public String member_name(int i) throws BadKind, Bounds { return member('n', i).names[i]; }
    public TypeCode member_type(int i) throws BadKind, Bounds { return member('t', i).types[i]; }
    public Any member_label(int i) throws BadKind, Bounds { return member('l', i).labels[i]; }
    public TypeCode discriminator_type() throws BadKind { return has('D').discriminator; }
    public int default_index() throws BadKind { return has('d').defaultIndex; }
    public int length() throws BadKind { return has('L').length; }
    public TypeCode content_type() throws BadKind { return has('C').content; }
    public short fixed_digits() throws BadKind { return has('g').digits; }
    public short fixed_scale() throws BadKind { return has('s').scale; }
    public short member_visibility(int i) throws BadKind, Bounds { return member('v', i).visibility[i]; }
    public short type_modifier() throws BadKind { return has('m').modifier; }
    public TypeCode concrete_base_type() throws BadKind { return has('B').base; }

    /**
     * The stream has no ORB, so it takes a fresh array rather than a pooled one, and nothing has
     * to be released.
     */
    private static byte[] bytes(TypeCode tc, int mode)
    {
        CDROutputStream out = new CDROutputStream(null);
        write(tc, out, new IdentityHashMap<>(), mode);
        return out.toByteArray();
    }

    /**
     * Ids, names and member order must all match. A foreign TypeCode works too, because write uses
     * only public operations.
     */
    public boolean equal(TypeCode tc) { return Arrays.equals(bytes(this, 0), bytes(tc, 0)); }

    /**
     * Aliases are stripped at every level and names are blanked, but ids still count, so structs
     * that differ only in member names are equivalent.
     */
    public boolean equivalent(TypeCode tc) { return Arrays.equals(bytes(this, EQUIV), bytes(tc, EQUIV)); }

    /**
     * Reads the bytes back big-endian into a new tree with empty names. Ids and structure survive,
     * and recursion comes back as shared objects through the indirections.
     */
    public TypeCode get_compact_typecode()
    {
        return read(new CDRInputStream(null, bytes(this, COMPACT), 0, false), new HashMap<>(), orb);
    }

    /**
     * Follows content types until it reaches a non-alias; a BadKind returns the TypeCode reached
     * so far.
     */
    static TypeCode unalias(TypeCode tc)
    {
        try {
            return tc.kind().value() == TCKind._tk_alias ? unalias(tc.content_type()) : tc;
        } catch (BadKind e) {
            return tc;
        }
    }

    public static void marshal(TypeCode tc, CDROutputStream out) { write(tc, out, new IdentityHashMap<>(), 0); }

    /**
     * Read TypeCodes get an ORB only when the stream's ORB is this package's ORB.
     */
    public static TypeCode unmarshal(CDRInputStream in)
    {
        return read(in, new HashMap<>(), in.orb() instanceof ORB orb ? orb : null);
    }

    /**
     * open maps each TypeCode being written, by identity, to the offset of its kind field. This
     * map is what turns a reference back to an enclosing TypeCode into an indirection instead of
     * endless recursion.
     */
    private static void write(TypeCode tc, CDROutputStream out, Map<TypeCode, Integer> open, int mode)
    {
        try {
            tc = mode == EQUIV ? unalias(tc) : tc;
            // Placeholders are replaced by their target before the lookup, so a placeholder inside
            // a struct finds that struct's open entry.
            tc = tc instanceof TypeCodeImpl t ? t.r() : tc;
            out.alignOnBoundary(4);
            Integer at = open.get(tc);
            // An indirection is the marker -1 followed by the offset from the offset field back to
            // the open kind field; a kind at 8 and an offset field at 40 give -32. Both are
            // 4-aligned longs, so no padding falls between them.
            if (at != null) {
                out.write_long(-1);
                out.write_long(at - out.getSize());
                return;
            }
            int k = tc.kind().value(), loop = 0, n = 0, i = 0;
            String s = S[k];
            out.write_ulong(k);
            // Recorded before the parameters, so members that refer back to tc find it open.
            open.put(tc, out.getSize() - 4);
            // Kinds with an id or a content type are encapsulated. saved holds the outer alignment
            // base, and -1 marks no encapsulation.
            int saved = s.indexOf('I') >= 0 || s.indexOf('C') >= 0 ? out.beginEncapsulation() : -1;
            // The letters run in order, and the bracket pair repeats its letters once per member.
            // '[' writes the count and records its own index, and ']' jumps back there while i is
            // below n. For IN[nt] with two members this writes I, N, the count 2, then n, t, n, t.
            // With zero members p jumps to ']' and the loop steps past it, so no member letters
            // run.
            for (int p = 0; p < s.length(); p++) {
                switch (s.charAt(p)) {
                case 'I': out.write_string(tc.id()); break;
                // Both non-zero modes blank names but keep the string, so the layout does not
                // change.
                case 'N': out.write_string(mode != 0 ? "" : tc.name()); break;
                case 'D': write(tc.discriminator_type(), out, open, mode); break;
                case 'd': out.write_long(tc.default_index()); break;
                case 'm': out.write_short(tc.type_modifier()); break;
                case 'B': write(tc.concrete_base_type(), out, open, mode); break;
                case 'C': write(tc.content_type(), out, open, mode); break;
                case 'L': out.write_ulong(tc.length()); break;
                case 'g': out.write_ushort(tc.fixed_digits()); break;
                case 's': out.write_short(tc.fixed_scale()); break;
                case 'l':  // the default's label: a zero of the discriminator type
                    // Eight zero bytes cover any integer discriminator. Other labels are copied
                    // from the Any's own stream.
                    AnyImpl.copy(tc.discriminator_type(), i == tc.default_index() ? new CDRInputStream(null, new byte[8], 0, false)
                                                                                   : tc.member_label(i).create_input_stream(), out);
                    break;
                case 'n': out.write_string(mode != 0 ? "" : tc.member_name(i)); break;
                case 't': write(tc.member_type(i), out, open, mode); break;
                case 'v': out.write_short(tc.member_visibility(i)); break;
                case '[':
                    out.write_ulong(n = tc.member_count());
                    p = n == 0 ? s.indexOf(']') : (loop = p);
                    break;
                case ']': p = ++i < n ? loop : p;
                }
            }
            if (saved >= 0)
                out.endEncapsulation(saved);
            // Removed once written, so only enclosing TypeCodes become indirections. A repeat
            // among siblings is written in full again.
            open.remove(tc);
        } catch (UserException e) {
            throw new BAD_TYPECODE(e.toString(), 1330446337, CompletionStatus.COMPLETED_NO);
        }
    }

    /**
     * Mirrors write letter for letter from the same S entry. Here open maps absolute positions of
     * kind fields to TypeCodes and is never pruned, so an indirection may point at any TypeCode
     * read earlier in this call.
     */
    private static TypeCode read(CDRInputStream in, Map<Integer, TypeCode> open, ORB orb)
    {
        in.alignOnBoundary(4);
        int at = in.getPosition(), k = in.read_long(), loop = 0, i = 0;
        // getPosition is evaluated before read_long, so the offset counts from the offset field
        // itself, matching write. An offset to no known kind leaves back null and k at -1, which
        // the range check rejects with MARSHAL.
        TypeCode back = k == -1 ? open.get(in.getPosition() + in.read_long()) : null;
        if (back != null)
            return back;
        if (k < 0 || k >= RECURSIVE)
            throw new MARSHAL("bad TypeCode kind " + k, 1229125893, CompletionStatus.COMPLETED_NO);
        // Built directly rather than through the member constructors, so nothing is registered and
        // no sequence binding runs; cycles come only from indirections.
        TypeCodeImpl t = new TypeCodeImpl(orb, k, null, null);
        String s = S[k];
        // Entered before the parameters are read, so an indirection inside returns this half-built
        // object.
        open.put(at, t);
        // The encapsulation's end is saved, so endEncapsulation moves past it whatever was read
        // inside.
        int[] saved = s.indexOf('I') >= 0 || s.indexOf('C') >= 0 ? in.beginEncapsulation() : null;
        for (int p = 0; p < s.length(); p++) {
            switch (s.charAt(p)) {
            case 'I': t.id = in.read_string(); break;
            case 'N': t.name = in.read_string(); break;
            case 'D': t.discriminator = read(in, open, orb); break;
            case 'd': t.defaultIndex = in.read_long(); break;
            case 'm': t.modifier = in.read_short(); break;
            case 'B': t.base = read(in, open, orb); break;
            case 'C': t.content = read(in, open, orb); break;
            case 'L': t.length = in.read_ulong(); break;
            case 'g': t.digits = in.read_ushort(); break;
            case 's': t.scale = in.read_short(); break;
            case 'l':
                // D and d come before '[' in the union entry, so the discriminator and default
                // index are known here. The default's zero label becomes octet 0, the marker the
                // union constructor uses.
                t.labels[i] = new AnyImpl(orb);
                t.labels[i].read_value(in, t.discriminator);
                if (i == t.defaultIndex)
                    t.labels[i].insert_octet((byte)0);
                break;
            case 'n': t.names[i] = in.read_string(); break;
            case 't': t.types[i] = read(in, open, orb); break;
            case 'v': t.visibility[i] = in.read_short(); break;
            case '[':
                // Sizes the member arrays from the wire count; the bracket jumps then work as in
                // write, with names.length as n.
                t.alloc(in.read_ulong());
                p = t.names.length == 0 ? s.indexOf(']') : (loop = p);
                break;
            case ']': p = ++i < t.names.length ? loop : p;
            }
        }
        if (saved != null)
            in.endEncapsulation(saved);
        return t;
    }

    /**
     * A kind-only TypeCode with no ORB and empty id and name.
     */
    public static TypeCode get_primitive_tc(TCKind k) { return new TypeCodeImpl(k.value()); }
}

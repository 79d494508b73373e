/*
 * Tests TypeCode and Any support: equal versus equivalent, compact typecodes, and recursive
 * typecodes written with CDR indirection. It also covers Anys holding fixed, nested and struct
 * values as they pass through streams. Each test uses one ORB from CDRTest.init(), which is
 * destroyed after it.
 */
package com.ibm.rmi.corba;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.omg.CORBA.*;
import org.omg.CORBA.TypeCodePackage.BadKind;
import org.omg.CORBA.TypeCodePackage.Bounds;
import org.omg.CORBA.portable.OutputStream;

class TypeCodeAnyTest
{
    private final ORB orb = com.ibm.rmi.iiop.CDRTest.init();

    @AfterEach
    void end() { orb.destroy(); }

    private TypeCode prim(TCKind k) { return orb.get_primitive_tc(k); }

    /**
     * Builds a union on a long discriminator. Label 1 selects string member s, and the octet label
     * 0 marks d as the default member. Only the name argument varies, so tests can compare unions
     * whose names differ.
     */
    private TypeCode union(String name)
    {
        Any one = orb.create_any(), dflt = orb.create_any();
        one.insert_long(1);
        dflt.insert_octet((byte)0);
        return orb.create_union_tc("IDL:U:1.0", name, prim(TCKind.tk_long), new UnionMember[] { new UnionMember("s", one,
            orb.create_string_tc(0), null), new UnionMember("d", dflt, prim(TCKind.tk_double), null) });
    }

    @Test
    void typeCodes() throws Exception
    {
        TypeCode alias = orb.create_alias_tc("IDL:A:1.0", "A", prim(TCKind.tk_long));
        TypeCode st = orb.create_struct_tc("IDL:S:1.0", "S", new StructMember[] {
            new StructMember("a", alias, null), new StructMember("b", orb.create_sequence_tc(0, alias), null) });
        // A struct has no length, so that call throws BadKind, and index 2 is past its two
        // members, so member_name throws Bounds.
        assertThrows(BadKind.class, () -> st.length());
        assertThrows(Bounds.class, () -> st.member_name(2));
        assertTrue(alias.equivalent(prim(TCKind.tk_long)) && !alias.equal(prim(TCKind.tk_long)));
        TypeCode compact = st.get_compact_typecode();
        // The compact form drops names, so it is equivalent to st but not equal to it, and member
        // names come back empty.
        assertTrue(compact.equivalent(st) && !compact.equal(st) && compact.member_name(0).isEmpty());
        Any a = orb.create_any();
        a.insert_TypeCode(union("U"));
        TypeCode u = a.extract_TypeCode();
        // The typecode survives a round trip through an Any. A union that differs only in name is
        // equivalent but not equal.
        assertTrue(u.equal(union("U")) && !u.equal(union("V")) && u.equivalent(union("V")));
        assertEquals(1, u.member_label(0).extract_long());
    }

    @Test
    void recursiveTypeCodeThroughIndirection() throws Exception
    {
        // Member next is a sequence whose element is Node itself, through a recursive typecode.
        TypeCode node = orb.create_struct_tc("IDL:Node:1.0", "Node", new StructMember[] { new StructMember("v", prim(TCKind.tk_long), null),
            new StructMember("next", orb.create_sequence_tc(0, orb.create_recursive_tc("IDL:Node:1.0")), null) });
        OutputStream out = orb.create_output_stream();
        out.write_TypeCode(node);
        // The indirection offset counts from its own position, which is b.length - 8. Pointing
        // back to byte 0 therefore gives 0 - (b.length - 8) = 8 - b.length.
        byte[] b = ((com.ibm.rmi.iiop.CDROutputStream)out).toByteArray();
        // ends with the indirection to byte 0 and the sequence bound
        assertEquals("ffffffff" + String.format("%08x", 8 - b.length) + "00000000", java.util.HexFormat.of().formatHex(b, b.length - 12, b.length));
        TypeCode read = out.create_input_stream().read_TypeCode();
        // Reading back yields one shared Node, so the sequence's content type is the struct
        // itself.
        assertSame(read, read.member_type(1).content_type());
        assertTrue(read.equal(node));
    }

    @Test
    void anys()
    {
        Any a = orb.create_any(), b = orb.create_any();
        // An empty Any has no short to extract, so the call throws BAD_OPERATION.
        assertThrows(BAD_OPERATION.class, a::extract_short);
        a.insert_fixed(new java.math.BigDecimal("-1.50"));
        assertEquals(new java.math.BigDecimal("-1.50"), a.extract_fixed());
        b.insert_any(a);
        // b holds a copy of a, but b's own type is any, so b does not equal a.
        assertTrue(b.extract_any().equal(a) && !b.equal(a));
        TypeCode st = orb.create_struct_tc("IDL:T:1.0", "T", new StructMember[] { new StructMember("u", union("U"), null),
            new StructMember("e", orb.create_enum_tc("IDL:E:1.0", "E", new String[] { "x", "y" }), null),
            new StructMember("d", orb.create_array_tc(2, prim(TCKind.tk_double)), null) });
        // Values are written in struct order. Discriminator 7 matches no label, so the default
        // member d takes the double 2.5. Enum index 1 is y, followed by the two array doubles, and
        // read_value makes a hold this struct.
        OutputStream out = a.create_output_stream();
        out.write_long(7);
        out.write_double(2.5);
        out.write_long(1);
        out.write_double_array(new double[] { 1, 2 }, 0, 2);
        a.read_value(out.create_input_stream(), st);
        out = orb.create_output_stream();
        out.write_any(a);
        Any c = out.create_input_stream().read_any();
        // Type and value survive write_any and read_any, and the final reads return the stored
        // fields in the same order.
        assertTrue(c.equal(a));
        org.omg.CORBA.portable.InputStream in = c.create_input_stream();
        assertEquals("7 2.5 1 1.0 2.0", in.read_long() + " " + in.read_double() + " " + in.read_long() + " " + in.read_double() + " " + in.read_double());
    }
}

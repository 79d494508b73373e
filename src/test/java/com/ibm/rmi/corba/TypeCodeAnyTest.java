package com.ibm.rmi.corba;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.omg.CORBA.*;
import org.omg.CORBA.TypeCodePackage.BadKind;
import org.omg.CORBA.TypeCodePackage.Bounds;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

class TypeCodeAnyTest
{
    private final org.omg.CORBA.ORB orb;

    TypeCodeAnyTest()
    {
        Properties p = new Properties();
        p.put("org.omg.CORBA.ORBClass", "com.ibm.CORBA.iiop.ORB");
        orb = org.omg.CORBA.ORB.init(new String[] { "-ORBLocalHost", "127.0.0.1", "-ORBInitialHost", "127.0.0.1" }, p);
    }

    @AfterEach
    void end() { orb.destroy(); }

    private TypeCode prim(TCKind k) { return orb.get_primitive_tc(k); }

    private TypeCode roundTrip(TypeCode tc)
    {
        OutputStream out = orb.create_output_stream();
        out.write_TypeCode(tc);
        return out.create_input_stream().read_TypeCode();
    }

    private TypeCode union(String name)
    {
        Any one = orb.create_any(), dflt = orb.create_any();
        one.insert_long(1);
        dflt.insert_octet((byte)0);
        return orb.create_union_tc("IDL:U:1.0", name, prim(TCKind.tk_long), new UnionMember[] {
            new UnionMember("s", one, orb.create_string_tc(0), null), new UnionMember("d", dflt, prim(TCKind.tk_double), null) });
    }

    @Test
    void typeCodes() throws Exception
    {
        TypeCode alias = orb.create_alias_tc("IDL:A:1.0", "A", prim(TCKind.tk_short));
        TypeCode st = orb.create_struct_tc("IDL:S:1.0", "S", new StructMember[] {
            new StructMember("a", prim(TCKind.tk_long), null), new StructMember("b", orb.create_sequence_tc(0, alias), null) });
        assertEquals("S", st.name());
        assertEquals(2, st.member_count());
        assertEquals(TCKind.tk_sequence, st.member_type(1).kind());
        assertThrows(BadKind.class, () -> st.length());
        assertThrows(BadKind.class, () -> prim(TCKind.tk_long).id());
        assertThrows(Bounds.class, () -> st.member_name(2));
        assertTrue(alias.equivalent(prim(TCKind.tk_short)));
        assertFalse(alias.equal(prim(TCKind.tk_short)));
        TypeCode compact = st.get_compact_typecode();
        assertEquals("", compact.member_name(0));
        assertTrue(compact.equivalent(st));
        assertFalse(compact.equal(st));
        assertTrue(roundTrip(st).equal(st));
        TypeCode u = union("U");
        TypeCode u2 = roundTrip(u);
        assertTrue(u2.equal(u));
        assertEquals(1, u2.default_index());
        assertEquals(1, u2.member_label(0).extract_long());
        assertFalse(u2.equal(union("V")));
        assertTrue(u2.equivalent(union("V")));
    }

    @Test
    void recursiveTypeCodeThroughIndirection() throws Exception
    {
        TypeCode node = orb.create_struct_tc("IDL:Node:1.0", "Node", new StructMember[] {
            new StructMember("v", prim(TCKind.tk_long), null),
            new StructMember("next", orb.create_sequence_tc(0, orb.create_recursive_tc("IDL:Node:1.0")), null) });
        assertSame(TCKind.tk_struct, node.member_type(1).content_type().kind());
        OutputStream out = orb.create_output_stream();
        out.write_TypeCode(node);
        byte[] b = ((com.ibm.rmi.iiop.CDROutputStream)out).toByteArray();
        // the sequence ends with the indirection back to the struct at byte 0, then its bound
        assertEquals("ffffffff" + String.format("%08x", -(b.length - 8)) + "00000000",
                     java.util.HexFormat.of().formatHex(b, b.length - 12, b.length));
        TypeCode read = out.create_input_stream().read_TypeCode();
        assertSame(read, read.member_type(1).content_type());
        assertTrue(read.equal(node));
        assertTrue(node.equal(read));
    }

    @Test
    void anys() throws Exception
    {
        Any a = orb.create_any(), b = orb.create_any();
        a.insert_long(-3);
        assertEquals(-3, a.extract_long());
        assertThrows(BAD_OPERATION.class, a::extract_short);
        assertThrows(BAD_OPERATION.class, b::extract_long);
        a.insert_wstring("\u20ac");
        assertEquals("\u20ac", a.extract_wstring());
        a.insert_string("\u00e9t\u00e9");
        assertEquals("\u00e9t\u00e9", a.extract_string());
        a.insert_fixed(new java.math.BigDecimal("-1.50"));
        assertEquals(new java.math.BigDecimal("-1.50"), a.extract_fixed());
        b.insert_any(a);
        assertTrue(b.extract_any().equal(a));
        assertFalse(b.equal(a));
        a.insert_TypeCode(union("U"));
        assertTrue(a.extract_TypeCode().equal(union("U")));
        a.insert_Streamable(new org.omg.CORBA.IntHolder(9));
        assertEquals(9, a.extract_long());
        assertEquals(9, ((IntHolder)a.extract_Streamable()).value);

        // a struct written by a helper, read back field by field, then copied through write_value
        TypeCode st = orb.create_struct_tc("IDL:T:1.0", "T", new StructMember[] {
            new StructMember("u", union("U"), null), new StructMember("e", orb.create_enum_tc("IDL:E:1.0", "E", new String[] { "x", "y" }), null),
            new StructMember("d", orb.create_array_tc(2, prim(TCKind.tk_double)), null) });
        OutputStream out = a.create_output_stream();
        out.write_long(7);
        out.write_double(2.5);
        out.write_long(1);
        out.write_double_array(new double[] { 1, 2 }, 0, 2);
        a.read_value(out.create_input_stream(), st);
        InputStream in = a.create_input_stream();
        assertEquals(7, in.read_long());
        assertEquals(2.5, in.read_double());
        assertEquals(1, in.read_long());
        OutputStream copy = orb.create_output_stream();
        copy.write_any(a);
        Any c = copy.create_input_stream().read_any();
        assertTrue(c.equal(a));
        InputStream cin = c.create_input_stream();
        cin.read_long();
        cin.read_double();
        cin.read_long();
        assertEquals(1, cin.read_double());
        assertEquals(2, cin.read_double());
    }
}

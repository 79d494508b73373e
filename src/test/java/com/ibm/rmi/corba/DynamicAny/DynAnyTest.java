/*
 * Checks the DynamicAny support on a fresh ORB each time. DynAny values are built through the
 * DynAnyFactory from TypeCodes set up before every check: a sequence of at most two strings, a
 * struct of a long and that sequence, and a union on a long where 1 selects string s and 2 selects
 * long n. The checks edit struct members, union discriminators and fixed values and read back the
 * CDR that to_any yields. They also expect TypeMismatch, InvalidValue or InconsistentTypeCode
 * where a type or a value breaks the rules.
 */
package com.ibm.rmi.corba.DynamicAny;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.*;
import org.omg.CORBA.*;
import org.omg.CORBA.portable.*;
import org.omg.DynamicAny.*;
import org.omg.DynamicAny.DynAny;
import org.omg.DynamicAny.DynSequence;
import org.omg.DynamicAny.DynStruct;
import org.omg.DynamicAny.DynAnyFactoryPackage.InconsistentTypeCode;
import org.omg.DynamicAny.DynAnyPackage.*;

class DynAnyTest {
    private ORB orb;
    private DynAnyFactory factory;
    private TypeCode seqTc, structTc, unionTc;
    private Any two;

    @BeforeEach
    void setUp() throws Exception {
        orb = com.ibm.rmi.iiop.CDRTest.init();
        factory = DynAnyFactoryHelper.narrow(orb.resolve_initial_references("DynAnyFactory"));
        TypeCode lng = orb.get_primitive_tc(TCKind.tk_long), str = orb.get_primitive_tc(TCKind.tk_string);
        // The bound of 2 is what makes set_length(3) fail later.
        seqTc = orb.create_sequence_tc(2, str);
        structTc = orb.create_struct_tc("IDL:Test/S:1.0", "S", new StructMember[] {
            new StructMember("n", lng, null),
            new StructMember("names", seqTc, null)});
        Any one = orb.create_any();
        two = orb.create_any();
        one.insert_long(1);
        two.insert_long(2);
        unionTc = orb.create_union_tc("IDL:Test/U:1.0", "U", lng, new UnionMember[] {
            new UnionMember("s", one, str, null), new UnionMember("n", two, lng, null)});
    }

    @AfterEach
    void tearDown() {
        orb.destroy();
    }

    @Test
    void changesAMemberOfAStruct() throws Exception {
        Any any = orb.create_any();
        OutputStream out = any.create_output_stream();
        // Writes the struct's encoding by hand: n = 1, then a one-element sequence holding "a".
        out.write_long(1);
        out.write_ulong(1);
        out.write_string("a");
        any.read_value(out.create_input_stream(), structTc);

        DynStruct ds = DynStructHelper.narrow(factory.create_dyn_any(any));
        assertTrue(ds.to_any().equal(any));
        // The current position starts on member n, so this replaces 1 by 7, and next() moves to
        // names.
        ds.insert_long(7);
        ds.next();
        assertEquals("names", ds.current_member_name());
        DynSequence seq = DynSequenceHelper.narrow(ds.current_component());
        // Growing the sequence from 1 to 2 keeps "a"; seek(1) then selects the new second element
        // for "b".
        seq.set_length(2);
        seq.seek(1);
        seq.insert_string("b");

        InputStream in = ds.to_any().create_input_stream();
        assertEquals(7, in.read_long());
        assertEquals(2, in.read_ulong());
        assertEquals("a", in.read_string());
        assertEquals("b", in.read_string());
    }

    @Test
    void rules() throws Exception {
        DynAny ds = factory.create_dyn_any_from_type_code(structTc);
        // The current member of a new struct is the long n, so a string does not fit.
        assertThrows(TypeMismatch.class, () -> ds.insert_string("x"));
        assertThrows(TypeMismatch.class, () -> factory.create_dyn_any_from_type_code(seqTc).assign(ds));

        DynSequence seq = (DynSequence) factory.create_dyn_any_from_type_code(seqTc);
        // An empty sequence has no current component to read from.
        assertThrows(InvalidValue.class, () -> seq.get_string());
        assertThrows(InvalidValue.class, () -> seq.set_length(3));
        seq.set_length(1);
        seq.insert_string("z");
        // Shrinking to 0 leaves no current component, so a following insert fails.
        seq.set_length(0);
        assertThrows(InvalidValue.class, () -> seq.insert_string("y"));

        TypeCode box = orb.create_value_box_tc("IDL:Test/B:1.0", "B", seqTc);
        // The factory rejects a value box TypeCode, whether alone or as a sequence element.
        assertThrows(InconsistentTypeCode.class, () -> factory.create_dyn_any_from_type_code(box));
        assertThrows(InconsistentTypeCode.class,
            () -> factory.create_dyn_any_from_type_code(orb.create_sequence_tc(0, box)));

        var du = DynUnionHelper.narrow(factory.create_dyn_any_from_type_code(unionTc));
        // The discriminator must have the union's long type, not the sequence type.
        assertThrows(TypeMismatch.class, () -> du.set_discriminator(factory.create_dyn_any_from_type_code(seqTc)));
        // This union has no default label, so there is no default member to select.
        assertThrows(TypeMismatch.class, du::set_to_default_member);
    }

    @Test
    void wcharInAStruct() throws Exception {
        DynAny ds = factory.create_dyn_any_from_type_code(orb.create_struct_tc("IDL:Test/W:1.0", "W",
            new StructMember[] {new StructMember("c", orb.get_primitive_tc(TCKind.tk_wchar), null)}));
        // A wchar beyond the Latin range must survive the struct's encoding unchanged.
        ds.insert_wchar('\u20ac');
        assertEquals('\u20ac', ds.to_any().create_input_stream().read_wchar());
    }

    @Test
    void changesTheDiscriminatorOfAUnion() throws Exception {
        var du = DynUnionHelper.narrow(factory.create_dyn_any_from_type_code(unionTc));
        // A new union starts on member s.
        assertEquals("s", du.member_name());
        // Discriminator 2 selects member n, whose long is then set to 9. The encoding is the
        // discriminator followed by the member.
        du.set_discriminator(factory.create_dyn_any(two));
        du.member().insert_long(9);
        InputStream in = du.to_any().create_input_stream();
        assertEquals("2 9", in.read_long() + " " + in.read_long());
    }

    @Test
    void setsAFixedValue() throws Exception {
        // fixed<4,2> allows four digits, two of them after the point. Surrounding blanks and a
        // trailing d are accepted, and the third fraction digit is cut, so set_value returns false
        // and the value is 12.34.
        var df = DynFixedHelper.narrow(factory.create_dyn_any_from_type_code(orb.create_fixed_tc((short) 4, (short) 2)));
        assertFalse(df.set_value(" 12.345d "));
        assertEquals("12.34", df.get_value());
        assertThrows(TypeMismatch.class, () -> df.set_value("1e2"));
        // An exponent is not fixed syntax, hence TypeMismatch. "123" needs three integer digits
        // where only two are allowed, hence InvalidValue.
        assertThrows(InvalidValue.class, () -> df.set_value("123"));
    }
}

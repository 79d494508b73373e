package com.ibm.rmi.corba.DynamicAny;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Properties;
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
    private TypeCode seqTc, structTc;

    @BeforeEach
    void setUp() throws Exception {
        Properties p = new Properties();
        p.put("org.omg.CORBA.ORBClass", "com.ibm.CORBA.iiop.ORB");
        p.put("com.ibm.CORBA.ListenerPort", "0");
        orb = ORB.init(new String[] {"-ORBLocalHost", "127.0.0.1", "-ORBInitialHost", "127.0.0.1"}, p);
        factory = DynAnyFactoryHelper.narrow(orb.resolve_initial_references("DynAnyFactory"));
        seqTc = orb.create_sequence_tc(2, orb.get_primitive_tc(TCKind.tk_string));
        structTc = orb.create_struct_tc("IDL:Test/S:1.0", "S", new StructMember[] {
            new StructMember("n", orb.get_primitive_tc(TCKind.tk_long), null),
            new StructMember("names", seqTc, null)});
    }

    @AfterEach
    void tearDown() {
        orb.destroy();
    }

    @Test
    void changesAMemberOfAStruct() throws Exception {
        Any any = orb.create_any();
        OutputStream out = any.create_output_stream();
        out.write_long(1);
        out.write_ulong(1);
        out.write_string("a");
        any.read_value(out.create_input_stream(), structTc);

        DynStruct ds = DynStructHelper.narrow(factory.create_dyn_any(any));
        assertTrue(ds.to_any().equal(any));
        ds.insert_long(7);
        ds.next();
        assertEquals("names", ds.current_member_name());
        DynSequence seq = DynSequenceHelper.narrow(ds.current_component());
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
        assertThrows(TypeMismatch.class, () -> ds.insert_string("x"));
        assertThrows(TypeMismatch.class, () -> factory.create_dyn_any_from_type_code(seqTc).assign(ds));

        DynSequence seq = (DynSequence) factory.create_dyn_any_from_type_code(seqTc);
        assertThrows(InvalidValue.class, () -> seq.get_string());
        assertThrows(InvalidValue.class, () -> seq.set_length(3));
        seq.set_length(1);
        seq.insert_string("z");
        seq.set_length(0);
        assertThrows(InvalidValue.class, () -> seq.insert_string("y"));

        TypeCode fixed = orb.create_fixed_tc((short) 4, (short) 2);
        assertThrows(InconsistentTypeCode.class, () -> factory.create_dyn_any_from_type_code(fixed));
        assertThrows(InconsistentTypeCode.class,
            () -> factory.create_dyn_any_from_type_code(orb.create_sequence_tc(0, fixed)));
    }
}

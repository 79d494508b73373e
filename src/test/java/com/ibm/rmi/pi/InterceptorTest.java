package com.ibm.rmi.pi;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.omg.CORBA.Any;
import org.omg.CORBA.LocalObject;
import org.omg.IOP.*;
import org.omg.IOP.CodecFactoryPackage.UnknownEncoding;
import org.omg.IOP.CodecPackage.FormatMismatch;
import org.omg.PortableInterceptor.*;
import org.omg.PortableInterceptor.ORBInitInfoPackage.DuplicateName;

class InterceptorTest
{
    static final List<String> seen = new ArrayList<>();
    static ORBInitInfo info;
    private final List<org.omg.CORBA.ORB> orbs = new ArrayList<>();

    private org.omg.CORBA.ORB start(Class<?> init)
    {
        Properties p = new Properties();
        p.put("org.omg.CORBA.ORBClass", "com.ibm.CORBA.iiop.ORB");
        p.put("org.omg.PortableInterceptor.ORBInitializerClass." + init.getName(), "");
        p.put("org.omg.PortableInterceptor.ORBInitializerClass.no.such.Init", "");
        orbs.add(org.omg.CORBA.ORB.init(new String[] { "-ORBLocalHost", "127.0.0.1", "-ORBInitialHost", "127.0.0.1" }, p));
        return orbs.get(orbs.size() - 1);
    }

    @AfterEach
    void end() { orbs.forEach(org.omg.CORBA.ORB::destroy); }

    static class Named extends LocalObject implements ClientRequestInterceptor
    {
        final String name;
        Named(String name) { this.name = name; }
        public String name() { return name; }
        public void destroy() { }
        public void send_request(ClientRequestInfo ri) { }
        public void send_poll(ClientRequestInfo ri) { }
        public void receive_reply(ClientRequestInfo ri) { }
        public void receive_exception(ClientRequestInfo ri) { }
        public void receive_other(ClientRequestInfo ri) { }
    }

    public static class RuleInit extends LocalObject implements ORBInitializer
    {
        public void pre_init(ORBInitInfo i)
        {
            info = i;
            try {
                i.add_client_request_interceptor(new Named(""));
                i.add_client_request_interceptor(new Named(""));
                i.add_client_request_interceptor(new Named("a"));
                i.add_client_request_interceptor(new Named("a"));
                seen.add("no DuplicateName");
            } catch (DuplicateName e) {
                seen.add("DuplicateName " + e.name);
            }
            seen.add("slot " + i.allocate_slot_id());
        }
        public void post_init(ORBInitInfo i) { seen.add("post_init"); }
    }

    @Test
    void initRulesAndSlots() throws Exception
    {
        seen.clear();
        org.omg.CORBA.ORB orb = start(RuleInit.class);
        assertEquals(List.of("DuplicateName a", "slot 0", "post_init"), seen);
        assertThrows(org.omg.CORBA.OBJECT_NOT_EXIST.class, () -> info.arguments());
        assertThrows(org.omg.CORBA.OBJECT_NOT_EXIST.class, () -> info.allocate_slot_id());
        Current pic = CurrentHelper.narrow(orb.resolve_initial_references("PICurrent"));
        assertEquals(org.omg.CORBA.TCKind.tk_null, pic.get_slot(0).type().kind());
        Any a = orb.create_any();
        a.insert_long(7);
        pic.set_slot(0, a);
        assertEquals(7, pic.get_slot(0).extract_long());
        assertThrows(InvalidSlot.class, () -> pic.get_slot(1));
        assertThrows(InvalidSlot.class, () -> pic.set_slot(-1, a));
    }

    @Test
    void codec() throws Exception
    {
        org.omg.CORBA.ORB orb = start(RuleInit.class);
        CodecFactory f = CodecFactoryHelper.narrow(orb.resolve_initial_references("CodecFactory"));
        Codec c = f.create_codec(new Encoding(ENCODING_CDR_ENCAPS.value, (byte)1, (byte)2));
        Any a = orb.create_any();
        a.insert_string("pi");
        Any b = c.decode(c.encode(a));
        assertEquals("pi", b.extract_string());
        assertTrue(a.type().equal(b.type()));
        b = c.decode_value(c.encode_value(a), a.type());
        assertEquals("pi", b.extract_string());
        assertThrows(UnknownEncoding.class, () -> f.create_codec(new Encoding((short)5, (byte)1, (byte)2)));
        assertThrows(UnknownEncoding.class, () -> f.create_codec(new Encoding(ENCODING_CDR_ENCAPS.value, (byte)1, (byte)3)));
        assertThrows(FormatMismatch.class, () -> c.decode(new byte[0]));
        assertThrows(FormatMismatch.class, () -> c.decode(new byte[] { 7, 0, 0, 0 }));
        assertThrows(FormatMismatch.class, () -> c.decode(new byte[] { 0, 0, 0, 0, 0, 0, 0, 18 }));
    }
}

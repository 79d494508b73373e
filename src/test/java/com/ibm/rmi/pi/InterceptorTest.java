/*
 * Tests portable interceptors across two loopback ORBs. Init registers a slot and interceptors
 * while the ORB starts, and Each records what it sees in the shared list seen. Servant answers a
 * call by reading the slot and trying shutdown from inside the call. seen and info are static and
 * shared by every ORB and test, so each test clears seen before the events it checks.
 */
package com.ibm.rmi.pi;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import java.util.concurrent.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.omg.CORBA.*;
import org.omg.CORBA.portable.*;
import org.omg.IOP.*;
import org.omg.IOP.CodecFactoryPackage.UnknownEncoding;
import org.omg.IOP.CodecPackage.FormatMismatch;
import org.omg.PortableInterceptor.*;
import org.omg.PortableInterceptor.Current;
import org.omg.PortableInterceptor.CurrentHelper;
import org.omg.PortableInterceptor.ORBInitInfoPackage.DuplicateName;

class InterceptorTest
{
    /**
     * This tag is used both for the service contexts and for the IOR component that Each adds.
     */
    static final int ID = 0x50490000;
    /**
     * Vector's synchronized methods let client and server interceptors add entries from different
     * threads.
     */
    static final List<String> seen = new Vector<>();
    static ORBInitInfo info;
    private final List<ORB> orbs = new ArrayList<>();

    /**
     * The ORB is also given an initializer class name that cannot be loaded, and start must still
     * succeed.
     */
    private ORB start(Class<?> init)
    {
        ORB orb = com.ibm.rmi.iiop.CDRTest.init("org.omg.PortableInterceptor.ORBInitializerClass." + init.getName(), "",
                                                "org.omg.PortableInterceptor.ORBInitializerClass.no.such.Init", "");
        orbs.add(orb);
        return orb;
    }

    @AfterEach
    void end() { orbs.forEach(ORB::destroy); }

    static class Each extends LocalObject implements ClientRequestInterceptor, ServerRequestInterceptor, IORInterceptor
    {
        final String name;
        Each(String name) { this.name = name; }
        public String name() { return name; }
        public void destroy() { seen.add("destroy"); }
        public void send_request(ClientRequestInfo ri)
        {
            // Sends context data 5, which the server records as "rrsc 5". A tag absent from the
            // profile throws BAD_PARAM.
            ri.add_request_service_context(new ServiceContext(ID, new byte[] { 5 }), false);
            seen.add("send " + ri.operation() + " " + ri.effective_profile().tag + " " + ri.get_effective_component(ID).tag);
            assertThrows(BAD_PARAM.class, () -> ri.get_effective_components(ID + 1));
        }
        public void send_poll(ClientRequestInfo ri) { }
        public void receive_reply(ClientRequestInfo ri) { seen.add("reply " + ri.get_reply_service_context(ID).context_data[0]); }
        public void receive_exception(ClientRequestInfo ri) { }
        public void receive_other(ClientRequestInfo ri) { }
        public void receive_request_service_contexts(ServerRequestInfo ri) { seen.add("rrsc " + ri.get_request_service_context(ID).context_data[0]); }
        /**
         * Stores 42 in slot 0 at this server point. Servant reads it back through PICurrent, which
         * shows the value passing from the request to the servant's thread.
         */
        public void receive_request(ServerRequestInfo ri)
        {
            try {
                Any a = ri.get_slot(0);
                a.insert_long(42);
                ri.set_slot(0, a);
                // Records the most-derived id, both is_a results, the adapter name length, the
                // server id, and the adapter and object ids. callBetweenOrbs matches these ids
                // against the object key split at byte 12.
                seen.add(ri.target_most_derived_interface() + ri.target_is_a("IDL:S:1.0") + ri.target_is_a("IDL:T:1.0")
                         + ri.adapter_name().length + ri.server_id() + new String(ri.adapter_id()) + "/" + new String(ri.object_id()));
            } catch (InvalidSlot e) {
                throw new AssertionError(e);
            }
        }
        /**
         * Reply context data 6 shows up on the client as "reply 6".
         */
        public void send_reply(ServerRequestInfo ri) { ri.add_reply_service_context(new ServiceContext(ID, new byte[] { 6 }), false); }
        public void send_exception(ServerRequestInfo ri) { }
        public void send_other(ServerRequestInfo ri) { }
        /**
         * Puts an empty component with tag ID in each IOR, which callBetweenOrbs looks for in the
         * servant's profile.
         */
        public void establish_components(IORInfo i) { i.add_ior_component(new TaggedComponent(ID, new byte[0])); }
    }

    public static class Init extends LocalObject implements ORBInitializer
    {
        public void pre_init(ORBInitInfo i)
        {
            // info is kept so initRulesSlotsAndCodec can show it is unusable after start. The last
            // add throws DuplicateName "a" because a client interceptor named a already exists.
            // The two unnamed IOR interceptors are both accepted, and post_init still runs.
            info = i;
            try {
                i.allocate_slot_id();
                i.add_client_request_interceptor(new Each("a"));
                i.add_server_request_interceptor(new Each("a"));
                i.add_ior_interceptor(new Each(""));
                i.add_ior_interceptor(new Each(""));
                i.add_client_request_interceptor(new Each("a"));
            } catch (DuplicateName e) {
                seen.add("DuplicateName " + e.name);
            }
        }
        public void post_init(ORBInitInfo i) { seen.add("post_init"); }
    }

    /** Answers slot 0 and the minor code of shutdown(true) in the call, then sleeps 300 ms. */
    static class Servant extends ObjectImpl implements InvokeHandler
    {
        final Semaphore entered = new Semaphore(0);
        public String[] _ids() { return new String[] { "IDL:S:1.0" }; }
        public OutputStream _invoke(String op, InputStream in, ResponseHandler rh)
        {
            OutputStream out = rh.createReply();
            try {
                // The first long written is slot 0. shutdown(true) inside a call throws
                // BAD_INV_ORDER, whose minor code becomes the second long.
                out.write_long(CurrentHelper.narrow(_orb().resolve_initial_references("PICurrent")).get_slot(0).extract_long());
                try {
                    _orb().shutdown(true);
                } catch (BAD_INV_ORDER e) {
                    out.write_long(e.minor);
                }
                // Releasing lets the test call server.shutdown(true) while this call is still
                // running, and the sleep keeps it running.
                entered.release();
                Thread.sleep(300);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return out;
        }
    }

    @Test
    void callBetweenOrbs() throws Exception
    {
        ORB server = start(Init.class), client = start(Init.class);
        Servant servant = new Servant();
        server.connect(servant);
        seen.clear();
        // The servant's own profile must carry the component added by the IOR interceptor.
        com.ibm.CORBA.iiop.Profile prof = ((com.ibm.CORBA.iiop.ClientSubcontract)servant._get_delegate()).marshal().getProfile();
        assertTrue(Arrays.stream(prof.getComponents()).anyMatch(c -> c.tag == ID));
        ObjectImpl ref = (ObjectImpl)client.string_to_object(server.object_to_string(servant));
        // The call runs on its own thread because the test blocks on entered meanwhile.
        var call = new FutureTask<>(() -> ref._invoke(ref._request("get", true)));
        new Thread(call).start();
        servant.entered.acquire();
        server.shutdown(true);  // returns once the reply is sent
        InputStream in = call.get();
        assertEquals(42, in.read_long());
        assertEquals(OMGVMCID.value | 3, in.read_long());
        byte[] key = prof.getObjectKey();
        assertEquals(List.of("send get 0 " + ID, "rrsc 5", "IDL:S:1.0truefalse0" + ((com.ibm.rmi.iiop.ORB)server).getServerId()
                             + new String(Arrays.copyOf(key, 12)) + "/" + new String(Arrays.copyOfRange(key, 12, key.length)), "reply 6"), seen);
        seen.clear();
        // Destroy reaches all four interceptors the server registered: two client, one server and
        // two IOR, minus the refused duplicate.
        server.destroy();
        assertEquals(Collections.nCopies(4, "destroy"), seen);
    }

    @Test
    void initRulesSlotsAndCodec() throws Exception
    {
        seen.clear();
        ORB orb = start(Init.class);
        assertEquals(List.of("DuplicateName a", "post_init"), seen);
        // Using info after initialisation throws OBJECT_NOT_EXIST.
        assertThrows(OBJECT_NOT_EXIST.class, info::arguments);
        Current pic = CurrentHelper.narrow(orb.resolve_initial_references("PICurrent"));
        Any a = orb.create_any();
        a.insert_string("pi");
        pic.set_slot(0, a);
        // get_slot returns the same Any that was set. Slot 1 was never allocated, so reading it
        // throws InvalidSlot.
        assertSame(a, pic.get_slot(0));
        assertThrows(InvalidSlot.class, () -> pic.get_slot(1));

        CodecFactory f = CodecFactoryHelper.narrow(orb.resolve_initial_references("CodecFactory"));
        // Encapsulation version 1.2 is accepted and 1.3 is rejected with UnknownEncoding.
        Codec c = f.create_codec(new Encoding(ENCODING_CDR_ENCAPS.value, (byte)1, (byte)2));
        assertTrue(c.decode(c.encode(a)).equal(a));
        assertTrue(c.decode_value(c.encode_value(a), a.type()).equal(a));
        assertThrows(UnknownEncoding.class, () -> f.create_codec(new Encoding(ENCODING_CDR_ENCAPS.value, (byte)1, (byte)3)));
        // Both malformed byte arrays must fail with FormatMismatch.
        assertThrows(FormatMismatch.class, () -> c.decode(new byte[] { 7, 0, 0, 0 }));
        assertThrows(FormatMismatch.class, () -> c.decode(new byte[] { 0, 0, 0, 0, 0, 0, 0, 18 }));
    }
}

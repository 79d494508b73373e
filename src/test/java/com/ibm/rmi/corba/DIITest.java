/*
 * Checks the Dynamic Invocation Interface between two ORBs. Each run connects Servant to a server
 * ORB, reaches it from a client ORB through its stringified IOR, and destroys both ORBs
 * afterwards. Servant answers add, raises a user exception for fail, throws BAD_PARAM for sys and
 * counts pings. The checks cover synchronous, deferred and oneway requests, exceptions delivered
 * into the request's Environment, and index bounds of the DII lists.
 */
package com.ibm.rmi.corba;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import java.util.concurrent.*;
import org.junit.jupiter.api.*;
import org.omg.CORBA.*;
import org.omg.CORBA.ORB;
import org.omg.CORBA.portable.*;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

class DIITest {
    static class Servant extends ObjectImpl implements InvokeHandler {
        /**
         * Two counts, one for each oneway ping sent in the oneway check.
         */
        final CountDownLatch pings = new CountDownLatch(2);
        public String[] _ids() { return new String[] {"IDL:T:1.0"}; }
        public OutputStream _invoke(String op, InputStream in, ResponseHandler rh) {
            if (op.equals("sys"))
                throw new BAD_PARAM(5, CompletionStatus.COMPLETED_NO);
            OutputStream out = op.equals("fail") ? rh.createExceptionReply() : rh.createReply();
            if (op.equals("fail")) {
                // A user exception body is its repository id followed by its members, here a
                // single long.
                out.write_string("IDL:E:1.0");
                out.write_long(7);
            } else if (op.equals("ping"))
                pings.countDown();
            else { // long add(in long a, inout long b, out string s)
                // Arguments arrive in order (in a, then inout b), and results go out as the return
                // value, the new b and then s; for example, a of 2 gives 5, 6 and "s2".
                int a = in.read_long(), b = in.read_long();
                out.write_long(a + b);
                out.write_long(b * 2);
                out.write_string("s" + a);
            }
            return out;
        }
    }

    ORB server, client;
    Servant servant = new Servant();
    ObjectImpl obj;

    static ORB init() { return com.ibm.rmi.iiop.CDRTest.init(); }

    @BeforeEach void start() {
        server = init();
        client = init();
        server.connect(servant);
        obj = (ObjectImpl)client.string_to_object(server.object_to_string(servant));
    }

    @AfterEach void stop() {
        client.destroy();
        server.destroy();
    }

    Request add(int a) {
        Request r = obj._request("add");
        r.add_in_arg().insert_long(a);
        // The inout argument is always 3, so the return value is a + 3 and the new b is 6.
        r.add_inout_arg().insert_long(3);
        r.add_out_arg().type(client.get_primitive_tc(TCKind.tk_string));
        // The out TypeCode and the return TypeCode tell the request how to read those values from
        // the reply.
        r.set_return_type(client.get_primitive_tc(TCKind.tk_long));
        return r;
    }

    @Test void synchronous() throws Exception {
        Request r = add(2);
        r.invoke();
        assertNull(r.env().exception());
        assertEquals(5, r.return_value().extract_long());
        // Item 0 is the in argument, item 1 the inout and item 2 the out.
        assertEquals(6, r.arguments().item(1).value().extract_long());
        assertEquals("s2", r.arguments().item(2).value().extract_string());
    }

    @Test @Timeout(60) void deferred() throws Exception {
        var ex = Executors.newCachedThreadPool();
        for (int n = 0; n < 100; n++) {
            Request[] rs = {add(0), add(1)};
            // Both readers block before the requests are sent. Each gets one of the two, in either
            // order, hence the comparison of sets. The loop runs 100 times to catch races between
            // them.
            Future<Request> a = ex.submit(client::get_next_response), b = ex.submit(client::get_next_response);
            client.send_multiple_requests_deferred(rs);
            assertEquals(Set.of(rs), Set.of(a.get(), b.get()));
            for (int i = 0; i < rs.length; i++)
                assertEquals(i + 3, rs[i].return_value().extract_long());
        }
        // Every deferred response has already been taken, so none is left.
        assertFalse(client.poll_next_response());
        Request r = add(4);
        r.send_deferred();
        r.get_response();
        assertTrue(r.poll_response());
        assertEquals(7, r.return_value().extract_long());
    }

    @Test void exceptionsIntoEnv() {
        ExceptionList el = client.create_exception_list();
        // With an exception list naming IDL:E:1.0, the user exception comes back as an
        // UnknownUserException holding its body. The same reply without the list becomes UNKNOWN
        // with the minor code asserted below.
        el.add(client.create_exception_tc("IDL:E:1.0", "E",
            new StructMember[] {new StructMember("code", client.get_primitive_tc(TCKind.tk_long), null)}));
        Request r = obj._create_request(null, "fail", client.create_list(0),
            client.create_named_value("", client.create_any(), 0), el, client.create_context_list());
        r.invoke();
        InputStream in = ((UnknownUserException)r.env().exception()).except.create_input_stream();
        assertEquals("IDL:E:1.0", in.read_string());
        assertEquals(7, in.read_long());
        r = obj._request("fail");
        r.invoke();
        assertEquals(1330446337, ((UNKNOWN)r.env().exception()).minor);
        r = obj._request("sys");
        r.invoke();
        // The minor code that the servant put in BAD_PARAM survives the trip back to the client.
        assertEquals(5, ((BAD_PARAM)r.env().exception()).minor);
    }

    @Test void oneway() throws Exception {
        client.send_multiple_requests_oneway(new Request[] {obj._request("ping"), obj._request("ping")});
        // A oneway request has no reply, so only the servant's latch shows that both pings
        // arrived.
        assertTrue(servant.pings.await(10, TimeUnit.SECONDS));
    }

    @Test void bounds() throws Exception {
        NVList nv = client.create_list(0);
        nv.add_item("a", ARG_IN.value);
        nv.add(ARG_OUT.value);
        // The list holds two items, so index 2 is out of range.
        assertThrows(Bounds.class, () -> nv.item(2));
        nv.remove(0);
        // Removing item 0 moves the out argument down to index 0.
        assertEquals(ARG_OUT.value, nv.item(0).flags());
        assertThrows(Bounds.class, () -> nv.remove(1));
        // New exception and context lists are empty, so any index is out of range.
        assertThrows(Bounds.class, () -> client.create_exception_list().item(0));
        assertThrows(Bounds.class, () -> client.create_context_list().remove(0));
    }
}

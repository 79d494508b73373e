/*
 * Tests a POA by sending requests from one ORB to a servant in another, both made by CDRTest.init.
 * Each test gets a fresh server ORB, client ORB and the server's root POA, and destroys both ORBs
 * afterwards. Every request goes through call, which rebuilds the reference in the client ORB from
 * its string form and sends "hi ". The Hello servant's reply appends the dispatching POA's name
 * and object id, so one string shows which adapter and id served it.
 */
package com.ibm.rmi.poa;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.omg.CORBA.ORB;
import org.omg.CORBA.portable.*;
import org.omg.PortableServer.*;
import org.omg.PortableServer.POAManagerPackage.AdapterInactive;
import org.omg.PortableServer.POAPackage.*;

class POATest
{
    static class Hello extends Servant implements InvokeHandler
    {
        public String[] _all_interfaces(POA poa, byte[] id) { return new String[] { "IDL:Hello:1.0" }; }

        public OutputStream _invoke(String op, InputStream in, ResponseHandler rh)
        {
            try {
                // POACurrent has context only while a request is being dispatched, so it is looked
                // up inside _invoke, where get_POA and get_object_id describe this very call.
                Current current = (Current)_orb().resolve_initial_references("POACurrent");
                OutputStream out = rh.createReply();
                // For the argument "hi " in RootPOA with id bytes X, the reply is "hi RootPOA"
                // followed by new String(X), as servantCalledFromSecondORB expects.
                out.write_string(in.read_string() + current.get_POA().the_name() + new String(current.get_object_id()));
                return out;
            } catch (org.omg.CORBA.UserException e) {
                // _invoke cannot declare the checked UserException (InvalidName, NoContext), so it
                // is wrapped.
                throw new IllegalStateException(e);
            }
        }
    }

    ORB server, client;
    POA root;

    @BeforeEach
    void start() throws Exception
    {
        // Two separate ORBs, so that a call really crosses from client to server instead of
        // staying local.
        server = com.ibm.rmi.iiop.CDRTest.init();
        client = com.ibm.rmi.iiop.CDRTest.init();
        root = POAHelper.narrow(server.resolve_initial_references("RootPOA"));
    }

    @AfterEach
    void end()
    {
        server.destroy();
        client.destroy();
    }

    /** A portable stub call from the client ORB. */
    String call(org.omg.CORBA.Object ref) throws Exception
    {
        // Stringifying in the server and destringifying in the client gives a client-side stub for
        // the server's object.
        ObjectImpl stub = (ObjectImpl)client.string_to_object(server.object_to_string(ref));
        // The second argument asks for a response, so _invoke waits for the reply and returns its
        // stream.
        OutputStream out = stub._request("hello", true);
        out.write_string("hi ");
        return stub._invoke(out).read_string();
    }

    @Test
    void servantCalledFromSecondORB() throws Exception
    {
        // Without this the manager stays in its holding state and call would block, as
        // managerStates shows.
        root.the_POAManager().activate();
        Hello hello = new Hello();
        // _this_object activates the servant in the root POA implicitly, so servant_to_id can then
        // return the id it got.
        org.omg.CORBA.Object ref = hello._this_object(server);
        byte[] id = root.servant_to_id(hello);
        assertEquals("hi RootPOA" + new String(id), call(ref));
        assertTrue(client.string_to_object(server.object_to_string(ref))._is_a("IDL:Hello:1.0"));
        assertSame(hello, root.reference_to_servant(ref));
        Current current = (Current)server.resolve_initial_references("POACurrent");
        // Outside a dispatch POACurrent has no context, so get_POA throws NoContext.
        assertThrows(org.omg.PortableServer.CurrentPackage.NoContext.class, current::get_POA);
    }

    @Test
    void managerStates() throws Exception
    {
        POAManager manager = root.the_POAManager();
        org.omg.CORBA.Object ref = root.servant_to_reference(new Hello());
        // The manager has not been activated, so the request sent on another thread is held.
        CompletableFuture<String> held = CompletableFuture.supplyAsync(() -> {
            try {
                return call(ref);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // After half a second the call must still be pending, proving that the held state queues
        // it instead of failing it.
        Thread.sleep(500);
        assertFalse(held.isDone());
        manager.activate();
        assertTrue(held.get(10, TimeUnit.SECONDS).startsWith("hi RootPOA"));
        // While discarding, new requests are rejected with TRANSIENT.
        manager.discard_requests(false);
        assertThrows(org.omg.CORBA.TRANSIENT.class, () -> call(ref));
        // Once inactive, requests get OBJ_ADAPTER and the manager cannot return to the active
        // state.
        manager.deactivate(false, false);
        assertThrows(org.omg.CORBA.OBJ_ADAPTER.class, () -> call(ref));
        assertThrows(AdapterInactive.class, manager::activate);
    }

    @Test
    void activationRules() throws Exception
    {
        root.the_POAManager().activate();
        Hello hello = new Hello();
        byte[] id = root.activate_object(hello);
        org.omg.CORBA.Object ref = root.id_to_reference(id);
        // The same servant cannot be activated under a second id.
        assertThrows(ServantAlreadyActive.class, () -> root.activate_object(hello));
        assertThrows(ObjectAlreadyActive.class, () -> root.activate_object_with_id(id, new Hello()));
        // After deactivation the old reference still reaches the server but no servant is found,
        // giving OBJECT_NOT_EXIST to the client and ObjectNotActive locally.
        root.deactivate_object(id);
        assertThrows(org.omg.CORBA.OBJECT_NOT_EXIST.class, () -> call(ref));
        assertThrows(ObjectNotActive.class, () -> root.deactivate_object(id));
        assertThrows(ObjectNotActive.class, () -> root.reference_to_servant(ref));
        POA other = POAHelper.narrow(client.resolve_initial_references("RootPOA"));
        // A reference made by the client ORB's root POA belongs to a different adapter, so the
        // server's root POA rejects it with WrongAdapter.
        assertThrows(WrongAdapter.class, () -> root.reference_to_id(other.create_reference("IDL:Hello:1.0")));
        assertThrows(org.omg.CORBA.NO_IMPLEMENT.class, () -> root.create_POA("child", null, null));
    }
}

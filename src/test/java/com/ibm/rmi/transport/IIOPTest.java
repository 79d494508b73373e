/*
 * Tests IIOP end to end between ORBs made by CDRTest.init; orb records each one so end destroys
 * them all. The server ORB encodes chars as UTF-8 and, through its ObjectResolver, makes a new
 * Echo for the key "lazy"; the client ORB uses defaults. Echo returns its string argument, sends a
 * user exception reply for "raise" and throws NO_PERMISSION for "fail". call builds and sends the
 * request again whenever the stub throws RemarshalException.
 */
package com.ibm.rmi.transport;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.CORBA.iiop.*;

import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.util.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.omg.CORBA.*;
import org.omg.CORBA.Object;
import org.omg.CORBA.portable.*;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

class IIOPTest
{
    /**
     * Passed to ORB.init for the GlassFish ORB so that it listens and looks up on the loopback
     * address.
     */
    static final String[] ARGS = { "-ORBLocalHost", "127.0.0.1", "-ORBInitialHost", "127.0.0.1" };
    /**
     * Order matters: server and client are entries 0 and 1, so glassFishClient finds its own ORB
     * at index 2.
     */
    private final List<org.omg.CORBA.ORB> orbs = new ArrayList<>();
    /** Its chars are UTF-8; its ObjectResolver gives an Echo for the subcontract 1 key "lazy". */
    private final com.ibm.rmi.iiop.ORB server = orb("com.ibm.CORBA.ORBCharEncoding", "UTF8", "com.ibm.CORBA.ObjectResolver",
        (ObjectResolver)key -> new String(key.getBytes()).equals("lazy") ? new Echo() : null), client = orb();

    static class Echo extends ObjectImpl implements InvokeHandler
    {
        public String[] _ids() { return new String[] { "IDL:test/Echo:1.0" }; }

        public OutputStream _invoke(String op, InputStream in, ResponseHandler rh) {
            // A system exception thrown here reaches the client with its minor code 7 and
            // COMPLETED_YES, as repliesAndCodeSets checks.
            if (op.equals("fail"))
                throw new NO_PERMISSION("no", 7, CompletionStatus.COMPLETED_YES);
            // For "raise" the body of the exception reply starts with the repository id, which the
            // client reads through ApplicationException.getId and again from its stream.
            OutputStream out = op.equals("raise") ? rh.createExceptionReply() : rh.createReply();
            out.write_string(op.equals("raise") ? "IDL:test/Oops:1.0" : in.read_string());
            return out;
        }
    }

    /**
     * props are key/value pairs handed on to CDRTest.init; the new ORB is appended and then
     * returned as the last element.
     */
    com.ibm.rmi.iiop.ORB orb(java.lang.Object... props) {
        orbs.add(com.ibm.rmi.iiop.CDRTest.init(props));
        return (com.ibm.rmi.iiop.ORB)orbs.get(orbs.size() - 1);
    }

    @AfterEach
    void end() {
        orbs.forEach(org.omg.CORBA.ORB::destroy);
    }

    /** A reference in the client to an object of the server. */
    Object ref(ObjectImpl obj) {
        return client.string_to_object(server.object_to_string(obj));
    }

    static String call(Object ref, String op, String arg) throws ApplicationException {
        // A RemarshalException means the request must be rebuilt, so each pass writes a fresh
        // request; every other exception leaves the loop.
        while (true) {
            try {
                OutputStream out = ((ObjectImpl)ref)._request(op, true);
                out.write_string(arg);
                return ((ObjectImpl)ref)._invoke(out).read_string();
            } catch (RemarshalException e) {
            }
        }
    }

    @Test
    void connectCallDisconnect() throws Exception {
        Echo echo = new Echo();
        server.connect(echo);
        Object ref = ref(echo);
        assertEquals("hi", call(ref, "echo", "hi"));
        // After disconnect the server no longer knows the key, so calls give OBJECT_NOT_EXIST and
        // _non_existent turns true.
        server.disconnect(echo);
        assertThrows(OBJECT_NOT_EXIST.class, () -> call(ref, "echo", "hi"));
        assertTrue(ref._non_existent());
    }

    @Test
    void registerAndResolve() throws Exception {
        Echo echo = new Echo();
        server.register(echo, "reg".getBytes(), null);
        Object ref = ref(echo);
        assertEquals("a", call(ref, "echo", "a"));
        // The key "lazy" was never registered; the server's ObjectResolver makes an Echo for it
        // when the request arrives.
        IOR lazy = ((com.ibm.rmi.SubcontractRegistry)server.getSubcontractRegistry()).createIOR("IDL:test/Echo:1.0", 1, "lazy".getBytes(), null);
        assertEquals("b", call(client.string_to_object(lazy.stringify()), "echo", "b"));
        server.unregister(echo);
        assertThrows(OBJECT_NOT_EXIST.class, () -> call(ref, "echo", "c"));
        // Registering on the client ORB is rejected with OBJ_ADAPTER.
        assertThrows(OBJ_ADAPTER.class, () -> client.register(echo, "x".getBytes(), null));
    }

    /** Replies of each kind; non-ASCII text both ways; an object never connected gets connected. */
    @Test
    void repliesAndCodeSets() throws Exception {
        Object ref = ref(new Echo());
        // Chars taking two, three and three bytes in UTF-8 must survive the trip both ways.
        assertEquals("\u00e4\u20ac\u4e2d", call(ref, "echo", "\u00e4\u20ac\u4e2d"));
        ApplicationException ae = assertThrows(ApplicationException.class, () -> call(ref, "raise", ""));
        assertEquals("IDL:test/Oops:1.0", ae.getId());
        assertEquals("IDL:test/Oops:1.0", ae.getInputStream().read_string());
        NO_PERMISSION np = assertThrows(NO_PERMISSION.class, () -> call(ref, "fail", ""));
        assertEquals(7, np.minor);
        assertEquals(CompletionStatus.COMPLETED_YES, np.completed);
        assertFalse(ref._is_a("IDL:test/Other:1.0"));
        assertFalse(ref._non_existent());
    }

    /** GIOP min(profile, MaxGIOPMinor) in the header; a late reply fails. */
    @Test
    void versionAndTimeout() throws Exception {
        // This ORB caps GIOP at minor version 1 and gives requests a timeout of 1.
        var old = orb("com.ibm.CORBA.MaxGIOPMinor", "1", "com.ibm.CORBA.RequestTimeout", "1");
        List<String> seen = new ArrayList<>();
        // A fake server on loopback that reads requests and never replies.
        try (ServerSocket ss = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            Thread t = new Thread(() -> {
                try (Socket s = ss.accept()) {
                    var in = s.getInputStream();
                    // Each pass reads the 12-byte GIOP header, skips a body whose size is in bytes
                    // 8 to 11 (big-endian by ByteBuffer's default), and records minor version
                    // (byte 5) and message type (byte 7, 0 for a request); it stops after two
                    // messages and closes the socket.
                    for (byte[] h; seen.size() < 2; seen.add(h[5] + "/" + h[7]))
                        in.readNBytes(ByteBuffer.wrap(h = in.readNBytes(12), 8, 4).getInt());
                } catch (IOException e) { }
            });
            t.start();
            Object[] refs = new Object[3];
            // Only minors 0 and 2 are built; refs[1] stays null.
            for (int minor = 0; minor < 3; minor += 2)
                refs[minor] = ClientSubcontract.makeObject(old, new com.ibm.rmi.IOR("IDL:test/Echo:1.0",
                    new com.ibm.rmi.Profile((byte)1, (byte)minor, "127.0.0.1", ss.getLocalPort(), new byte[1], null)));
            // The profile asks for GIOP 1.2, but the cap sends 1.1, hence "1/0" first; with no
            // reply the call times out with NO_RESPONSE.
            assertThrows(NO_RESPONSE.class, () -> call(refs[2], "echo", "x"));
            // Sent as GIOP 1.0 ("0/0"); the listener closes the socket after reading it, and this
            // call expects COMM_FAILURE.
            assertThrows(COMM_FAILURE.class, () -> call(refs[0], "echo", "x"));
            t.join();
        }
        assertEquals(List.of("1/0", "0/0"), seen);
    }

    /** A published object's key answers LOCATION_FORWARD, which the client follows. */
    @Test
    void forwardLocateAndAddressing() throws Exception {
        server.publishINSService("Echo", new Echo());
        String url = "corbaloc::1.2@127.0.0.1:" + server.getTransportManager().getServerIIOPProfile().getPort() + "/Echo";
        // Default settings, locate requests on, and GIOP 1.2 addressing dispositions 1 and 2
        // (profile and full reference instead of the object key); each config gets its own ORB.
        String[][] configs = { {}, { "com.ibm.CORBA.enableLocateRequest", "true" },
                               { "com.ibm.CORBA.GIOPAddressingDisposition", "1" }, { "com.ibm.CORBA.GIOPAddressingDisposition", "2" } };
        for (String[] config : configs)
            assertEquals("f", call(orb((java.lang.Object[])config).string_to_object(url), "echo", "f"));
    }

    @Test
    void retries() throws Exception {
        var retrying = orb("com.ibm.CORBA.requestRetriesCount", "2", "com.ibm.CORBA.requestRetriesDelay", "10");
        // Failed connects left to simulate; the first call makes two attempts, taking it from 3 to
        // 1, and the second call fails once (1 to 0) and then connects on its retry.
        int[] failures = { 3 };
        retrying.getTransportManager().setTransport(new DefaultTransport() {
            public Socket createSocket(String host, int port) throws IOException {
                if (failures[0]-- > 0)
                    throw new IOException("down");
                return super.createSocket(host, port);
            }
        });
        Object ref = retrying.string_to_object(server.object_to_string(new Echo()));
        assertThrows(COMM_FAILURE.class, () -> call(ref, "echo", "r"));
        assertEquals(1, failures[0]);
        assertEquals("r", call(ref, "echo", "r"));
    }

    @Test
    void glassFishClient() throws Exception {
        Properties p = new Properties();
        // Selects the GlassFish ORB implementation instead of this one, so the server is reached
        // from a foreign ORB.
        p.put("org.omg.CORBA.ORBClass", "com.sun.corba.ee.impl.orb.ORBImpl");
        orbs.add(org.omg.CORBA.ORB.init(ARGS, p));
        assertEquals("gf", call(orbs.get(2).string_to_object(server.object_to_string(new Echo())), "echo", "gf"));
    }

    static class Base implements Serializable { int a; }

    static class Sub extends Base { String b; }

    /** The CodeBase that came with the first reply answers for Java classes. */
    @Test
    void codeBaseReachedRemotely() throws Exception {
        // One call opens the connection, whose first reply brings the server's CodeBase reference.
        call(ref(new Echo()), "echo", "");
        IOR ior = client.getTransportManager().getConnection("127.0.0.1", server.getTransportManager().getServerIIOPProfile().getPort()).codeBase;
        var codeBase = org.omg.SendingContext.CodeBaseHelper.narrow(client.string_to_object(ior.stringify()));
        var vh = javax.rmi.CORBA.Util.createValueHandler();
        String sub = vh.getRMIRepositoryID(Sub.class), base = vh.getRMIRepositoryID(Base.class);
        // bases lists just the direct superclass's repository id.
        assertArrayEquals(new String[] { base }, codeBase.bases(sub));
        var fvd = codeBase.metas(new String[] { sub })[0];
        assertEquals(base, fvd.base_value);
        // The value description holds only the fields that Sub itself declares.
        assertEquals("b", fvd.members[0].name);
        // The server reports an empty codebase string for the class.
        assertEquals("", codeBase.implementations(new String[] { sub })[0]);
    }
}

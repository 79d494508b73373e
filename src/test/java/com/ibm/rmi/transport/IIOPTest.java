package com.ibm.rmi.transport;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.CORBA.iiop.*;
import com.ibm.rmi.LocationForward;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.*;
import java.nio.ByteBuffer;
import java.util.*;

import javax.rmi.CORBA.Util;
import javax.rmi.CORBA.ValueHandler;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.omg.CORBA.*;
import org.omg.CORBA.ORB;
import org.omg.CORBA.Object;
import org.omg.CORBA.portable.*;

class IIOPTest
{
    static final String[] ARGS = { "-ORBLocalHost", "127.0.0.1", "-ORBInitialHost", "127.0.0.1" };
    private final List<ORB> orbs = new ArrayList<>();

    static class Echo extends ObjectImpl implements InvokeHandler
    {
        public String[] _ids() { return new String[] { "IDL:test/Echo:1.0" }; }

        public OutputStream _invoke(String op, InputStream in, ResponseHandler rh)
        {
            if (op.equals("fail"))
                throw new org.omg.CORBA.NO_PERMISSION("no", 7, CompletionStatus.COMPLETED_YES);
            OutputStream out = op.equals("raise") ? rh.createExceptionReply() : rh.createReply();
            out.write_string(op.equals("raise") ? "IDL:test/Oops:1.0" : in.read_string());
            return out;
        }
    }

    ORB orb(java.lang.Object... props)
    {
        Properties p = new Properties();
        p.put("org.omg.CORBA.ORBClass", "com.ibm.CORBA.iiop.ORB");
        p.put("com.ibm.CORBA.ListenerPort", "0");
        for (int i = 0; i < props.length; i += 2)
            p.put(props[i], props[i + 1]);
        ORB orb = ORB.init(ARGS, p);
        orbs.add(orb);
        return orb;
    }

    @AfterEach
    void end()
    {
        orbs.forEach(ORB::destroy);
    }

    /** A portable stub call: retried when forwarded. */
    static String call(Object ref, String op, String arg) throws ApplicationException
    {
        ObjectImpl o = (ObjectImpl)ref;
        while (true) {
            InputStream in = null;
            try {
                OutputStream out = o._request(op, true);
                out.write_string(arg);
                in = o._invoke(out);
                return in.read_string();
            } catch (RemarshalException e) {
            } finally {
                o._releaseReply(in);
            }
        }
    }

    @Test
    void connectCallDisconnect() throws Exception
    {
        ORB server = orb(), client = orb();
        Echo echo = new Echo();
        server.connect(echo);
        Object ref = client.string_to_object(server.object_to_string(echo));
        assertEquals("hi", call(ref, "echo", "hi"));
        server.disconnect(echo);
        assertThrows(OBJECT_NOT_EXIST.class, () -> call(ref, "echo", "hi"));
    }

    @Test
    void registerAndResolve() throws Exception
    {
        Echo resolved = new Echo();
        ObjectResolver resolver = key -> new String(key.getBytes()).equals("lazy") ? resolved : null;
        com.ibm.rmi.iiop.ORB server = (com.ibm.rmi.iiop.ORB)orb("com.ibm.CORBA.ObjectResolver", resolver);
        ORB client = orb();
        Echo echo = new Echo();
        server.register(echo, "reg".getBytes(), null);
        Object ref = client.string_to_object(server.object_to_string(echo));
        assertEquals("a", call(ref, "echo", "a"));
        IOR lazy = ((com.ibm.rmi.SubcontractRegistry)server.getSubcontractRegistry()).createIOR("IDL:test/Echo:1.0", 1, "lazy".getBytes(), null);
        assertEquals("b", call(client.string_to_object(lazy.stringify()), "echo", "b"));
        server.unregister(echo);
        assertThrows(OBJECT_NOT_EXIST.class, () -> call(ref, "echo", "c"));
        assertThrows(OBJ_ADAPTER.class, () -> ((com.ibm.rmi.iiop.ORB)client).register(new Echo(), "x".getBytes(), null));
    }

    @Test
    void exceptionsIsAAndNonExistent() throws Exception
    {
        ORB server = orb(), client = orb();
        Echo echo = new Echo();
        Object ref = client.string_to_object(server.object_to_string(echo));
        ApplicationException ae = assertThrows(ApplicationException.class, () -> call(ref, "raise", ""));
        assertEquals("IDL:test/Oops:1.0", ae.getId());
        assertEquals("IDL:test/Oops:1.0", ae.getInputStream().read_string());
        NO_PERMISSION np = assertThrows(NO_PERMISSION.class, () -> call(ref, "fail", ""));
        assertEquals(7, np.minor);
        assertEquals(CompletionStatus.COMPLETED_YES, np.completed);
        assertFalse(ref._is_a("IDL:test/Other:1.0"));
        assertFalse(ref._non_existent());
        server.disconnect(echo);
        assertTrue(ref._non_existent());
    }

    /** GIOP min(profile, MaxGIOPMinor) in the header; a late reply fails. */
    @Test
    void versionAndTimeout() throws Exception
    {
        ORB client = orb("com.ibm.CORBA.MaxGIOPMinor", "1", "com.ibm.CORBA.RequestTimeout", "1");
        List<String> seen = Collections.synchronizedList(new ArrayList<>());
        try (ServerSocket ss = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            Thread t = new Thread(() -> {
                try (Socket s = ss.accept()) {
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    for (byte[] h = new byte[12]; seen.size() < 2; seen.add(h[5] + "/" + h[7])) {
                        in.readFully(h);
                        in.readFully(new byte[ByteBuffer.wrap(h, 8, 4).getInt()]);
                    }
                } catch (IOException e) { }
            });
            t.start();
            Object[] refs = new Object[3];
            for (int minor = 0; minor < 3; minor += 2)
                refs[minor] = ClientSubcontract.makeObject((com.ibm.rmi.iiop.ORB)client, new com.ibm.rmi.IOR("IDL:test/Echo:1.0",
                    new com.ibm.rmi.Profile((byte)1, (byte)minor, "127.0.0.1", ss.getLocalPort(), new byte[] { 1 }, null)));
            long start = System.currentTimeMillis();
            assertThrows(NO_RESPONSE.class, () -> call(refs[2], "echo", "x"));
            assertTrue(System.currentTimeMillis() - start >= 900);
            assertThrows(COMM_FAILURE.class, () -> call(refs[0], "echo", "x"));
            t.join();
        }
        assertEquals(List.of("1/0", "0/0"), seen);
    }

    @Test
    void forwardLocateAndAddressing() throws Exception
    {
        com.ibm.rmi.iiop.ORB server = (com.ibm.rmi.iiop.ORB)orb();
        IOR target = server.objectToIOR(new Echo());
        server.getSubcontractRegistry().registerServerSubcontract(5, new ServerSubcontract() {
            public IOR createObjref(UserKey k, Object o, Profile p) { return null; }
            public void destroyObjref(Object o) { }
            public java.lang.Object locate(ObjectKey k) { throw new LocationForward(target, false); }
        });
        String fwd = ((com.ibm.rmi.SubcontractRegistry)server.getSubcontractRegistry()).createIOR("IDL:test/Echo:1.0", 5, new byte[] { 1 }, null).stringify();
        String[][] configs = { {}, { "com.ibm.CORBA.enableLocateRequest", "true" },
                               { "com.ibm.CORBA.GIOPAddressingDisposition", "1" }, { "com.ibm.CORBA.GIOPAddressingDisposition", "2" } };
        for (String[] config : configs)
            assertEquals("f", call(orb((java.lang.Object[])config).string_to_object(fwd), "echo", "f"));
    }

    @Test
    void retries() throws Exception
    {
        ORB server = orb(), client = orb("com.ibm.CORBA.requestRetriesCount", "2", "com.ibm.CORBA.requestRetriesDelay", "10");
        int[] failures = { 3 };
        ((com.ibm.rmi.iiop.ORB)client).getTransportManager().setTransport(new DefaultTransport() {
            public Socket createSocket(String host, int port) throws IOException
            {
                if (failures[0]-- > 0)
                    throw new IOException("down");
                return super.createSocket(host, port);
            }
        });
        Object ref = client.string_to_object(server.object_to_string(new Echo()));
        assertThrows(COMM_FAILURE.class, () -> call(ref, "echo", "r"));
        assertEquals(1, failures[0]);
        assertEquals("r", call(ref, "echo", "r"));
    }

    @Test
    void codeSets() throws Exception
    {
        ORB server = orb("com.ibm.CORBA.ORBCharEncoding", "UTF8"), client = orb();
        String text = "\u00e4\u20ac\u4e2d";
        assertEquals(text, call(client.string_to_object(server.object_to_string(new Echo())), "echo", text));
    }

    @Test
    void glassFishClient() throws Exception
    {
        ORB server = orb();
        Properties p = new Properties();
        p.put("org.omg.CORBA.ORBClass", "com.sun.corba.ee.impl.orb.ORBImpl");
        ORB gf = ORB.init(ARGS, p);
        orbs.add(gf);
        assertEquals("gf", call(gf.string_to_object(server.object_to_string(new Echo())), "echo", "gf"));
    }

    static class Base implements Serializable { int a; }

    static class Sub extends Base { String b; }

    @Test
    void codeBaseReachedRemotely() throws Exception
    {
        ORB server = orb(), client = orb();
        Object ref = client.string_to_object(server.object_to_string(new Echo()));
        call(ref, "echo", "");
        Profile p = ((ClientSubcontract)((ObjectImpl)ref)._get_delegate()).marshal().getProfile();
        IOR ior = ((com.ibm.rmi.iiop.ORB)client).getTransportManager().getConnection(p.getHost(), p.getPort()).codeBase;
        org.omg.SendingContext.CodeBase codeBase = org.omg.SendingContext.CodeBaseHelper.narrow(client.string_to_object(ior.stringify()));
        ValueHandler vh = Util.createValueHandler();
        String sub = vh.getRMIRepositoryID(Sub.class), base = vh.getRMIRepositoryID(Base.class);
        assertArrayEquals(new String[] { base }, codeBase.bases(sub));
        org.omg.CORBA.ValueDefPackage.FullValueDescription fvd = codeBase.metas(new String[] { sub })[0];
        assertEquals(base, fvd.base_value);
        assertEquals("b", fvd.members[0].name);
        assertEquals(1, codeBase.implementations(new String[] { sub }).length);
        assertThrows(NO_IMPLEMENT.class, codeBase::get_ir);
    }
}

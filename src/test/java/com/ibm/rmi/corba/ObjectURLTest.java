package com.ibm.rmi.corba;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.CORBA.iiop.Profile;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;

class ObjectURLTest
{
    private final List<org.omg.CORBA.ORB> orbs = new ArrayList<>();
    @TempDir Path dir;

    @AfterEach
    void end()
    {
        orbs.forEach(org.omg.CORBA.ORB::destroy);
    }

    private com.ibm.CORBA.iiop.ORB orb(String[] args, String... props)
    {
        Properties p = new Properties();
        p.put("org.omg.CORBA.ORBClass", "com.ibm.CORBA.iiop.ORB");
        p.put("com.ibm.CORBA.ListenerPort", "0");
        for (int i = 0; i < props.length; i += 2)
            p.put(props[i], props[i + 1]);
        List<String> a = new ArrayList<>(Arrays.asList("-ORBLocalHost", "127.0.0.1", "-ORBInitialHost", "127.0.0.1"));
        a.addAll(Arrays.asList(args));
        orbs.add(org.omg.CORBA.ORB.init(a.toArray(new String[0]), p));
        return (com.ibm.CORBA.iiop.ORB)orbs.get(orbs.size() - 1);
    }

    private static int port(com.ibm.CORBA.iiop.ORB orb)
    {
        return orb.getTransportManager().getServerIIOPProfile().getPort();
    }

    private static Profile profile(ORB orb, String url)
    {
        return orb.objectToIOR(orb.string_to_object(url)).getProfile();
    }

    private String file(String name, String text) throws Exception
    {
        return Files.writeString(dir.resolve(name), text + "\n").toUri().toString();
    }

    private static String key(Profile p)
    {
        return new String(p.getObjectKey());
    }

    @Test
    void stringToObjectForms() throws Exception
    {
        com.ibm.CORBA.iiop.ORB a = orb(new String[0]), b = orb(new String[0]);
        BootstrapServer svc = new BootstrapServer(a);
        a.register_initial_reference("Svc", svc);
        String ior = a.object_to_string(svc);
        assertEquals(ior, b.object_to_string(b.string_to_object(ior)));
        assertEquals(ior, b.object_to_string(b.string_to_object(file("ior", ior))));
        // corbaloc to a published name is forwarded to the object
        org.omg.CORBA.Object ref = b.string_to_object("corbaloc:iiop:1.2@127.0.0.1:" + port(a) + "/Svc");
        org.omg.CORBA.portable.InputStream in = Corbaloc.call(ref, "list", null);
        assertTrue(in.read_ulong() > 0);
    }

    @Test
    void initialReferencesFromInit() throws Exception
    {
        com.ibm.CORBA.iiop.ORB a = orb(new String[0]);
        List<String> names = Arrays.asList(a.list_initial_services());
        for (String n : new String[] { "RootPOA", "POACurrent", "DynAnyFactory", "CodecFactory", "PICurrent" }) {
            assertTrue(names.contains(n), n);
            assertNotNull(a.resolve_initial_references(n));
        }
        assertThrows(InvalidName.class, () -> a.register_initial_reference("", new BootstrapServer(a)));
        assertThrows(InvalidName.class, () -> a.register_initial_reference("RootPOA", new BootstrapServer(a)));
    }

    @Test
    void initialReferencesFromArgumentsAndDefaultInitRef() throws Exception
    {
        String dflt = file("X", "corbaloc::127.0.0.1:9/Y").replace("/X", "");
        com.ibm.CORBA.iiop.ORB a = orb(new String[] { "-ORBInitRef", "A=corbaloc::127.0.0.1:5/KA",
                                                      "-ORBDefaultInitRef", dflt },
                                       "org.omg.CORBA.ORBInitRef.A", "corbaloc::127.0.0.1:6/No",
                                       "org.omg.CORBA.ORBInitRef.B", "corbaloc:iiop:1.1@127.0.0.1/KB");
        Profile pa = a.objectToIOR(a.resolve_initial_references("A")).getProfile();
        assertEquals(5, pa.getPort());
        assertEquals("KA", key(pa));
        Profile pb = a.objectToIOR(a.resolve_initial_references("B")).getProfile();
        assertEquals(2809, pb.getPort());
        assertEquals(1, pb.getMinor());
        // the default: <url>/X, a file holding a corbaloc
        assertEquals("Y", key(a.objectToIOR(a.resolve_initial_references("X")).getProfile()));
    }

    @Test
    void bootstrapServerAcrossOrbs() throws Exception
    {
        com.ibm.CORBA.iiop.ORB a = orb(new String[0]);
        BootstrapServer svc = new BootstrapServer(a);
        a.register_initial_reference("Svc", svc);
        com.ibm.CORBA.iiop.ORB b = orb(new String[0], "com.ibm.CORBA.BootstrapHost", "127.0.0.1",
                                       "com.ibm.CORBA.BootstrapPort", "" + port(a));
        assertEquals(a.object_to_string(svc), b.object_to_string(b.resolve_initial_references("Svc")));
        assertTrue(Arrays.asList(b.list_initial_services()).containsAll(Arrays.asList("Svc", "RootPOA")));
        assertThrows(InvalidName.class, () -> b.resolve_initial_references("None"));
        String[] servers = { "127.0.0.1:1", "127.0.0.1:" + port(a) };
        assertNotNull(b.resolve_initial_references_remote("Svc", servers));
        assertEquals(Arrays.asList("Svc"), Arrays.asList(b.list_initial_services_remote(servers)));
    }

    @Test
    void corbalocParsing() throws Exception
    {
        com.ibm.CORBA.iiop.ORB a = orb(new String[0]);
        a.register_initial_reference("Svc", new BootstrapServer(a));
        Profile p = profile(a, "corbaloc::127.0.0.1/a%2Fb%20c");
        assertEquals(2809, p.getPort());
        assertEquals(0, p.getMinor());
        assertEquals("a/b c", key(p));
        assertEquals("NameService", key(profile(a, "corbaloc:iiop:1.2@127.0.0.1:7")));
        // of several addresses the first that answers
        assertEquals(port(a), profile(a, "corbaloc::127.0.0.1:1,:127.0.0.1:" + port(a) + "/Svc").getPort());
        assertSame(a.resolve_initial_references("RootPOA"), a.string_to_object("corbaloc:rir:/RootPOA"));
        for (String bad : new String[] { "corbaloc:", "corbaloc:http://h/k", "corbaloc:iiop:1@h/k",
                                          "corbaloc::h:x/k", "corbaloc:rir:,:h/k", "corbaloc::h/%4" })
            assertThrows(BAD_PARAM.class, () -> a.string_to_object(bad), bad);
    }

    @Test
    void urlIndirectionDepth() throws Exception
    {
        com.ibm.CORBA.iiop.ORB a = orb(new String[0]);
        String f1 = file("f1", "corbaloc::127.0.0.1/K"), f2 = file("f2", f1), f3 = file("f3", f2);
        assertEquals("K", key(profile(a, f2)));
        assertThrows(BAD_PARAM.class, () -> a.string_to_object(f3));
        assertThrows(BAD_PARAM.class, () -> a.string_to_object(dir.resolve("none").toUri().toString()));
    }

    @Test
    void servicesFileOnlyWhenNotSINO() throws Exception
    {
        String url = file("services", "# services\nS=corbaloc::127.0.0.1:7/S");
        com.ibm.CORBA.iiop.ORB a = orb(new String[0], "com.ibm.CORBA.InitialReferencesURL", url,
                                       "com.ibm.CORBA.SINOClient", "false");
        assertEquals(7, a.objectToIOR(a.resolve_initial_references("S")).getProfile().getPort());
        assertTrue(Arrays.asList(a.list_initial_services()).contains("S"));
        com.ibm.CORBA.iiop.ORB b = orb(new String[0], "com.ibm.CORBA.InitialReferencesURL", url);
        assertThrows(InvalidName.class, () -> b.resolve_initial_references("S"));
    }

    @Test
    void corbanameAtANamingService() throws Exception
    {
        int gfPort;
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
            gfPort = s.getLocalPort();
        }
        Properties p = new Properties();
        p.put("org.omg.CORBA.ORBClass", "com.sun.corba.ee.impl.orb.ORBImpl");
        p.put("com.sun.corba.ee.ORBServerHost", "127.0.0.1");
        p.put("com.sun.corba.ee.ORBServerPort", "" + gfPort);
        org.omg.CORBA.ORB gf = org.omg.CORBA.ORB.init(new String[0], p);
        orbs.add(gf);
        Object tns = Class.forName("com.sun.corba.ee.impl.naming.cosnaming.TransientNameService")
            .getConstructor(Class.forName("com.sun.corba.ee.spi.orb.ORB")).newInstance(gf);
        NamingContextExt root = NamingContextExtHelper.narrow((org.omg.CORBA.Object)tns.getClass()
            .getMethod("initialNamingContext").invoke(tns));
        String bound = gf.object_to_string(root.bind_new_context(root.to_name("a b")));
        String loc = "corbaname::127.0.0.1:" + gfPort;
        com.ibm.CORBA.iiop.ORB a = orb(new String[] { "-ORBDefaultInitRef", loc });
        String expected = key(profile(a, bound));
        assertEquals(expected, key(profile(a, loc + "#a%20b")));
        // the default for corbaname: <url>#name
        assertEquals(expected, key(a.objectToIOR(a.resolve_initial_references("a b")).getProfile()));
        assertThrows(BAD_PARAM.class, () -> a.string_to_object(loc + "#none"));
    }
}

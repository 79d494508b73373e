package com.ibm.rmi.corba;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.*;
import java.util.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.ORBPackage.InvalidName;

class ObjectURLTest
{
    final List<org.omg.CORBA.ORB> orbs = new ArrayList<>();
    @TempDir Path dir;

    @AfterEach
    void end()
    {
        orbs.forEach(org.omg.CORBA.ORB::destroy);
    }

    com.ibm.CORBA.iiop.ORB orb(String... args)
    {
        Properties p = new Properties();
        p.put("org.omg.CORBA.ORBClass", "com.ibm.CORBA.iiop.ORB");
        p.put("com.ibm.CORBA.ListenerPort", "0");
        p.put("com.ibm.CORBA.BootstrapPort", "1");
        for (int i = 0; i < args.length; i += 2)
            p.put(args[i], args[i + 1]);
        List<String> a = new ArrayList<>(asList("-ORBLocalHost", "127.0.0.1", "-ORBInitialHost", "127.0.0.1"));
        a.addAll(asList(args));
        orbs.add(org.omg.CORBA.ORB.init(a.toArray(new String[0]), p));
        return (com.ibm.CORBA.iiop.ORB)orbs.get(orbs.size() - 1);
    }

    static String ref(ORB orb, String name) throws Exception
    {
        var p = orb.objectToIOR(name.contains(":") ? orb.string_to_object(name) : orb.resolve_initial_references(name)).getProfile();
        return p.getHost() + ":" + p.getPort() + " 1." + p.getMinor() + " " + new String(p.getObjectKey());
    }

    String file(String name, String text) throws Exception
    {
        return Files.writeString(dir.resolve(name), text).toUri().toString();
    }

    @Test
    void stringToObjectFormsAndURLDepth() throws Exception
    {
        var a = orb();
        String ior = a.object_to_string(new BootstrapServer(a));
        String f2 = file("f2", file("f1", ior)), f3 = file("f3", f2);
        assertEquals(ior, a.object_to_string(a.string_to_object(f2)));
        assertThrows(BAD_PARAM.class, () -> a.string_to_object(f3));
        assertThrows(BAD_PARAM.class, () -> a.string_to_object(f3 + "x"));
    }

    @Test
    void initialReferencesFromInit() throws Exception
    {
        var a = orb();
        for (String n : "RootPOA POACurrent DynAnyFactory CodecFactory PICurrent".split(" ")) {
            assertTrue(asList(a.list_initial_services()).contains(n), n);
            assertNotNull(a.resolve_initial_references(n));
        }
        for (String n : new String[] { "", "RootPOA" })
            assertThrows(InvalidName.class, () -> a.register_initial_reference(n, new BootstrapServer(a)));
    }

    @Test
    void initialReferencesFromArgumentsAndDefaultInitRef() throws Exception
    {
        String dflt = file("X", "corbaloc::h/Y").replace("/X", "");
        var a = orb("-ORBInitRef", "A=corbaloc::h/KA", "-ORBDefaultInitRef", dflt,
                    "org.omg.CORBA.ORBInitRef.A", "corbaloc::h/No", "org.omg.CORBA.ORBInitRef.B", "corbaloc::h/KB");
        assertEquals(asList("h:2809 1.0 KA", "h:2809 1.0 KB", "h:2809 1.0 Y"), asList(ref(a, "A"), ref(a, "B"), ref(a, "X")));
    }

    @Test
    void bootstrapServerAcrossOrbs() throws Exception
    {
        var a = orb();
        var svc = new BootstrapServer(a);
        a.register_initial_reference("Svc", svc);
        int port = a.getTransportManager().getServerIIOPProfile().getPort();
        var b = orb("com.ibm.CORBA.BootstrapPort", "" + port);
        assertEquals(a.object_to_string(svc), b.object_to_string(b.resolve_initial_references("Svc")));
        assertTrue(asList(b.list_initial_services()).containsAll(asList("Svc", "RootPOA")));
        assertThrows(InvalidName.class, () -> b.resolve_initial_references("None"));
        String[] servers = { "127.0.0.1:1", "127.0.0.1:" + port };
        assertNotNull(b.resolve_initial_references_remote("Svc", servers));
        assertEquals(asList("Svc"), asList(b.list_initial_services_remote(servers)));
    }

    @Test
    void corbalocParsing() throws Exception
    {
        var a = orb();
        assertEquals("h:2809 1.0 a/b+c", ref(a, "corbaloc::h,iiop:1.2@g:1/a%2Fb+c"));
        assertEquals("g:7 1.2 NameService", ref(a, "corbaloc:iiop:1.2@g:7"));
        assertSame(a.resolve_initial_references("RootPOA"), a.string_to_object("corbaloc:rir:/RootPOA"));
        for (String bad : "corbaloc:http://h/k corbaloc:iiop:1@h/k corbaloc::h:x/k corbaloc:rir:,:h/k corbaloc::h/%4".split(" "))
            assertThrows(BAD_PARAM.class, () -> a.string_to_object(bad), bad);
    }

    @Test
    void servicesFileOnlyWhenNotSINO() throws Exception
    {
        String url = file("services", "S=corbaloc::h/S");
        var a = orb("com.ibm.CORBA.InitialReferencesURL", url, "com.ibm.CORBA.SINOClient", "false");
        assertEquals("h:2809 1.0 S", ref(a, "S"));
        var b = orb("com.ibm.CORBA.InitialReferencesURL", url);
        assertThrows(InvalidName.class, () -> b.resolve_initial_references("S"));
    }

    @Test
    void corbanameAtANamingService() throws Exception
    {
        var s = new java.net.ServerSocket(0);
        String loc = "corbaname::127.0.0.1:" + s.getLocalPort();
        Properties p = new Properties();
        p.put("org.omg.CORBA.ORBClass", "com.sun.corba.ee.impl.orb.ORBImpl");
        p.put("com.sun.corba.ee.ORBServerHost", "127.0.0.1");
        p.put("com.sun.corba.ee.ORBServerPort", "" + s.getLocalPort());
        s.close();
        var gf = org.omg.CORBA.ORB.init(new String[0], p);
        orbs.add(gf);
        Class<?> c = Class.forName("com.sun.corba.ee.impl.naming.cosnaming.TransientNameService");
        var tns = c.getConstructor(Class.forName("com.sun.corba.ee.spi.orb.ORB")).newInstance(gf);
        var root = org.omg.CosNaming.NamingContextExtHelper.narrow((org.omg.CORBA.Object)c.getMethod("initialNamingContext").invoke(tns));
        String bound = gf.object_to_string(root.bind_new_context(root.to_name("a b")));
        var a = orb("-ORBDefaultInitRef", loc);
        assertEquals(ref(a, bound), ref(a, loc + "#a%20b"));
        assertEquals(ref(a, bound), ref(a, "a b"));
        assertThrows(BAD_PARAM.class, () -> a.string_to_object(loc + "#none"));
    }
}

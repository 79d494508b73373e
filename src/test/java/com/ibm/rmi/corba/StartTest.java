/*
 * Tests ORB start-up and services, starting with how ORB properties, system properties, arguments
 * and applet parameters combine into settings. It also covers plugin loading through
 * ORBPluginClass properties, the order of run, shutdown and destroy, the value and policy factory
 * registries, and per-thread proxy servants. Before each test, start() makes an ORB with the Pools
 * and Box plugins and the argument -ORBExtra x. end() destroys every ORB that init() recorded,
 * including any made inside a test.
 */
package com.ibm.rmi.corba;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.CORBA.iiop.*;
import com.ibm.CORBA.transport.ReaderPool;
import java.applet.*;
import java.net.URL;
import java.util.*;
import org.junit.jupiter.api.*;
import org.omg.CORBA.*;
import org.omg.CORBA.portable.ValueFactory;

public class StartTest
{
    /**
     * This prefix is added by props() to every key it is given.
     */
    static final String C = "com.ibm.CORBA.";
    final List<ORB> orbs = new ArrayList<>();
    ORB orb;

    static Properties props(String... kv)
    {
        Properties p = new Properties();
        p.put("org.omg.CORBA.ORBClass", "com.ibm.CORBA.iiop.ORB");
        p.put(C + "BootstrapHost", "127.0.0.1");
        p.put(C + "LocalHost", "127.0.0.1");
        for (int i = 0; i < kv.length; i += 2)
            p.put(C + kv[i], kv[i + 1]);
        return p;
    }

    ORB init(Properties p, String... args)
    {
        orbs.add((ORB)ORB.init(args, p));
        return orbs.get(orbs.size() - 1);
    }

    @BeforeEach
    void start()
    {
        String plug = "ORBPluginClass.com.ibm.rmi.corba.StartTest$";
        // Each plugin key is ORBPluginClass. followed by the nested class's binary name, with an
        // empty value. The pair -ORBExtra x is read back later as C + "Extra".
        orb = init(props(plug + "Box", "", plug + "Pools", ""), "-ORBExtra", "x");
    }

    @AfterEach
    void end()
    {
        orbs.forEach(ORB::destroy);
    }

    @Test
    void configuration()
    {
        Properties sys = props("requestRetriesCount", "2", "requestRetriesDelay", "2", "RequestTimeout", "2");
        // The finally block removes these system properties again so that later tests do not see
        // them.
        System.getProperties().putAll(sys);
        try {
            ORB o = init(props("requestRetriesDelay", "3", "RequestTimeout", "30", "BootstrapPort", "4", "FragmentSize", "100",
                               "ThreadPool.MaximumSize", "5", "ThreadPool.MinimumSize", "8"), "-ORBInitialPort", "1050");
            // Expected values are: retries count 2 from the system property alone, delay 3 and
            // timeout 30 where the ORB properties beat the system ones, and the timeout read back
            // as 30000. -ORBInitialPort 1050 beats BootstrapPort 4, FragmentSize 100 reads back as
            // 96, and a minimum of 8 above the maximum of 5 reads back as 5.
            assertEquals(List.of(2, 3, 30000, 1050, 96, 5), List.of(o.getRequestRetriesCount(), o.getRequestRetriesDelay(),
                         o.getRequestTimeout(), o.getBootstrapPort(), o.getFragmentSize(), o.getThreadPoolMinSize()));
        } finally {
            System.getProperties().keySet().removeAll(sys.keySet());
        }
    }

    @Test
    void appletStart() throws Exception
    {
        // The ORB reads these full property names through the stub's getParameter.
        Properties params = props("RequestTimeout", "5", "InitialReferencesURL", "refs", "ServerId", "7");
        URL code = new URL("http://127.0.0.1:8080/code/"), doc = new URL(code, "/doc/page");
        Applet applet = new Applet() { };
        applet.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return doc; }
            public URL getCodeBase() { return code; }
            public String getParameter(String name) { return params.getProperty(name); }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int w, int h) { }
        });
        Properties p = props("RequestTimeout", "4");
        p.remove(C + "BootstrapHost");
        ORB o = (ORB)ORB.init(applet, p);
        orbs.add(o);
        assertEquals(List.of("127.0.0.1", 2809, 5000, new URL(doc, "refs"), -1), List.of(o.getBootstrapHost(),
                     o.getBootstrapPort(), o.getRequestTimeout(), o.getInitialReferencesURL(), o.getServerId()));
    }

    @Test
    void propertiesAtRunTime()
    {
        // setProperty returns true and applies the value at once for a known name; it returns
        // false for an unknown one.
        assertTrue(orb.setProperty(C + "BootstrapPort", "1234"));
        assertEquals(1234, orb.getBootstrapPort());
        assertFalse(orb.setProperty("no.such", "1"));
        Properties own = new Properties();
        // This source is backed by own, and its setProperty reports whether the name already had a
        // value.
        PropertyManager pm = new PropertyManager() {
            public String getProperty(String n) { return own.getProperty(n); }
            public boolean setProperty(String n, String v) { return own.put(n, v) != null; }
        };
        // readProperties finds Extra, which was given as -ORBExtra x. Once own holds it, setting
        // it again returns true, while asking this way for Debug throws BAD_PARAM.
        own.putAll(orb.readProperties(pm, new String[] {C + "Extra"}, null));
        assertEquals("x", orb.getProperty(C + "Extra"));
        assertTrue(orb.setProperty(C + "Extra", "y"));
        assertThrows(BAD_PARAM.class, () -> orb.readProperties(pm, new String[] {C + "Debug"}, null));
    }

    /**
     * Serves as both the thread pool and the reader pool: it runs each task on the caller's thread
     * and records that cleanup was called.
     */
    public static class Pools implements Plugin, ThreadPool, ReaderPool
    {
        boolean cleaned;
        public void init(org.omg.CORBA.ORB orb) { }
        public void execute(Runnable r) { r.run(); }
        public void cleanup() { cleaned = true; }
        public void startReader(Runnable r) { execute(r); }
    }

    /**
     * One object fills the transport, WLM, PMI, LSD and J2EE container roles. init keeps the
     * reader pool, which plugins() expects to be the Pools instance. Any value factory id starting
     * with IDL:v/ is refused with NO_PERMISSION, both when registering and when unregistering.
     */
    public static class Box extends com.ibm.rmi.transport.DefaultTransport implements WLMPlugin, PMIPlugin, LSDPlugin, J2EEContainerPlugin
    {
        ReaderPool pool;
        public void init(org.omg.CORBA.ORB orb) { pool = ((ORB)orb).getReaderPool(); }
        public void checkRegister_value_factory(String id) { checkUnregister_value_factory(id); }
        public void checkUnregister_value_factory(String id) { if (id.startsWith("IDL:v/")) throw new NO_PERMISSION(); }
    }

    @Test
    void plugins()
    {
        Pools pools = (Pools)orb.getPlugins()[0];
        Box c = (Box)orb.getPlugins()[1];
        assertTrue(pools == orb.getThreadPool() && pools == c.pool);
        assertSame(c, orb.pluginRegistry().getElement(C + "transport.Transport"));
        assertEquals(1, orb.getPlugins(C + "iiop.ThreadPool").length);
        assertTrue(c == orb.getWLMPlugin() && c == orb.getPMIServer() && c == orb.getLSDPlugin() && c == orb.getJ2EEContainerPlugin());
        // Replacing the thread pool must call cleanup on the old one.
        orb.setThreadPool(new com.ibm.rmi.transport.DefaultThreadPool(orb));
        assertTrue(pools.cleaned);
    }

    @Test
    void lifecycle() throws Exception
    {
        // run() blocks until shutdown. The loop waits until the thread is WAITING or has ended.
        Thread t = new Thread(orb::run);
        t.start();
        while (t.isAlive() && t.getState() != Thread.State.WAITING)
            Thread.sleep(10);
        assertTrue(t.isAlive());
        // After shutdown, run returns and initial-reference calls throw BAD_INV_ORDER; after
        // destroy they throw OBJECT_NOT_EXIST.
        orb.shutdown(false);
        t.join(5000);
        assertFalse(t.isAlive());
        assertThrows(BAD_INV_ORDER.class, orb::list_initial_services);
        assertThrows(BAD_INV_ORDER.class, () -> orb.resolve_initial_references("PICurrent"));
        orb.destroy();
        assertThrows(OBJECT_NOT_EXIST.class, () -> orb.resolve_initial_references("PICurrent"));
        // This ORB is made by its constructor and never initialised. Its run throws BAD_INV_ORDER,
        // and getThreadPool throws NullPointerException with the message shown.
        com.ibm.CORBA.iiop.ORB raw = new com.ibm.CORBA.iiop.ORB();
        assertThrows(BAD_INV_ORDER.class, raw::run);
        assertEquals("The ORB has no ThreadPool", assertThrows(NullPointerException.class, raw::getThreadPool).getMessage());
    }

    @Test
    void valueFactories()
    {
        ValueFactory f = in -> null;
        String id = "IDL:x/Y:1.0";
        // Registering returns the factory it replaces, which is null here. After unregistering,
        // lookup throws BAD_PARAM.
        assertNull(orb.register_value_factory(id, f));
        assertSame(f, orb.lookup_value_factory(id));
        orb.unregister_value_factory(id);
        assertThrows(BAD_PARAM.class, () -> orb.lookup_value_factory(id));
        // With nothing registered, the id for StartTest$V gives a VDefaultFactory.
        assertTrue(orb.lookup_value_factory("IDL:com/ibm/rmi/corba/StartTest$V:1.0") instanceof VDefaultFactory);
        assertThrows(NO_PERMISSION.class, () -> orb.register_value_factory("IDL:v/Y:1.0", f));
        assertThrows(NO_PERMISSION.class, () -> orb.unregister_value_factory("IDL:v/Y:1.0"));
    }

    public static class VDefaultFactory implements ValueFactory
    {
        public java.io.Serializable read_value(org.omg.CORBA_2_3.portable.InputStream in) { return null; }
    }

    /**
     * Once registered, this factory makes create_policy(99) return null.
     */
    static class PF extends LocalObject implements org.omg.PortableInterceptor.PolicyFactory
    {
        public Policy create_policy(int type, Any value) { return null; }
    }

    @Test
    void policyFactories() throws Exception
    {
        // An unknown policy type throws PolicyError, and registering the same type twice throws
        // BAD_INV_ORDER.
        assertThrows(PolicyError.class, () -> orb.create_policy(99, null));
        orb.register_policy_factory(99, new PF());
        assertThrows(BAD_INV_ORDER.class, () -> orb.register_policy_factory(99, new PF()));
        assertNull(orb.create_policy(99, null));
    }

    @Test
    void proxyServantPerThread() throws Exception
    {
        orb.setProxyServantInvoke(new ServantObject());
        // The proxy servant is kept per thread, so another thread sees null until this thread
        // clears it.
        assertNull(java.util.concurrent.CompletableFuture.supplyAsync(orb::getProxyServantInvoke).get());
        assertNotNull(orb.getProxyServantInvoke());
        orb.clearProxyServantInvoke();
        assertNull(orb.getProxyServantInvoke());
    }
}

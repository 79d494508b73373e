package com.ibm.rmi.corba;

import com.ibm.CORBA.ras.ORBRas;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.omg.CORBA.SystemException;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;

/**
 * Registers and resolves the ORB's initial references. A name is looked up in the registered
 * references, the -ORBInitRef arguments and org.omg.CORBA.ORBInitRef.<name> properties, under
 * -ORBDefaultInitRef, in the services file, and last at the bootstrap server.
 */
public class InitialReferenceClient
{
    private final ORB orb;
    private final Map<String, org.omg.CORBA.Object> registered = new LinkedHashMap<>();
    private final Map<String, String> initRefs = new LinkedHashMap<>();
    private String defaultInitRef;
    private URL servicesURL;

    public InitialReferenceClient(ORB orb)
    {
        this.orb = orb;
    }

    /**
     * Takes "-ORBInitRef name=url" and "-ORBDefaultInitRef url" from the arguments.
     */
    public void setDefaultRefs(String[] args)
    {
        for (int i = 0; args != null && i + 1 < args.length; i++) {
            if ("-ORBInitRef".equals(args[i]))
                addInitRef(args[++i]);
            else if ("-ORBDefaultInitRef".equals(args[i]))
                defaultInitRef = args[++i];
        }
    }

    /**
     * Takes the org.omg.CORBA.ORBInitRef.<name> properties; the arguments come first.
     */
    public void setDefaultRefsFromProperties(Properties props)
    {
        String prefix = "org.omg.CORBA.ORBInitRef.";
        if (props == null)
            return;
        for (String key : props.stringPropertyNames())
            if (key.startsWith(prefix))
                initRefs.putIfAbsent(key.substring(prefix.length()), props.getProperty(key));
    }

    private void addInitRef(String nameAndURL)
    {
        int eq = nameAndURL == null ? -1 : nameAndURL.indexOf('=');
        if (eq > 0)
            initRefs.put(nameAndURL.substring(0, eq), nameAndURL.substring(eq + 1));
    }

    public void setServicesURL(URL url)
    {
        servicesURL = url;
    }

    /** The name=url lines of the services file; none when it is not set or cannot be read. */
    private Map<String, String> readServices()
    {
        Map<String, String> services = new LinkedHashMap<>();
        if (servicesURL == null)
            return services;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(servicesURL.openStream()))) {
            for (String line; (line = reader.readLine()) != null; ) {
                int eq = line.indexOf('=');
                if (eq > 0)
                    services.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        } catch (IOException e) {
            ORBRas.orbTrcLogger.exception(4104L, this, "readServices:88", e);
        }
        return services;
    }

    public synchronized void register_initial_reference(String name, org.omg.CORBA.Object ref) throws InvalidName
    {
        if (name == null || name.length() == 0 || registered.containsKey(name))
            throw new InvalidName(name);
        registered.put(name, ref);
        orb.publishINSService(name, ref);
    }

    public org.omg.CORBA.Object resolve_initial_references(String name) throws InvalidName
    {
        synchronized (this) {
            if (registered.containsKey(name))
                return registered.get(name);
        }
        String url = initRefs.get(name);
        if (url == null && defaultInitRef != null)
            url = defaultInitRef + (defaultInitRef.regionMatches(true, 0, "corbaname:", 0, 10) ? "#" : "/") + name;
        if (url == null)
            url = readServices().get(name);
        if (url != null)
            return orb.string_to_object(url);
        return resolve_initial_references_remote(name, new String[] { orb.getBootstrapHost() + ":" + orb.getBootstrapPort() });
    }

    /**
     * The local names and those of the bootstrap server, when it can be reached.
     */
    public String[] list_initial_services()
    {
        Set<String> names;
        synchronized (this) {
            names = new LinkedHashSet<>(registered.keySet());
        }
        names.addAll(initRefs.keySet());
        names.addAll(readServices().keySet());
        for (String name : list_initial_services_remote(new String[] { orb.getBootstrapHost() + ":" + orb.getBootstrapPort() }))
            names.add(name);
        return names.toArray(new String[0]);
    }

    /**
     * Asks the bootstrap servers ("host:port") in turn for name; the first non-nil answer wins.
     */
    public org.omg.CORBA.Object resolve_initial_references_remote(String name, String[] bootServers) throws InvalidName
    {
        for (String server : bootServers) {
            try {
                org.omg.CORBA.Object boot = bootstrapServer(server);
                InputStream in = Corbaloc.call(boot, "get", name);
                org.omg.CORBA.Object obj = in.read_Object();
                ((ObjectImpl)boot)._releaseReply(in);
                if (obj != null)
                    return obj;
            } catch (SystemException e) {
                if (ORBRas.isTrcLogging)
                    ORBRas.orbTrcLogger.trace(8208L, this, "resolve_initial_references_remote:152", server + ": " + e);
            }
        }
        throw new InvalidName(name);
    }

    /**
     * The names that the bootstrap servers ("host:port") list; one out of reach adds nothing.
     */
    public String[] list_initial_services_remote(String[] bootServers)
    {
        Set<String> names = new LinkedHashSet<>();
        for (String server : bootServers) {
            try {
                org.omg.CORBA.Object boot = bootstrapServer(server);
                InputStream in = Corbaloc.call(boot, "list", null);
                for (int n = in.read_ulong(); n > 0; n--)
                    names.add(in.read_string());
                ((ObjectImpl)boot)._releaseReply(in);
            } catch (SystemException e) {
                if (ORBRas.isTrcLogging)
                    ORBRas.orbTrcLogger.trace(8208L, this, "list_initial_services_remote:172", server + ": " + e);
            }
        }
        return names.toArray(new String[0]);
    }

    private org.omg.CORBA.Object bootstrapServer(String hostAndPort)
    {
        int colon = hostAndPort.lastIndexOf(':');
        return Corbaloc.makeObject(orb, (byte)1, (byte)0, hostAndPort.substring(0, colon),
                                   Integer.parseInt(hostAndPort.substring(colon + 1)),
                                   "INIT".getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
    }
}

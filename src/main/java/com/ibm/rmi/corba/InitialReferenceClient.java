/*
 * Resolves initial service names to object references. It tries, in order, references registered
 * locally, explicit name=url entries, a default base URL with the name appended, a services
 * properties file, and finally the bootstrap server through a corbaloc call. The setters only
 * record configuration, so they must run before resolving to take effect. Argument entries win
 * over property entries for the same name, because properties only fill names that are still
 * absent. list_initial_services merges the names from every source.
 */
package com.ibm.rmi.corba;

import com.ibm.CORBA.ras.ORBRas;

import java.io.IOException;
import java.net.URL;
import java.util.*;

import org.omg.CORBA.SystemException;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CORBA.portable.InputStream;

/**
 * The ORB's initial references, looked up in order: registered ones, -ORBInitRef and
 * org.omg.CORBA.ORBInitRef.<name>, -ORBDefaultInitRef, the services file, the bootstrap server.
 */
public class InitialReferenceClient
{
    private final ORB orb;
    private final Map<String, org.omg.CORBA.Object> registered = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Insertion order keeps the name=url entries in the order in which they were first given.
     */
    private final Map<String, String> initRefs = new LinkedHashMap<>();
    private String defaultInitRef;
    private URL servicesURL;

    public InitialReferenceClient(ORB orb)
    {
        this.orb = orb;
    }

    public void setDefaultRefs(String[] args)
    {
        // Pairs each flag with the argument after it; i + 1 < length keeps a trailing flag with no
        // value from being read. The loop steps by one, so each value is also tested as a flag.
        for (int i = 0; args != null && i + 1 < args.length; i++) {
            String value = args[i + 1];
            int eq = value == null ? -1 : value.indexOf('=');
            // eq > 0 requires a non-empty name: NameService=corbaloc::h:2809/NameService stores
            // NameService mapped to corbaloc::h:2809/NameService, while =x or a value without = is
            // dropped. A repeated name overwrites the earlier entry.
            if ("-ORBInitRef".equals(args[i]) && eq > 0)
                initRefs.put(value.substring(0, eq), value.substring(eq + 1));
            else if ("-ORBDefaultInitRef".equals(args[i]))
                defaultInitRef = value;
        }
    }

    public void setDefaultRefsFromProperties(Properties props)
    {
        String prefix = "org.omg.CORBA.ORBInitRef.";
        // putIfAbsent leaves names already set from command-line arguments in place.
        if (props != null)
            for (String key : props.stringPropertyNames())
                if (key.startsWith(prefix))
                    initRefs.putIfAbsent(key.substring(prefix.length()), props.getProperty(key));
    }

    public void setServicesURL(URL url)
    {
        servicesURL = url;
    }

    /** The name=url lines of the services file. */
    private Properties services()
    {
        Properties services = new Properties();
        // The file is reread on every call; a read failure is logged and yields an empty set, so
        // lookups fall through to the bootstrap server.
        if (servicesURL != null) {
            try (java.io.InputStream in = servicesURL.openStream()) {
                services.load(in);
            } catch (IOException e) {
                ORBRas.orbTrcLogger.exception(4104L, this, "services", e);
            }
        }
        return services;
    }

    private String[] bootstrapServer()
    {
        // The bootstrap server is a single host:port entry built from the ORB's settings.
        return new String[] { orb.getBootstrapHost() + ":" + orb.getBootstrapPort() };
    }

    public void register_initial_reference(String name, org.omg.CORBA.Object ref) throws InvalidName
    {
        // putIfAbsent tests and inserts in one step, so a second registration of the same name
        // fails with InvalidName and the first reference stays.
        if (name == null || name.length() == 0 || registered.putIfAbsent(name, ref) != null)
            throw new InvalidName(name);
        orb.publishINSService(name, ref);
    }

    public org.omg.CORBA.Object resolve_initial_references(String name) throws InvalidName
    {
        // Locally registered references take precedence over every configured URL.
        if (registered.containsKey(name))
            return registered.get(name);
        String url = initRefs.get(name);
        if (url == null && defaultInitRef != null)
            url = defaultInitRef + (defaultInitRef.regionMatches(true, 0, "corbaname:", 0, 10) ? "#" : "/") + name;
        if (url == null)
            url = services().getProperty(name);
        // The bootstrap server is asked only when no source yields a URL; if it has no answer, the
        // result is InvalidName.
        return url != null ? orb.string_to_object(url) : resolve_initial_references_remote(name, bootstrapServer());
    }

    public String[] list_initial_services()
    {
        // The set drops names found in several sources and keeps the order in which they were
        // first seen.
        Set<String> names = new LinkedHashSet<>(registered.keySet());
        names.addAll(initRefs.keySet());
        names.addAll(services().stringPropertyNames());
        // Contacts the bootstrap server on every call; if it is unreachable, it adds no names.
        names.addAll(Arrays.asList(list_initial_services_remote(bootstrapServer())));
        return names.toArray(new String[0]);
    }

    /** bootServers: "host:port" entries; the first non-nil answer wins. */
    public org.omg.CORBA.Object resolve_initial_references_remote(String name, String[] bootServers) throws InvalidName
    {
        // Servers are asked in order; an unreachable server or a nil answer moves on to the next
        // one.
        for (String server : bootServers) {
            InputStream in = ask(server, "get", name);
            org.omg.CORBA.Object obj = in == null ? null : in.read_Object();
            if (obj != null)
                return obj;
        }
        throw new InvalidName(name);
    }

    public String[] list_initial_services_remote(String[] bootServers)
    {
        Set<String> names = new LinkedHashSet<>();
        for (String server : bootServers) {
            InputStream in = ask(server, "list", null);
            // The reply is a count followed by that many strings; a null stream counts as zero.
            for (int n = in == null ? 0 : in.read_ulong(); n > 0; n--)
                names.add(in.read_string());
        }
        return names.toArray(new String[0]);
    }

    /** null when out of reach. */
    private InputStream ask(String server, String op, String arg)
    {
        try {
            // Only SystemException is caught here, so any other exception from the call reaches
            // the caller.
            return Corbaloc.call(orb.string_to_object("corbaloc::" + server + "/INIT"), op, arg);
        } catch (SystemException e) {
            return null;
        }
    }
}

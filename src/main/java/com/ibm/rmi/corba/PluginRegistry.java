package com.ibm.rmi.corba;

import com.ibm.CORBA.iiop.Plugin;
import com.ibm.CORBA.ras.ORBRas;
import com.ibm.rmi.transport.DefaultReaderPool;
import com.ibm.rmi.transport.DefaultThreadPool;
import com.ibm.rmi.transport.DefaultTransport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.rmi.CORBA.Util;

/**
 * Loads the plugins named by com.ibm.CORBA.ORBPluginClass.<class>: group one the ThreadPool
 * plugins, group two the ReaderPool plugins, group three the Transport plugins, loadPlugins the
 * rest. Each loaded plugin gets init(orb); a class that cannot be loaded is logged once and
 * skipped.
 */
public class PluginRegistry
{
    private static final String[] GROUPS = {
        "com.ibm.CORBA.iiop.ThreadPool", "com.ibm.CORBA.transport.ReaderPool",
        "com.ibm.CORBA.transport.Transport"
    };

    private final ORB orb;
    private final List plugins = new ArrayList();
    // Class of each name tried, null for one that did not load or start.
    private final Map classes = new HashMap();

    public PluginRegistry(ORB orb)
    {
        this.orb = orb;
    }

    public void loadPrereqPluginsGroupOne(List names) { load(names, GROUPS[0]); }

    public void loadPrereqPluginsGroupTwo(List names) { load(names, GROUPS[1]); }

    public void loadPrereqPluginsGroupThree(List names) { load(names, GROUPS[2]); }

    public void loadPlugins(List names) { load(names, null); }

    /**
     * Starts the named plugins that implement element (any, when null) and are not yet tried.
     */
    private synchronized void load(List names, String element)
    {
        for (int i = 0; i < names.size(); i++) {
            String name = (String)names.get(i);
            if (classes.containsKey(name))
                continue;
            Class c = null;
            try {
                c = Util.loadClass(name, null, null);
                if (element != null && !implementsType(c, element))
                    continue;
                Plugin p = (Plugin)c.getDeclaredConstructor().newInstance();
                p.init(orb);
                plugins.add(p);
            } catch (Exception e) {
                ORBRas.orbTrcLogger.exception(4104L, this, "load", e);
                c = null;
            }
            classes.put(name, c);
        }
    }

    private static boolean implementsType(Class c, String name)
    {
        if (c == null)
            return false;
        if (c.getName().equals(name))
            return true;
        Class[] interfaces = c.getInterfaces();
        for (int i = 0; i < interfaces.length; i++)
            if (implementsType(interfaces[i], name))
                return true;
        return implementsType(c.getSuperclass(), name);
    }

    /**
     * The last loaded plugin that implements the element, else a new default implementation.
     */
    public Object getElement(String interfaceName)
    {
        Plugin[] found = getPlugins(interfaceName);
        if (found.length > 0)
            return found[found.length - 1];
        if (interfaceName.equals(GROUPS[0]))
            return new DefaultThreadPool(orb);
        if (interfaceName.equals(GROUPS[1]))
            return new DefaultReaderPool();
        if (interfaceName.equals(GROUPS[2]))
            return new DefaultTransport();
        return null;
    }

    public Plugin getPlugin(String name)
    {
        Plugin[] found = getPlugins(name);
        return found.length == 0 ? null : found[0];
    }

    public synchronized Plugin[] getPlugins(String name)
    {
        List result = new ArrayList();
        for (int i = 0; i < plugins.size(); i++)
            if (implementsType(plugins.get(i).getClass(), name))
                result.add(plugins.get(i));
        return (Plugin[])result.toArray(new Plugin[result.size()]);
    }

    public synchronized Plugin[] getPlugins()
    {
        return (Plugin[])plugins.toArray(new Plugin[plugins.size()]);
    }
}

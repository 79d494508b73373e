package com.ibm.rmi.corba;

import com.ibm.CORBA.iiop.Plugin;
import com.ibm.CORBA.ras.ORBRas;

import java.util.ArrayList;
import java.util.List;

import javax.rmi.CORBA.Util;

/**
 * Loads the plugins named by com.ibm.CORBA.ORBPluginClass.<class>: group one the ThreadPool
 * plugins, group two the ReaderPool plugins, group three the Transport plugins, loadPlugins the
 * rest. Each loaded plugin gets init(orb); a class that cannot be loaded is logged and skipped.
 */
public class PluginRegistry
{
    private static final String[] GROUPS = {
        "com.ibm.CORBA.iiop.ThreadPool", "com.ibm.CORBA.transport.ReaderPool",
        "com.ibm.CORBA.transport.Transport"
    };
    private static final String[] DEFAULTS = {
        "com.ibm.rmi.transport.DefaultThreadPool", "com.ibm.rmi.transport.DefaultReaderPool",
        "com.ibm.rmi.transport.DefaultTransport"
    };

    private final ORB orb;
    private final List plugins = new ArrayList();
    private final List loaded = new ArrayList();

    public PluginRegistry(ORB orb)
    {
        this.orb = orb;
    }

    public void loadPrereqPluginsGroupOne(List names) { loadGroup(names, 0); }

    public void loadPrereqPluginsGroupTwo(List names) { loadGroup(names, 1); }

    public void loadPrereqPluginsGroupThree(List names) { loadGroup(names, 2); }

    /**
     * Loads the named plugins that no group has loaded.
     */
    public void loadPlugins(List names)
    {
        for (int i = 0; i < names.size(); i++) {
            String name = (String)names.get(i);
            Class c = loadClass(name);
            if (c != null && !loaded.contains(name))
                start(name, c);
        }
    }

    private void loadGroup(List names, int group)
    {
        for (int i = 0; i < names.size(); i++) {
            String name = (String)names.get(i);
            Class c = loadClass(name);
            Class element = loadClass(GROUPS[group]);
            if (c != null && element.isAssignableFrom(c) && !loaded.contains(name))
                start(name, c);
        }
    }

    private Class loadClass(String name)
    {
        try {
            return Util.loadClass(name, null, null);
        } catch (Exception e) {
            ORBRas.orbTrcLogger.exception(4104L, this, "loadClass", e);
            return null;
        }
    }

    private void start(String name, Class c)
    {
        loaded.add(name);
        try {
            Plugin p = (Plugin)c.getDeclaredConstructor().newInstance();
            p.init(orb);
            plugins.add(p);
        } catch (Exception e) {
            ORBRas.orbTrcLogger.exception(4104L, this, "start", e);
        }
    }

    /**
     * The last loaded plugin that implements the element, else a new default implementation.
     */
    public Object getElement(String interfaceName)
    {
        Plugin[] found = getPlugins(interfaceName);
        if (found.length > 0)
            return found[found.length - 1];
        for (int i = 0; i < GROUPS.length; i++) {
            if (GROUPS[i].equals(interfaceName)) {
                try {
                    return Class.forName(DEFAULTS[i]).getConstructor(ORB.class).newInstance(orb);
                } catch (Exception e) {
                    ORBRas.orbTrcLogger.exception(4104L, this, "getElement", e);
                }
            }
        }
        return null;
    }

    public Plugin getPlugin(String name)
    {
        Plugin[] found = getPlugins(name);
        return found.length == 0 ? null : found[0];
    }

    public Plugin[] getPlugins(String name)
    {
        List result = new ArrayList();
        Class c = loadClass(name);
        for (int i = 0; c != null && i < plugins.size(); i++)
            if (c.isInstance(plugins.get(i)))
                result.add(plugins.get(i));
        return (Plugin[])result.toArray(new Plugin[result.size()]);
    }

    public Plugin[] getPlugins()
    {
        return (Plugin[])plugins.toArray(new Plugin[plugins.size()]);
    }
}

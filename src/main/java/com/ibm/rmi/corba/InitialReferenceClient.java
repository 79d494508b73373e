package com.ibm.rmi.corba;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.omg.CORBA.ORBPackage.InvalidName;

/**
 * Registers and resolves the ORB's initial references.
 */
public class InitialReferenceClient
{
    private final ORB orb;
    private final Map<String, org.omg.CORBA.Object> registered = new LinkedHashMap<>();

    public InitialReferenceClient(ORB orb)
    {
        this.orb = orb;
    }

    public void setDefaultRefs(String[] args) { }

    public void setDefaultRefsFromProperties(Properties props) { }

    public void setServicesURL(URL url) { }

    public synchronized void register_initial_reference(String name, org.omg.CORBA.Object ref) throws InvalidName
    {
        if (name == null || name.length() == 0 || registered.containsKey(name))
            throw new InvalidName(name);
        registered.put(name, ref);
        orb.publishINSService(name, ref);
    }

    public synchronized org.omg.CORBA.Object resolve_initial_references(String name) throws InvalidName
    {
        org.omg.CORBA.Object ref = registered.get(name);
        if (ref == null)
            throw new InvalidName(name);
        return ref;
    }

    public synchronized String[] list_initial_services()
    {
        return registered.keySet().toArray(new String[0]);
    }

    public org.omg.CORBA.Object resolve_initial_references_remote(String name, String[] bootServers) throws InvalidName
    {
        throw new InvalidName(name);
    }

    public String[] list_initial_services_remote(String[] bootServers)
    {
        return new String[0];
    }
}

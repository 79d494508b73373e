package com.ibm.rmi.corba;

/**
 * A corbaname: object URL: the naming context at the corbaloc part, then the name after '#'.
 */
public class Corbaname extends Corbaloc
{
    public Corbaname(String url)
    {
        super(url);
    }

    /** The context alone when no name follows '#'; else resolve_str of the %-decoded name. */
    public org.omg.CORBA.Object resolve(ORB orb)
    {
        String rest = url.substring(url.indexOf(':') + 1);
        int hash = rest.indexOf('#');
        org.omg.CORBA.Object context = resolve(orb, hash < 0 ? rest : rest.substring(0, hash));
        String name = hash < 0 ? "" : decode(rest.substring(hash + 1));
        return name.length() == 0 ? context : call(context, "resolve_str", name).read_Object();
    }
}

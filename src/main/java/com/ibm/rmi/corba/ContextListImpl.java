/*
 * Keeps context strings in insertion order. item and remove pass the index through the list's
 * index check before they use it, and that check can raise Bounds.
 */
package com.ibm.rmi.corba;

import org.omg.CORBA.Bounds;

public class ContextListImpl extends org.omg.CORBA.ContextList
{
    private final NVListImpl.Items<String> list = new NVListImpl.Items<>();

    public ContextListImpl(ORB orb) { }

    public int count() { return list.size(); }

    public void add(String ctx) { list.add(ctx); }

    public String item(int index) throws Bounds { return list.get(list.index(index)); }

    public void remove(int index) throws Bounds { list.remove(list.index(index)); }
}

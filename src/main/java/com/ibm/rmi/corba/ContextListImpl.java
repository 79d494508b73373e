package com.ibm.rmi.corba;

import java.util.ArrayList;
import org.omg.CORBA.Bounds;

public class ContextListImpl extends org.omg.CORBA.ContextList
{
    private final ArrayList<String> list = new ArrayList<String>();

    public ContextListImpl(ORB orb) { }

    public int count() { return list.size(); }

    public void add(String ctx) { list.add(ctx); }

    public String item(int index) throws Bounds {
        if (index < 0 || index >= list.size())
            throw new Bounds();
        return list.get(index);
    }

    public void remove(int index) throws Bounds {
        item(index);
        list.remove(index);
    }
}

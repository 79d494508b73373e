package com.ibm.rmi.corba;

import java.util.ArrayList;
import org.omg.CORBA.Any;
import org.omg.CORBA.Bounds;
import org.omg.CORBA.NamedValue;

public class NVListImpl extends org.omg.CORBA.NVList
{
    private final ORB orb;
    private final ArrayList<NamedValue> list;

    public NVListImpl(ORB orb, int count) {
        this.orb = orb;
        list = new ArrayList<NamedValue>(Math.max(count, 0));
    }

    public int count() { return list.size(); }

    public NamedValue add(int flags) { return add_value("", orb.create_any(), flags); }

    public NamedValue add_item(String name, int flags) { return add_value(name, orb.create_any(), flags); }

    public NamedValue add_value(String name, Any value, int flags) {
        NamedValue nv = new NamedValueImpl(orb, name, value, flags);
        list.add(nv);
        return nv;
    }

    public NamedValue item(int index) throws Bounds {
        if (index < 0 || index >= list.size())
            throw new Bounds();
        return list.get(index);
    }

    public void remove(int index) throws Bounds {
        item(index);
        list.remove(index);
    }
}

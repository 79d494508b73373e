/*
 * Holds the named values of a DII argument list in insertion order. Each add creates a
 * NamedValueImpl whose Any comes from the ORB unless one is supplied. Indexed access and removal
 * go through Items.index.
 */
package com.ibm.rmi.corba;

import java.util.ArrayList;
import org.omg.CORBA.Any;
import org.omg.CORBA.Bounds;
import org.omg.CORBA.NamedValue;

public class NVListImpl extends org.omg.CORBA.NVList
{
    private final ORB orb;
    private final Items<NamedValue> list = new Items<>();

    public NVListImpl(ORB orb, int count) {
        this.orb = orb;
    }

    public int count() { return list.size(); }

    /**
     * add uses an empty name.
     */
    public NamedValue add(int flags) { return add_item("", flags); }

    public NamedValue add_item(String name, int flags) { return add_value(name, orb.create_any(), flags); }

    public NamedValue add_value(String name, Any value, int flags) {
        NamedValue nv = new NamedValueImpl(orb, name, value, flags);
        list.add(nv);
        return nv;
    }

    public NamedValue item(int index) throws Bounds { return list.get(list.index(index)); }

    public void remove(int index) throws Bounds { list.remove(list.index(index)); }

    /** The items of a DII list; index(i) is i, or Bounds when there is no item i. */
    static class Items<T> extends ArrayList<T>
    {
        /**
         * With three items, index(2) returns 2, while index(3) or index(-1) throws Bounds.
         */
        int index(int i) throws Bounds {
            if (i < 0 || i >= size())
                throw new Bounds();
            return i;
        }
    }
}

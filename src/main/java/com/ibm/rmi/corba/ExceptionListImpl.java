/*
 * Keeps the exception type codes a request may receive, in insertion order; item and remove throw
 * Bounds for any index outside zero to count minus one.
 */
package com.ibm.rmi.corba;

import org.omg.CORBA.Bounds;
import org.omg.CORBA.TypeCode;

public class ExceptionListImpl extends org.omg.CORBA.ExceptionList
{
    private final NVListImpl.Items<TypeCode> list = new NVListImpl.Items<>();

    public int count() { return list.size(); }

    public void add(TypeCode tc) { list.add(tc); }

    public TypeCode item(int index) throws Bounds { return list.get(list.index(index)); }

    public void remove(int index) throws Bounds { list.remove(list.index(index)); }
}

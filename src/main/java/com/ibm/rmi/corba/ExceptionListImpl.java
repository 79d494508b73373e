package com.ibm.rmi.corba;

import java.util.ArrayList;
import org.omg.CORBA.Bounds;
import org.omg.CORBA.TypeCode;

public class ExceptionListImpl extends org.omg.CORBA.ExceptionList
{
    private final ArrayList<TypeCode> list = new ArrayList<TypeCode>();

    public ExceptionListImpl() { }

    public int count() { return list.size(); }

    public void add(TypeCode tc) { list.add(tc); }

    public TypeCode item(int index) throws Bounds {
        if (index < 0 || index >= list.size())
            throw new Bounds();
        return list.get(index);
    }

    public void remove(int index) throws Bounds {
        item(index);
        list.remove(index);
    }
}

/*
 * Holds a fixed name, value and flags for one DII argument or result; the Any itself stays
 * mutable, so callers fill it in place.
 */
package com.ibm.rmi.corba;

import org.omg.CORBA.Any;

public class NamedValueImpl extends org.omg.CORBA.NamedValue
{
    private final String name;
    private final Any value;
    private final int flags;

    public NamedValueImpl(ORB orb, String name, Any value, int flags) {
        this.name = name;
        this.value = value;
        this.flags = flags;
    }

    public String name() { return name; }

    public Any value() { return value; }

    public int flags() { return flags; }
}

package com.ibm.rmi.corba;

/**
 * A count of signals that threads wait on under its monitor: set adds one, reset takes one.
 */
public class SynchVariable
{
    private int value;

    public void set() { value++; }

    public void reset() { value--; }

    public boolean value() { return value > 0; }
}

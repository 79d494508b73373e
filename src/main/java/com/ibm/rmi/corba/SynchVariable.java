package com.ibm.rmi.corba;

/**
 * A flag that a thread waits on under its monitor.
 */
public class SynchVariable
{
    private boolean value = false;

    public void set() { value = true; }

    public void reset() { value = false; }

    public boolean value() { return value; }
}

/*
 * Keeps PICurrent slots per thread; each thread's array is sized from slotCount when that thread
 * first touches it, so slotCount must be set before any slot use. copy and set exchange cloned
 * arrays with request infos, so later writes to one array do not show in the other.
 */
package com.ibm.rmi.pi;

import org.omg.CORBA.Any;
import org.omg.PortableInterceptor.InvalidSlot;

/**
 * PICurrent: each thread's slots, as many as the initializers allocated.
 */
public class CurrentImpl extends org.omg.CORBA.LocalObject implements org.omg.PortableInterceptor.Current
{
    private final com.ibm.rmi.corba.ORB orb;
    int slotCount;
    private final ThreadLocal<Any[]> slots = ThreadLocal.withInitial(() -> new Any[slotCount]);

    public CurrentImpl(com.ibm.rmi.corba.ORB orb)
    {
        this.orb = orb;
    }

    public Any get_slot(int id) throws InvalidSlot { return RequestInfoImpl.slot(orb, slots.get(), id); }

    public void set_slot(int id, Any data) throws InvalidSlot
    {
        get_slot(id);
        slots.get()[id] = data;
    }

    Any[] copy()
    {
        return slots.get().clone();
    }

    void set(Any[] s)
    {
        slots.set(s.clone());
    }
}

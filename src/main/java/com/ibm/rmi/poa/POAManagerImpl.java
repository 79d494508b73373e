/*
 * Tracks the POA manager state, which starts HOLDING, and lets request threads wait on it.
 * activate, hold_requests, discard_requests and deactivate all pass through set. set refuses any
 * change once the state is INACTIVE and wakes every thread blocked in check. check holds a caller
 * while the state is HOLDING, then raises TRANSIENT for DISCARDING or OBJ_ADAPTER for INACTIVE.
 * get_state, set and check share this object's monitor.
 */
package com.ibm.rmi.poa;

import org.omg.CORBA.CompletionStatus;
import org.omg.PortableServer.POAManagerPackage.AdapterInactive;
import org.omg.PortableServer.POAManagerPackage.State;

/**
 * Starts HOLDING. Changes take effect at once; wait_for_completion and etherealize are not acted on.
 */
public class POAManagerImpl extends org.omg.CORBA.LocalObject implements org.omg.PortableServer.POAManager
{
    private State state = State.HOLDING;

    public void activate() throws AdapterInactive { set(State.ACTIVE); }

    public void hold_requests(boolean wait) throws AdapterInactive { set(State.HOLDING); }

    public void discard_requests(boolean wait) throws AdapterInactive { set(State.DISCARDING); }

    public void deactivate(boolean etherealize, boolean wait) throws AdapterInactive { set(State.INACTIVE); }

    public synchronized State get_state() { return state; }

    private synchronized void set(State s) throws AdapterInactive
    {
        if (state == State.INACTIVE)
            throw new AdapterInactive();
        state = s;
        // Without this wake-up, a thread held in check during HOLDING would stay blocked after
        // activate or deactivate.
        notifyAll();
    }

    synchronized void check()
    {
        try {
            // A loop rather than a single test, because a woken thread may find the state set back
            // to HOLDING and must wait again.
            while (state == State.HOLDING)
                wait();
        } catch (InterruptedException e) {
            throw new org.omg.CORBA.TRANSIENT(e.toString(), 1229126702, CompletionStatus.COMPLETED_NO);
        }
        if (state == State.DISCARDING)
            throw new org.omg.CORBA.TRANSIENT("discarding", 1229126700, CompletionStatus.COMPLETED_NO);
        if (state == State.INACTIVE)
            throw new org.omg.CORBA.OBJ_ADAPTER("inactive", 1229126701, CompletionStatus.COMPLETED_NO);
    }
}

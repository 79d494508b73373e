package com.ibm.rmi.poa;

import org.omg.CORBA.CompletionStatus;
import org.omg.PortableServer.POAManagerPackage.AdapterInactive;
import org.omg.PortableServer.POAManagerPackage.State;

/**
 * The root POA's manager, HOLDING at first. State changes take effect at once: the
 * wait_for_completion and etherealize arguments are not acted on.
 */
public class POAManagerImpl extends org.omg.CORBA.LocalObject implements org.omg.PortableServer.POAManager
{
    private State state = State.HOLDING;

    public void activate() throws AdapterInactive { setState(State.ACTIVE); }

    public void hold_requests(boolean wait) throws AdapterInactive { setState(State.HOLDING); }

    public void discard_requests(boolean wait) throws AdapterInactive { setState(State.DISCARDING); }

    public void deactivate(boolean etherealize, boolean wait) throws AdapterInactive { setState(State.INACTIVE); }

    public synchronized State get_state() { return state; }

    private synchronized void setState(State s) throws AdapterInactive
    {
        if (state == State.INACTIVE)
            throw new AdapterInactive();
        state = s;
        notifyAll();
    }

    /**
     * Before a request runs: waits while HOLDING, then passes it only when ACTIVE.
     */
    synchronized void check()
    {
        try {
            while (state == State.HOLDING)
                wait();
        } catch (InterruptedException e) {
            throw new org.omg.CORBA.TRANSIENT(e.toString(), 1229126702, CompletionStatus.COMPLETED_NO);
        }
        if (state == State.DISCARDING)
            throw new org.omg.CORBA.TRANSIENT("POAManager discarding", 1229126700, CompletionStatus.COMPLETED_NO);
        if (state == State.INACTIVE)
            throw new org.omg.CORBA.OBJ_ADAPTER("POAManager inactive", 1229126701, CompletionStatus.COMPLETED_NO);
    }
}

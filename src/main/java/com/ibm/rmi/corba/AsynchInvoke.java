package com.ibm.rmi.corba;

/**
 * Runs a deferred request's invoke() and then, when told to, tells the ORB a response came.
 */
public class AsynchInvoke implements Runnable
{
    private final ORB orb;
    private final RequestImpl request;
    private final boolean notifyORB;

    public AsynchInvoke(ORB orb, RequestImpl request, boolean notifyORB)
    {
        this.orb = orb;
        this.request = request;
        this.notifyORB = notifyORB;
    }

    public void run()
    {
        request.invoke();
        if (notifyORB)
            orb.notifyResponse();
    }
}

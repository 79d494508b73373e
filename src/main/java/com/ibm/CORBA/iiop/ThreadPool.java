package com.ibm.CORBA.iiop;

/**
 * Runs the ORB's work, such as incoming requests.
 */
public interface ThreadPool
{
    void execute(Runnable work);

    void cleanup();
}

/*
 * Runs ORB work on daemon threads, with the pool sized by the ORB's ThreadPool settings.
 */
package com.ibm.rmi.transport;

import com.ibm.CORBA.iiop.ThreadPool;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The default ThreadPool: it honours the ThreadPool.* settings of the ORB.
 */
public class DefaultThreadPool extends ThreadPoolExecutor implements ThreadPool
{
    public DefaultThreadPool(com.ibm.rmi.corba.ORB orb)
    {
        // The SynchronousQueue stores no tasks, so each task needs a free or new thread. When all
        // are busy, CallerRunsPolicy runs the task on the submitting thread. A negative timeout
        // keeps idle extra threads for ever.
        super(orb.getThreadPoolMinSize(), orb.getThreadPoolIsGrowable() ? Integer.MAX_VALUE : orb.getThreadPoolMaxSize(),
              orb.getThreadPoolTimeOut() < 0 ? Long.MAX_VALUE : orb.getThreadPoolTimeOut(), TimeUnit.MILLISECONDS,
              new SynchronousQueue<Runnable>(), new ThreadPoolExecutor.CallerRunsPolicy());
        setThreadFactory(r -> {
            Thread t = new Thread(r, "ORB worker");
            t.setDaemon(true);
            return t;
        });
    }

    public void cleanup()
    {
        shutdown();
    }
}

package com.ibm.rmi.transport;

import com.ibm.CORBA.iiop.ThreadPool;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The default ThreadPool: it honours the ThreadPool.* settings of the ORB.
 */
public class DefaultThreadPool implements ThreadPool
{
    private final ThreadPoolExecutor executor;

    public DefaultThreadPool(com.ibm.rmi.corba.ORB orb)
    {
        long timeout = orb.getThreadPoolTimeOut();
        executor = new ThreadPoolExecutor(orb.getThreadPoolMinSize(),
                                          orb.getThreadPoolIsGrowable() ? Integer.MAX_VALUE : orb.getThreadPoolMaxSize(),
                                          timeout < 0 ? Long.MAX_VALUE : timeout, TimeUnit.MILLISECONDS,
                                          new SynchronousQueue<Runnable>(),
                                          new ThreadPoolExecutor.CallerRunsPolicy());
        executor.setThreadFactory(r -> {
            Thread t = new Thread(r, "ORB worker");
            t.setDaemon(true);
            return t;
        });
    }

    public void execute(Runnable work)
    {
        executor.execute(work);
    }

    public void cleanup()
    {
        executor.shutdown();
    }
}

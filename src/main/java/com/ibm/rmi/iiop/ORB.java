package com.ibm.rmi.iiop;

import com.ibm.CORBA.iiop.CodeSetComponentInfo;
import com.ibm.CORBA.iiop.IOR;
import com.ibm.CORBA.iiop.PartnerVersion;
import com.ibm.CORBA.iiop.ServiceContext;
import com.ibm.CORBA.iiop.ThreadPool;
import com.ibm.rmi.ClientGIOP;
import com.ibm.rmi.transport.TransportManager;

import java.util.Set;

import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.ORBPackage.InvalidName;

/**
 * The IIOP ORB: the CDR stream factories, the client side of GIOP, the transports, shutdown and
 * destroy, and the delegates of POA servants. Members that other packages need are made public
 * here.
 */
public abstract class ORB extends com.ibm.rmi.corba.ORB
{
    private TransportManager transportManager;
    private ClientGIOP clientGIOP;
    private final Set<Thread> serving = java.util.concurrent.ConcurrentHashMap.newKeySet();

    public synchronized TransportManager getTransportManager()
    {
        if (transportManager == null)
            transportManager = new TransportManager(this);
        return transportManager;
    }

    public synchronized ClientGIOP getClientGIOP()
    {
        if (clientGIOP == null)
            clientGIOP = new ClientGIOP(this);
        return clientGIOP;
    }

    public com.ibm.CORBA.iiop.CDRInputStream newInputStream(byte[] buf, int offset)
    {
        return new CDRInputStream(this, buf, offset, false);
    }

    public com.ibm.CORBA.iiop.CDRInputStream newInputStream(byte[] buf, int offset, int size, int fragSize)
    {
        return new CDRInputStream(this, buf, offset, false);
    }

    public com.ibm.CORBA.iiop.CDRInputStream newInputStream(byte[] buf, int offset, boolean littleEndian)
    {
        return new CDRInputStream(this, buf, offset, littleEndian);
    }

    public com.ibm.CORBA.iiop.CDRInputStream newInputStream(byte[] buf, int offset, boolean littleEndian, int fragSize, int max)
    {
        return new CDRInputStream(this, buf, offset, littleEndian);
    }

    public com.ibm.CORBA.iiop.CDROutputStream newOutputStream()
    {
        return new CDROutputStream(this);
    }

    public com.ibm.CORBA.iiop.CDROutputStream newOutputStream(int fragSize, int max)
    {
        return new CDROutputStream(this);
    }

    /** Runs a request of this ORB on this thread; shutdown(true) waits for it. */
    public void serve(Runnable request)
    {
        serving.add(Thread.currentThread());
        try {
            request.run();
        } finally {
            serving.remove(Thread.currentThread());
        }
    }

    /**
     * Ends run() and closes the connections and the listener. Later operations raise
     * BAD_INV_ORDER. With waitForCompletion, first waits for the requests in progress, and raises
     * BAD_INV_ORDER on a thread that serves one.
     */
    public void shutdown(boolean waitForCompletion)
    {
        checkState();
        if (waitForCompletion && serving.contains(Thread.currentThread()))
            throw new org.omg.CORBA.BAD_INV_ORDER("shutdown(true) in a request", org.omg.CORBA.OMGVMCID.value | 3, CompletionStatus.COMPLETED_NO);
        while (waitForCompletion && !serving.isEmpty())
            java.util.concurrent.locks.LockSupport.parkNanos(1000000);
        synchronized (shutdownObj) {
            setState(INACTIVE);
            shutdownObj.notifyAll();
        }
        if (transportManager != null)
            transportManager.shutdown();
        getThreadPool().cleanup();
    }

    /**
     * Shuts the ORB down if it is not yet, destroys the interceptors, then makes every later
     * operation raise OBJECT_NOT_EXIST.
     */
    public void destroy()
    {
        if (getState() == DESTROYED)
            return;
        if (getState() != INACTIVE)
            shutdown(false);
        interceptorManager.destroy();
        setState(DESTROYED);
    }

    /**
     * Gives a PortableServer servant the POA delegate of this ORB.
     */
    public void set_delegate(java.lang.Object servant)
    {
        if (!(servant instanceof org.omg.PortableServer.Servant))
            throw new org.omg.CORBA.BAD_PARAM("set_delegate needs a Servant", 1229124127, CompletionStatus.COMPLETED_NO);
        ((org.omg.PortableServer.Servant)servant)._set_delegate(new com.ibm.rmi.poa.DelegateImpl(this));
    }

    public int getServerId() { return super.getServerId(); }

    public String getLocalHost() { return super.getLocalHost(); }

    public ThreadPool getThreadPool() { return super.getThreadPool(); }

    public com.ibm.CORBA.iiop.ObjectResolver getObjectResolver() { return super.getObjectResolver(); }

    public int getSocketQueueDepth() { return super.getSocketQueueDepth(); }

    public ServiceContext getPartnerServiceCtx() { return super.getPartnerServiceCtx(); }

    public ServiceContext getStreamFormatVersionCtx() { return super.getStreamFormatVersionCtx(); }

    public CodeSetComponentInfo getCodeSetComponentInfo() { return super.getCodeSetComponentInfo(); }

    public IOR getServantIOR(PartnerVersion version) { return super.getServantIOR(version); }

    public String[] getArguments() { return super.getArguments(); }

    public void publishINSService(String address, org.omg.CORBA.Object object) { super.publishINSService(address, object); }

    public void register_initial_reference(String name, org.omg.CORBA.Object ref) throws InvalidName
    {
        super.register_initial_reference(name, ref);
    }
}

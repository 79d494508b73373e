package com.ibm.rmi.iiop;

import com.ibm.CORBA.iiop.CodeSetComponentInfo;
import com.ibm.CORBA.iiop.IOR;
import com.ibm.CORBA.iiop.PartnerVersion;
import com.ibm.CORBA.iiop.ServiceContext;
import com.ibm.CORBA.iiop.ThreadPool;
import com.ibm.rmi.ClientGIOP;
import com.ibm.rmi.transport.TransportManager;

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

    /**
     * Ends run() and closes the connections and the listener. Later operations raise
     * BAD_INV_ORDER. Waiting for requests in progress is not done.
     */
    public void shutdown(boolean waitForCompletion)
    {
        checkState();
        synchronized (shutdownObj) {
            setState(INACTIVE);
            shutdownObj.notifyAll();
        }
        if (transportManager != null)
            transportManager.shutdown();
        getThreadPool().cleanup();
    }

    /**
     * Shuts the ORB down if it is not yet, then makes every later operation raise
     * OBJECT_NOT_EXIST.
     */
    public void destroy()
    {
        if (getState() == DESTROYED)
            return;
        if (getState() != INACTIVE)
            shutdown(false);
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

    // Members of the base made public for the other packages of the ORB.

    public int getServerId() { return super.getServerId(); }

    public String getBootstrapHost() { return super.getBootstrapHost(); }

    public int getBootstrapPort() { return super.getBootstrapPort(); }

    public String getLocalHost() { return super.getLocalHost(); }

    public ThreadPool getThreadPool() { return super.getThreadPool(); }

    public com.ibm.CORBA.iiop.ObjectResolver getObjectResolver() { return super.getObjectResolver(); }

    public int getSocketQueueDepth() { return super.getSocketQueueDepth(); }

    public ServiceContext getPartnerServiceCtx() { return super.getPartnerServiceCtx(); }

    public ServiceContext getStreamFormatVersionCtx() { return super.getStreamFormatVersionCtx(); }

    public CodeSetComponentInfo getCodeSetComponentInfo() { return super.getCodeSetComponentInfo(); }

    public IOR getServantIOR(PartnerVersion version) { return super.getServantIOR(version); }

    public void checkState() { super.checkState(); }

    public String[] getArguments() { return super.getArguments(); }

    public void publishINSService(String address, org.omg.CORBA.Object object) { super.publishINSService(address, object); }

    public void register_initial_reference(String name, org.omg.CORBA.Object ref) throws InvalidName
    {
        super.register_initial_reference(name, ref);
    }
}

/*
 * Collects the ORB's own property names and lets the ORB read them into one Properties object and
 * apply its defaults. The methods then serve and change that object directly.
 */
package com.ibm.rmi.corba;

import com.ibm.CORBA.iiop.PropertyManager;

import java.util.Properties;

/**
 * The ORB's own PropertyManager: it reads every com.ibm.CORBA name that parseProperties reads,
 * then fills in the defaults of the bootstrap host and port and the local host.
 */
public class BuiltinPropertyManager implements PropertyManager
{
    /**
     * Each space-separated short name is prefixed with com.ibm.CORBA., so BootstrapHost becomes
     * com.ibm.CORBA.BootstrapHost, and dotted names such as ThreadPool.MinimumSize keep their
     * dots.
     */
    private static final String[] NAMES = java.util.Arrays.stream((
        "BootstrapHost BootstrapPort BufferSize Debug Debug.Output DynamicStubs FragmentSize " +
        "FragmentTimeout GIOPAddressingDisposition InitialReferencesURL LargeDataBufferSize " +
        "ListenerPort LocalHost LocateRequestTimeout MaxBufferPoolSize MaxGIOPMinor " +
        "MaxLargeDataBufferPoolSize MaxOpenConnections MinOpenConnections NoLocalInterceptors " +
        "ORBCharEncoding ORBWCharDefault RasManager RequestTimeout SINOClient " +
        "SendingContextRunTimeSupported ServerId ServerSocketQueueDepth " +
        "ThreadPool.InactivityTimeout ThreadPool.IsGrowable ThreadPool.MaximumSize " +
        "ThreadPool.MinimumSize enableClientCallbacks enableLocateRequest requestRetriesCount " +
        "requestRetriesDelay").split(" ")).map(n -> "com.ibm.CORBA." + n).toArray(String[]::new);

    private static final String[] URL_NAMES = { "com.ibm.CORBA.InitialReferencesURL" };

    private final Properties props;

    public BuiltinPropertyManager(com.ibm.CORBA.iiop.ORB orb)
    {
        // checkPropertyDefaults runs after the read, so it works on the values that were just
        // read.
        props = orb.readProperties(this, NAMES, URL_NAMES);
        orb.checkPropertyDefaults(props);
    }

    public Properties getProperties()
    {
        return props;
    }

    public String[] getPropertyNames()
    {
        return NAMES;
    }

    public String getProperty(String name)
    {
        return props.getProperty(name);
    }

    public boolean setProperty(String name, String value)
    {
        // A null value removes the name, so getProperty then returns null for it; every change is
        // reported as accepted.
        if (value == null)
            props.remove(name);
        else
            props.setProperty(name, value);
        return true;
    }
}

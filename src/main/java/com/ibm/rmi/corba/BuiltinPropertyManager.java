package com.ibm.rmi.corba;

import com.ibm.CORBA.iiop.PropertyManager;

import java.util.Properties;

/**
 * The ORB's own PropertyManager: it reads every com.ibm.CORBA name that parseProperties reads,
 * then fills in the defaults of the bootstrap host and port and the local host.
 */
public class BuiltinPropertyManager implements PropertyManager
{
    private static final String[] NAMES = {
        "com.ibm.CORBA.BootstrapHost", "com.ibm.CORBA.BootstrapPort", "com.ibm.CORBA.BufferSize",
        "com.ibm.CORBA.Debug", "com.ibm.CORBA.Debug.Output", "com.ibm.CORBA.DynamicStubs",
        "com.ibm.CORBA.FragmentSize", "com.ibm.CORBA.FragmentTimeout",
        "com.ibm.CORBA.GIOPAddressingDisposition", "com.ibm.CORBA.InitialReferencesURL",
        "com.ibm.CORBA.LargeDataBufferSize", "com.ibm.CORBA.ListenerPort", "com.ibm.CORBA.LocalHost",
        "com.ibm.CORBA.LocateRequestTimeout", "com.ibm.CORBA.MaxBufferPoolSize",
        "com.ibm.CORBA.MaxGIOPMinor", "com.ibm.CORBA.MaxLargeDataBufferPoolSize",
        "com.ibm.CORBA.MaxOpenConnections", "com.ibm.CORBA.MinOpenConnections",
        "com.ibm.CORBA.NoLocalInterceptors", "com.ibm.CORBA.ORBCharEncoding",
        "com.ibm.CORBA.ORBWCharDefault", "com.ibm.CORBA.RasManager", "com.ibm.CORBA.RequestTimeout",
        "com.ibm.CORBA.SINOClient", "com.ibm.CORBA.SendingContextRunTimeSupported",
        "com.ibm.CORBA.ServerId", "com.ibm.CORBA.ServerSocketQueueDepth",
        "com.ibm.CORBA.ThreadPool.InactivityTimeout", "com.ibm.CORBA.ThreadPool.IsGrowable",
        "com.ibm.CORBA.ThreadPool.MaximumSize", "com.ibm.CORBA.ThreadPool.MinimumSize",
        "com.ibm.CORBA.enableClientCallbacks", "com.ibm.CORBA.enableLocateRequest",
        "com.ibm.CORBA.requestRetriesCount", "com.ibm.CORBA.requestRetriesDelay"
    };

    private static final String[] URL_NAMES = { "com.ibm.CORBA.InitialReferencesURL" };

    private final Properties props;

    public BuiltinPropertyManager(com.ibm.CORBA.iiop.ORB orb)
    {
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
        if (value == null)
            props.remove(name);
        else
            props.setProperty(name, value);
        return true;
    }
}

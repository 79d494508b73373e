/*
 * Builds and runs the shared core of an ORB: it gathers configuration, creates pools, plugins and
 * initial references at start-up, and then serves the standard ORB operations. Start-up runs from
 * set_parameters into orbParameters. That method marks the ORB ACTIVE, collects initializer and
 * plugin class names, parses the merged properties into fields, creates buffer pools, loads
 * plugins and registers the POA, DynAnyFactory and interceptor references, and only then marks the
 * ORB INITIALIZED. Most public operations first call checkState, which rejects an ORB that is not
 * ready, inactive or destroyed. The WLM, PMI, LSD and J2EE plugin getters use a looser check that
 * lets an inactive ORB through. Objects become references through connect or register on a server
 * subcontract, and objectToIOR, object_to_string, string_to_object and IORToObject convert between
 * objects, IOR strings and URL forms, while concrete subclasses supply the GIOP client and the CDR
 * stream factories.
 */
package com.ibm.rmi.corba;

import com.ibm.CORBA.iiop.CDRInputStream;
import com.ibm.CORBA.iiop.CodeSetComponentInfo;
import com.ibm.CORBA.iiop.DynamicStub;
import com.ibm.CORBA.iiop.IOR;
import com.ibm.CORBA.iiop.J2EEContainerPlugin;
import com.ibm.CORBA.iiop.LSDPlugin;
import com.ibm.CORBA.iiop.ORBRasManager;
import com.ibm.CORBA.iiop.ObjectKey;
import com.ibm.CORBA.iiop.ObjectResolver;
import com.ibm.CORBA.iiop.ObjectURL;
import com.ibm.CORBA.iiop.PMIPlugin;
import com.ibm.CORBA.iiop.PartnerVersion;
import com.ibm.CORBA.iiop.Plugin;
import com.ibm.CORBA.iiop.Profile;
import com.ibm.CORBA.iiop.PropertyManager;
import com.ibm.CORBA.iiop.ServantObject;
import com.ibm.CORBA.iiop.ServerSubcontract;
import com.ibm.CORBA.iiop.ServiceContext;
import com.ibm.CORBA.iiop.SubcontractRegistry;
import com.ibm.CORBA.iiop.ThreadPool;
import com.ibm.CORBA.iiop.UserKey;
import com.ibm.CORBA.iiop.WLMPlugin;
import com.ibm.CORBA.ras.ORBRas;
import com.ibm.CORBA.transport.ReaderPool;
import com.ibm.CORBA.transport.Transport;
import com.ibm.jvm.Constants;
import com.ibm.org.omg.SendingContext.CodeBase_Tie;
import com.ibm.rmi.ClientGIOP;
import com.ibm.rmi.corba.DynamicAny.DynAnyFactoryImpl;
import com.ibm.rmi.iiop.BufferPool;
import com.ibm.rmi.iiop.CDROutputStream;
import com.ibm.rmi.iiop.CodeSetMapping;
import com.ibm.rmi.io.FVDCodeBaseImpl;
import com.ibm.rmi.pi.CodecFactoryImpl;
import com.ibm.rmi.pi.CurrentImpl;
import com.ibm.rmi.pi.InterceptorManager;
import com.ibm.rmi.poa.POACurrent;
import com.ibm.rmi.poa.POAImpl;
import com.ibm.rmi.util.PartnerVersionUtil;
import com.ibm.rmi.util.Utility;

import java.applet.Applet;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.rmi.CORBA.Stub;
import javax.rmi.CORBA.Util;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_INV_ORDER;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.Context;
import org.omg.CORBA.ContextList;
import org.omg.CORBA.Current;
import org.omg.CORBA.Environment;
import org.omg.CORBA.ExceptionList;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.NO_PERMISSION;
import org.omg.CORBA.NVList;
import org.omg.CORBA.NamedValue;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.OBJ_ADAPTER;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CORBA.Policy;
import org.omg.CORBA.PolicyError;
import org.omg.CORBA.Request;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.UnionMember;
import org.omg.CORBA.ValueMember;
import org.omg.CORBA.portable.Delegate;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.ValueFactory;
import org.omg.PortableInterceptor.PolicyFactory;

/**
 * Holds the parsed configuration and the ORB lifecycle state. Several methods cast this to
 * com.ibm.CORBA.iiop.ORB or com.ibm.rmi.iiop.ORB, so every concrete instance must also be of those
 * types or a ClassCastException follows.
 */
public abstract class ORB extends com.ibm.rmi.ORB implements TypeCodeFactory
{
    /**
     * Creates only the objects that need no configuration. The subcontract registry and the
     * initial reference client are bound to this instance here, so later setup steps such as
     * parseProperties and orbParameters can use them before any property has been read.
     */
    protected ORB()
    {
        _dynamicRequests = new Vector();
        // Flag and monitor pair: notifyResponse sets it and get_next_response waits on it, so a
        // completed deferred request can wake the thread that is collecting responses.
        _svResponseReceived = new SynchVariable();
        initialReferenceClient = new InitialReferenceClient(this);
        subcontractRegistry = new com.ibm.rmi.SubcontractRegistry((com.ibm.CORBA.iiop.ORB) this);
    }


    /**
     * Bootstrap host taken from the BootstrapHost property by parseProperties; it stays empty when
     * the property is absent.
     */
    protected String ORBInitialHost = "";

    
    /**
     * Bootstrap port parsed from BootstrapPort; it stays 0 when the property is absent or not a
     * number. getBootstrapPort does not use this field and reads the property again on each call.
     */
    protected int ORBInitialPort;
    /**
     * Host taken from the LocalHost property; checkPropertyDefaults fills that property with the
     * resolved local address when it is empty.
     */
    protected String ORBServerHost = "";

    
    /**
     * Listener port parsed from ListenerPort; a value that is not a number leaves it at 0.
     */
    protected int ORBServerPort = 0;

    
    /**
     * Host part of the applet code base, set by the applet variant of set_parameters;
     * checkAppletPropertyDefaults uses it as the bootstrap host default.
     */
    protected String appletHost = "";

    
    /**
     * Code base URL of the applet; it stays null outside applet mode.
     */
    protected URL appletCodeBase = null;

    
    /**
     * Native char code set id, used when the code set component is built. The ORBCharEncoding
     * property replaces it, and an unusable mapping result is replaced by a fixed id in
     * parseProperties.
     */
    protected int charEncoding = 65537;

    
    /**
     * Native wchar code set id; no property parsed here changes it.
     */
    protected int wcharEncoding = 65792;

    
    /**
     * Stays 0 unless ORBWCharDefault equals UCS2 in any letter case, which sets it to the same
     * number that wcharEncoding starts with.
     */
    protected int wcharDefault = 0;

    
    /**
     * -1 until the ServerId property parses; it is never set in applet mode.
     */
    protected int serverId = -1;

    
    /**
     * Arguments kept from set_parameters so that readProperties can later turn their -ORB options
     * into properties.
     */
    protected String arguments[] = null;

    
    /**
     * Properties passed at initialisation; readProperties merges them after the property files,
     * and the deprecated-name mapping writes into this object as well.
     */
    protected Properties initProps = null;

    
    /**
     * Applet whose parameters readProperties reads in applet mode.
     */
    protected Applet initApplet = null;

    
    /**
     * Raised to 24 when the BufferSize property gives a smaller value; a value that is not a
     * number keeps 2048.
     */
    protected int bufferSize = 2048;

    
    /**
     * After parseProperties it is either 0 or a multiple of 8 that is at least 64. The fragment
     * buffer pool exists only when the value is positive and differs from the stream default.
     */
    protected int fragmentSize = CDROutputStream.getDefaultBufferSize();

    
    /**
     * Starts equal to fragmentSize. LargeDataBufferSize rounds it down to a multiple of 8 and
     * raises it to at least the stream default, and a value equal to that default means no
     * large-data pool is created.
     */
    protected int largeDataBufferSize = fragmentSize;

    
    /**
     * Capacity of the fragment buffer pool, taken from MaxBufferPoolSize without any bound check.
     */
    protected int outputBufferListSize = 100;

    
    /**
     * Capacity of the large-data pool; MaxLargeDataBufferPoolSize values of 0 or below are
     * replaced by 20.
     */
    protected int outputLargeDataBufferListSize = 20;

    
    /**
     * Only an exact "true" in enableLocateRequest sets this; nothing in this class sets it back to
     * false.
     */
    protected boolean useLocateRequest = false;

    
    /**
     * 0 when ServerSocketQueueDepth is absent; otherwise at least 50, even when the value fails to
     * parse.
     */
    protected int queueDepth = 0;

    
    /**
     * 0 means off, 1 comes from DynamicStubs=true and 2 from DynamicStubs=always. useProxyStubs
     * tests for more than 0 and forceProxyStubs for more than 1.
     */
    protected int proxyStubs = 0;

    
    /**
     * Created in orbParameters, so it is null before setup; the plugin getters check for that
     * before using it.
     */
    protected PluginRegistry pluginRegistry;

    
    /**
     * Created in the constructor; server subcontract 0 serves connect, 1 serves register, and
     * disconnect looks one up by object key.
     */
    protected SubcontractRegistry subcontractRegistry;

    // INTERCEPTORS
    protected InterceptorManager interceptorManager;

    // client 
    protected ObjectResolver objectResolver = null;

    /**
     * Port used when BootstrapPort is missing or invalid, both in getBootstrapPort and in the
     * default-filling methods.
     */
    static final int defaultInitialServicesPort = 2809;

    //internal state
    protected boolean debug = false;
    /**
     * Chooses the property sources in readProperties, the defaults in checkPropertyDefaults, and
     * whether ServerId is honoured.
     */
    protected boolean isRunningInApplet = false;
    /**
     * run() waits on this monitor; it returns only when the monitor is notified or the waiting
     * thread is interrupted.
     */
    protected Object shutdownObj = new Object();
    /**
     * Owns the initial reference table: the register_initial_reference, resolve and list calls all
     * delegate to it.
     */
    protected InitialReferenceClient initialReferenceClient;
    /**
     * Static, so every ORB in the JVM shares it. setTypeCode creates it only once a second type
     * code arrives, and ibmJVMTidyUp clears it and drops it.
     */
    private static Hashtable typeCodeMap = null;
    /**
     * Per-instance single-entry slot that setTypeCode fills while typeCodeMap is still null;
     * savedCode holds the matching type code.
     */
    private String savedId = null;
    private TypeCodeImpl savedCode = null;
    /**
     * Factories registered by repository id through register_value_factory; lookup_value_factory
     * checks here before asking Utility.
     */
    protected Hashtable valueFactoryCache = new Hashtable();
    /**
     * Thread pool limits: the maximum stays Integer.MAX_VALUE and the minimum 1 unless the
     * ThreadPool properties pass their checks.
     */
    private int tpMaxSize = Integer.MAX_VALUE; // default value
    private int tpMinSize = 1; // default value
    /**
     * -1 is the default inactivity timeout; parseProperties accepts -1 or more and rejects
     * anything below.
     */
    private long tpTimeOut = -1;  // default value
    private boolean tpIsGrowable = false; // default value
    /**
     * Number of tries for a request, clamped to 1..10 whenever the property is present.
     */
    private int requestRetriesCount = 1;
    /**
     * Delay between retries in milliseconds, used as given and clamped to 0..60000.
     */
    private int requestRetriesDelay = 0;
    /**
     * Request timeout in milliseconds; the property is given in seconds and multiplied by 1000,
     * then clamped to 0..300000.
     */
    private int requestTimeout = 0;
    /**
     * Locate request timeout in milliseconds, derived from seconds the same way as requestTimeout
     * and clamped to 0..300000.
     */
    private int locateRequestTimeout = 0;
    /**
     * Fragment timeout in milliseconds; a negative property value restores the default and values
     * above 600000 are clamped.
     */
    protected int fragmentTimeout = DEFAULT_FRAGMENT_TIMEOUT;

    /**
     * Set to false on every parse unless enableClientCallbacks is exactly "true"; internalConnect
     * checks it to choose how it connects objects.
     */
    private boolean clientCallback = false;
    /**
     * True only when NoLocalInterceptors is exactly "true"; noLocalInterceptors() reports it.
     */
    private boolean noLocalInterceptors = false;
    /**
     * Defaults to true; SendingContextRunTimeSupported replaces it through Boolean.valueOf.
     */
    private boolean cbSupported = true;

    /**
     * Maximum open connections; parseProperties resets it to the default before reading
     * MaxOpenConnections and accepts only values above 10.
     */
    private int highWaterMark = DEFAULT_HIGH_WATER_MARK;
    
    /**
     * Minimum open connections; after parsing it is always at least 5 below highWaterMark.
     */
    private int lowWaterMark = DEFAULT_LOW_WATER_MARK;
    
    private PMIPlugin pmiServer;
    private LSDPlugin lsdPlugin;
    private WLMPlugin fWLMPlugin;
    private J2EEContainerPlugin j2EEPlugin;
    /**
     * Each checked flag is set once a lookup has found its plugin, or once the ORB state is past
     * ACTIVE. From then on the matching getter returns the cached value, even when that value is
     * null.
     */
    private boolean checkedPMIPlugin = false;
    private boolean checkedLSDPlugin = false;
    private boolean checkedWLMPlugin = false;
    private boolean checkedJ2EEPlugin = false;
    // The buffer pool for marshalling
    private BufferPool bufferPool;
    // The buffer pool for marshalling large data
    private BufferPool largeDataBufferPool;
    // The default GIOP AddressingDisposition. Zero = KEY_ADDR
    private short addressingDisposition = 0;
    // The delegate used for disconnected objects
    private DisconnectedDelegate disconnectedDelegate = null;
    // The IOR of the CodeBase servant for partners that use wchar
    protected IOR servantIOROld = null;
    // The IOR of the CodeBase servant for all other partners
    protected IOR servantIORNew = null;
    // The ORB is running in SINO Compliant mode.
    private boolean isSINOClient = true;
    // The maximum GIOP minor version supported. Default is latest.
    private byte maxGIOPMinor = 2;
    // Required for NLS in trace
    private static final String thisClassName = "com.ibm.rmi.corba.ORB";


    /**
     * Static one-time guard for logger setup, shared by every ORB instance; initializeORBRas sets
     * it to Boolean.TRUE after the loggers exist.
     */
    private static Boolean ORBRasInitialized = new Boolean(false);

    
    /**
     * Property set obtained from orbPropMgr during orbParameters. parseProperties reads it, and
     * getBootstrapPort and getListenerPort read it again on every call.
     */
    protected Properties propList;

    
    /**
     * Initializer class names collected by extractPlugins in first-seen order and passed to the
     * interceptor manager.
     */
    protected List interceptorList;

    
    /**
     * Plugin class names collected the same way, then passed to the prerequisite and ordinary
     * plugin loaders.
     */
    protected List pluginList;

    
    /**
     * Maps each managed property name to its owning PropertyManager. readProperties fills it and
     * refuses a name twice, and getProperty and setProperty route through it.
     */
    protected Map propManagers;

    
    /**
     * Property manager created in orbParameters; its property names and property set feed propList
     * and getPropertyNames.
     */
    protected BuiltinPropertyManager orbPropMgr;

    /**
     * Guarded by fThreadPoolKey. It is null until initializePrereqPlugins sets it, and
     * setThreadPool never stores null.
     */
    private ThreadPool fThreadPool = null;
    private Boolean fThreadPoolKey = new Boolean(true);
    /**
     * Guarded by fReaderPoolKey; set only through setReaderPool, which refuses null.
     */
    private ReaderPool fReaderPool = null;
    private Boolean fReaderPoolKey = new Boolean(true);
    /**
     * Lock object used only by setTransport to serialise transport replacement.
     */
    private Boolean fTransportKey = new Boolean(true);

    private static Class thisClass = ORB.class;
    /**
     * Any property whose name starts with this prefix names an ORB initializer by the rest of the
     * key; the property value is ignored.
     */
    private static final String INIT_CLASS = "org.omg.PortableInterceptor.ORBInitializerClass.";
    /**
     * Same scheme for plugins: the class name is the part of the key after this prefix.
     */
    private static final String PLUG_CLASS = "com.ibm.CORBA.ORBPluginClass.";
    /**
     * Upper bounds used by parseProperties: 10 tries, a retry delay of 60000 ms, and request and
     * locate request timeouts of 300000 ms each.
     */
    private static final int MAX_RETRY_COUNT = 10;
    private static final int MAX_RETRY_DELAY = 60000;
    private static final int MAX_REQUEST_TIMEOUT = 300000; // 5 minutes.
    
    private static final int MAX_LOCATE_REQUEST_TIMEOUT = 300000; // 5 minutes.
    
    
    /**
     * Largest fragment timeout in milliseconds; the default of 300000 ms is also used when a
     * negative value is given.
     */
    private static final int MAX_FRAGMENT_TIMEOUT = 600000; // 10 minutes.

    private static final int DEFAULT_FRAGMENT_TIMEOUT = 300000; // 5 minutes.

    
    /**
     * Default open connection limits, restored on every parseProperties call before
     * MaxOpenConnections and MinOpenConnections are read.
     */
    private static final int DEFAULT_HIGH_WATER_MARK = 240;

    
    private static final int DEFAULT_LOW_WATER_MARK = 100;

    
    /**
     * MaxOpenConnections must be strictly greater than this value to be accepted, so 10 itself is
     * ignored.
     */
    private static final int MIN_HIGH_WATER_MARK = 10;

    
    /**
     * Minimum gap between the high and low water marks; lowWaterMark is lowered to keep it.
     */
    private static final int MIN_HIGH_LOW_DELTA = 5;

    
    /**
     * Lower bound for the server socket queue depth once the property is present.
     */
    private static final int MIN_SOCKET_QUEUE_DEPTH = 50;

    /**
     * Extended partner id that setPartnerExtended sets; it is written into the partner version
     * service context.
     */
    private short extendedVersionId = 0;
    /**
     * Cached partner version context; setPartnerExtended drops it so that the next
     * getPartnerServiceCtx call rebuilds it with the new id.
     */
    private ServiceContext partnerVersionCtx = null;   
    /**
     * Cached stream format context built once by getStreamFormatVersionCtx.
     */
    private ServiceContext streamFormatCtx = null;
    /**
     * Built on first use from the encodings in force at that moment; later changes to charEncoding
     * do not reach an existing instance.
     */
    private CodeSetComponentInfo nativeCodeset = null;

    /**
     * createObjectURL throws once its depth counter exceeds this value. A reference can therefore
     * sit at most two URL fetches away from the string passed in.
     */
    private static final int maxObjectURLIterations = 2;

    /**
     * Policy factories by policy type; register_policy_factory locks this map to make its
     * duplicate check and insert one step.
     */
    private Map policyFactories = Collections.synchronizedMap(new HashMap());

    /**
     * Created on the first publishINSService call and handed to the subcontract registry at the
     * same time.
     */
    private INSRegistry insRegistry = null;

    /**
     * Static thread-local, so the proxy servant set on a thread is visible to every ORB instance
     * used on that thread until it is cleared.
     */
    private static ThreadLocal proxyInvoke = new ThreadLocal();

    /**
     * Internal ORB state is not ready.
     */
    public static final int NOTREADY = 0;

    /**
     * Internal ORB state is active.
     */
    public static final int ACTIVE = 1;

    /**
     * Internal ORB state is initialized.
     */
    public static final int INITIALIZED = 2;

    /**
     * Internal ORB state is shutdown.
     */
    public static final int SHUTDOWN = 3;

    /**
     * Internal ORB state is inactive.
     */
    public static final int INACTIVE = 4;

    /**
     * Internal ORB state is destroyed.
     */
    public static final int DESTROYED = 5;

    /**
     * Internal ORB state.
     */
    private int orbState = NOTREADY;

    /**
     * Clears and drops the shared type code map.
     * @return always true.
     */
    private static boolean ibmJVMTidyUp()
    {
        // The catch also returns true, so callers cannot tell whether clearing succeeded. After
        // the map is dropped, the next setTypeCode starts again from the per-instance single slot.
        try
        {
            if (null != typeCodeMap)
            {
                typeCodeMap.clear();
                typeCodeMap = null;
            }
            return true;
        }
        catch(Exception e)
        {
            
            return true;
        }
    }


    /**
     * Returns null before orbParameters has run and performs no state check.
     */
    public PluginRegistry pluginRegistry()
    {
        return pluginRegistry;
    }

    public InterceptorManager getInterceptorManager()
    {
        // Throws BAD_INV_ORDER before orbParameters sets ACTIVE, or when the ORB is inactive or
        // destroyed, even though the manager exists from setup onwards.
        checkState();
        return interceptorManager;
    }

    //
    // Disconnected Object get method.
    //

    public DisconnectedDelegate getDisconnectedDelegate()
    {
        // Created on first request and reused afterwards; objectToIOR and disconnect treat a
        // delegate of this class as having no live subcontract.
        if (null == disconnectedDelegate)
            disconnectedDelegate = new DisconnectedDelegate();
        return disconnectedDelegate;
    }

    /**
     * Loads prerequisite plugins in a fixed order. Groups one and two load first, then the default
     * subcontracts are registered, the bootstrap server is created when it applies, and the thread
     * and reader pools are set. Group three loads next, and the transport is set last.
     */
    protected void initializePrereqPlugins(List pluginList) {
        // initialize prerequisite plugins
        pluginRegistry.loadPrereqPluginsGroupOne(pluginList);
        pluginRegistry.loadPrereqPluginsGroupTwo(pluginList);

        // register remaining Subcontracts and create bootstrap server
        getSubcontractRegistry().registerDefaultSubcontracts();

        // The bootstrap server is created only when subcontract 0 is exactly the ServerDelegate
        // class; a subclass or any other registered class skips it.
        if (getSubcontractRegistry().getServerSubcontract(0).getClass() == com.ibm.CORBA.iiop.ServerDelegate.class)
            ((com.ibm.CORBA.iiop.ORB)this).createBootstrapServer(null);

        // register default thread pool plugin
        setThreadPool(
          (ThreadPool)pluginRegistry.getElement("com.ibm.CORBA.iiop.ThreadPool")
        );

        // register default reader pool plugin
        setReaderPool(
           (ReaderPool)pluginRegistry.getElement("com.ibm.CORBA.transport.ReaderPool")
        );
        
        // The thread and reader pools were set just above from registry elements, and both setters
        // throw NullPointerException on null, so a missing pool element stops setup before group
        // three. setTransport also refuses null, so the transport element must exist once group
        // three has loaded.
        pluginRegistry.loadPrereqPluginsGroupThree(pluginList);
        
        setTransport(
           (Transport)pluginRegistry.getElement("com.ibm.CORBA.transport.Transport")
        );        
    }

    /**
     * Runs after interceptors have been initialised in orbParameters, so ordinary plugins load
     * last.
     */
    protected void initializePlugins(List pluginList) {
        pluginRegistry.loadPlugins(pluginList);
    }

    /**
     * Registers CodecFactory and PICurrent as initial references before any initializer runs, so
     * both references already exist during pre-init and post-init.
     */
    protected void initializeInterceptors(List initList) {
        if (ORBRas.isTrcLogging){
            ORBRas.orbTrcLogger.entry(4100L, this, "initializeInterceptors:440");
        }
        CodecFactoryImpl cfImpl = new CodecFactoryImpl(this);
        CurrentImpl currentImpl = new CurrentImpl(this);
        
        try{
            register_initial_reference("CodecFactory",cfImpl);
            register_initial_reference("PICurrent",currentImpl);
        }catch(InvalidName  in){
            ORBRas.orbTrcLogger.exception(4104L, this, "initializeInterceptors:452", in);
            // An InvalidName from either registration is converted to INTERNAL, which ends
            // orbParameters before the state becomes INITIALIZED.
            throw new INTERNAL("initializeInterceptors:"+in.toString(), 1229125016, CompletionStatus.COMPLETED_NO);
        }
        
            // getInterceptorManager checks state; this works because orbParameters has already set
            // ACTIVE.
            InterceptorManager manager = getInterceptorManager();

            // run all pre-init, then all post-init
            manager.runPostInit(manager.runPreInit(initList));
            
            // initComplete runs only after every post-init call has returned, and it receives the
            // same PICurrent instance registered above.
            manager.initComplete ( currentImpl );
        if (ORBRas.isTrcLogging){
            ORBRas.orbTrcLogger.exit(4100L, this, "initializeInterceptors:472");
        }
    }

    /**
     * Any exception while creating or registering the factory becomes INTERNAL and aborts setup.
     */
    protected void initializeDynAnyFactory() {
        if (ORBRas.isTrcLogging){
            ORBRas.orbTrcLogger.entry(4100L, this, "initializeDynAnyFactory:483");
        }
        try
        {
            register_initial_reference("DynAnyFactory", new DynAnyFactoryImpl(this));
        }
        catch(Exception e)
        {
            ORBRas.orbTrcLogger.exception(4104L, this, "initializeDynAnyFactory:492", e);
            throw new INTERNAL("initializeDynAnyFactory:"+e.toString(), 1229125016, CompletionStatus.COMPLETED_NO);
        }
        if (ORBRas.isTrcLogging){
            ORBRas.orbTrcLogger.exit(4100L, this, "initializeDynAnyFactory:501");
        }
    }

    /**
     * Registers POACurrent before RootPOA. Creating the root POA casts this ORB to
     * com.ibm.rmi.iiop.ORB, and any failure is rethrown as INTERNAL.
     */
    protected void initializePOA() {
        if (ORBRas.isTrcLogging){
            ORBRas.orbTrcLogger.entry(4100L, this, "initializePOA:511");
        }
        try
        {
            register_initial_reference("POACurrent", new POACurrent());
            register_initial_reference("RootPOA", POAImpl.createRootPOA((com.ibm.rmi.iiop.ORB)this));
        }
        catch(Exception e)
        {
            ORBRas.orbTrcLogger.exception(4104L, this, "initializePOA:522", e);
            throw new INTERNAL("initializePOA:"+e.toString(), 1229125016, CompletionStatus.COMPLETED_NO);
        }
        if (ORBRas.isTrcLogging){
            ORBRas.orbTrcLogger.exit(4100L, this, "initializePOA:531");
        }
    }

    /**
     * Builds the message and trace loggers once per JVM. Once the flag is set, later ORBs keep the
     * first loggers even when they name another RAS manager class.
     */
    private static void initializeORBRas(String rasManagerClass,
    				    boolean isRunningInApplet)
    {
	synchronized (ORBRasInitialized)
	{
	    if (ORBRasInitialized.booleanValue())
	    {
		return;
	    }

            boolean useDefaultManager = true;
            ORBRasManager manager = null;

            // A null or empty class name selects the default manager.
            if (rasManagerClass != null && (!rasManagerClass.equals("")))
            {
                useDefaultManager = false;
            }

            if (!useDefaultManager)
            {
                try
                {
                    // Any failure here falls back to the default manager and is printed to
                    // standard error: a missing class, a failed constructor, or a class that is
                    // not an ORBRasManager.
                    manager = 
                       (ORBRasManager)Util.loadClass(rasManagerClass,
                                                     null,null).newInstance();
                }
                catch(Exception e)
                {
                    useDefaultManager = true;
                    System.err.println("Could not start RAS Manager "+rasManagerClass);
                    e.printStackTrace();
                }
            }

            if (useDefaultManager){
                manager = new com.ibm.rmi.ras.DefaultORBRasManager();
            }

	    // Both loggers come from the same manager with identical identifying strings; exceptions
	    // from these factory calls propagate and leave the flag unset.
	    ORBRas.orbMsgLogger = 
		manager.createOrbMsgLogger("IBM","JDK","ORB","ORBRas");
	    ORBRas.orbTrcLogger = 
		manager.createOrbTrcLogger("IBM","JDK","ORB","ORBRas");

	    ORBRas.isRunningInApplet = isRunningInApplet;

	    // Set last, so an exception above leaves the one-time setup open to be tried again by the
	    // next ORB.
	    ORBRasInitialized = Boolean.TRUE;

	}

    }

    /**
     * Stores the flag that gates dprint output, then switches loggers according to the Debug
     * property value.
     */
    private void setDebug(boolean b) {
	// first set the debug flag conditioned on whether the 'debug' property exists.
        debug = b;
    	// now still set the logging accordingly based on the value of property 'debug'.
        setDebug(propList.getProperty("com.ibm.CORBA.Debug"), b);
    }

    //
    // Turns trace and/or message logging on or off depending on the value
    // of the "com.ibm.CORBA.Debug" property.
    //
    private void setDebug(String dValue, boolean b) {
        // Debug unset switches both loggers; "trace" only the trace logger; "message" only the
        // message logger; any other value, for example "true", both.
        if ( dValue == null )
        {
            // When the value of com.ibm.CORBA.Debug is null, both traces and messages are set.
            ORBRas.orbTrcLogger.setLogging(b);
            ORBRas.orbMsgLogger.setLogging(b);
        }
        else if ( dValue.equals("trace") )
        {
            ORBRas.orbTrcLogger.setLogging(b);
        }
        else if ( dValue.equals("message") )
        {
            ORBRas.orbMsgLogger.setLogging(b);
        }
        else
        {
            ORBRas.orbTrcLogger.setLogging(b);
            ORBRas.orbMsgLogger.setLogging(b);
        }
    }

    /**
     * Picks the same logger selection as setDebug, but sets the output destination from
     * Debug.Output instead of switching logging on.
     */
    private void setDebugFile() {
        String dOutput = propList.getProperty("com.ibm.CORBA.Debug.Output");
        String dValue = propList.getProperty("com.ibm.CORBA.Debug");

        if ( dValue == null )
        {
            ORBRas.orbTrcLogger.setLoggingOutput(dOutput);
            ORBRas.orbMsgLogger.setLoggingOutput(dOutput);
        }
        else if ( dValue.equals("trace") )
        {
            ORBRas.orbTrcLogger.setLoggingOutput(dOutput);
        }
        else if ( dValue.equals("message") )
        {
            ORBRas.orbMsgLogger.setLoggingOutput(dOutput);
        }
        else
        {
            ORBRas.orbTrcLogger.setLoggingOutput(dOutput);
            ORBRas.orbMsgLogger.setLoggingOutput(dOutput);
        }
    }

    /**
     * Used only while debug is true, for example when the bootstrap or listener port fails to
     * parse.
     */
    private void dprint(String s) { Utility.dprint(this, s); }


    protected int getServerId() {
        return serverId;
    }

    
    /**
     * Asks the PropertyManager that registered this name in readProperties. A null or unmanaged
     * name returns null; propList is not consulted.
     */
    protected String getProperty(String name) {
        if (name != null && propManagers.containsKey(name)) {
            return ((PropertyManager)propManagers.get(name)).getProperty(name);
        } else {
	    return null;
	}
    }

	
    /**
     * Returns false for a null or unmanaged name; otherwise the owning manager decides the result.
     */
    public boolean setProperty(String name, String value) {
        if (name != null && propManagers.containsKey(name)) {
            return ((PropertyManager)propManagers.get(name)).setProperty(name, value);
        } else {
	    return false;
	}
    }

    
    protected String getBootstrapHost() {
        return ORBInitialHost;
    }

    
    protected String getLocalHost() {
        return ORBServerHost;
    }

    
    /**
     * Returns the local host address as text. A lookup failure becomes INTERNAL, so filling in
     * default properties fails with it.
     */
    private String getLocalHost2() {
        try {
            return java.net.InetAddress.getLocalHost().getHostAddress();
        } catch (Exception e) {
            ORBRas.orbTrcLogger.exception(4104L, thisClassName, "getLocalHost2:742", e);
            throw new INTERNAL("getLocalHost2:"+e.toString(), 1229124995, CompletionStatus.COMPLETED_NO) ;
        }
    }


    
    /**
     * Reads the property again on every call instead of using ORBInitialPort. Example:
     * BootstrapPort=9000 gives 9000, while "abc" or an absent property gives 2809 and stores
     * "2809" back into propList.
     */
    protected int getBootstrapPort() {
        int portnum = defaultInitialServicesPort;

        // Integer.parseInt also throws NumberFormatException for null, so an absent property takes
        // the same recovery path as an invalid one.
        try {
	    // always read the current value in properties to find out what the bootstrap port.
            portnum = Integer.parseInt(propList.getProperty("com.ibm.CORBA.BootstrapPort"));
        } catch (NumberFormatException e) {
            if (debug)
                dprint("caught exception while reading bootstrap server port number " + e);
        
            // always default to 2809 if any exception,
            // and the 2809 will be set back into the properties
            portnum = defaultInitialServicesPort;
            // Writing the default back means later reads parse cleanly and other readers of
            // propList see the port actually used.
            propList.put("com.ibm.CORBA.BootstrapPort", String.valueOf(portnum));
        }
        return portnum;
    }

    
    /**
     * A malformed InitialReferencesURL is logged and null is returned, the same result as an
     * absent property.
     */
    protected URL getInitialReferencesURL() {
        String temp = propList.getProperty("com.ibm.CORBA.InitialReferencesURL");
        URL result = null;
        if (temp != null) {
            try {
                result = new URL(temp);
            } catch (MalformedURLException e) {
                ORBRas.orbTrcLogger.exception(4104L, this, "getInitialReferencesURL:788", e);
            }
        }
        return result;
    }

    
    /**
     * Read fresh from propList on each call; an absent or unparsable ListenerPort gives 0.
     */
    public synchronized int getListenerPort() {
        int portnum = 0;
        String temp = propList.getProperty("com.ibm.CORBA.ListenerPort");

        if (temp != null) {
            try {
                portnum = Integer.parseInt(temp);
            } catch (NumberFormatException e) {
                if (debug)
                    dprint("caught exception while reading listener port number " + e);
                portnum = 0;
            }
        }

        return portnum;
    }

    /**
     * The null check runs outside the lock; once set, the field cannot return to null because
     * setThreadPool refuses null.
     */
    protected ThreadPool getThreadPool(){

      if(fThreadPool == null)
      {
        NullPointerException npe = new NullPointerException(com.ibm.rmi.ras.Utility.getMessage("ORB.NullgetThreadPool"));
        if(ORBRas.isTrcLogging)
          ORBRas.orbTrcLogger.trace(4112L, this, "getThreadPool:837", npe.toString());
        throw npe;
      }

      synchronized(fThreadPoolKey){ return fThreadPool; }
    }


    /**
     * Replacing the pool with a different instance calls cleanup on the old one under the same
     * lock; setting the same instance again only reassigns it.
     */
    protected void setThreadPool(ThreadPool aThreadPool){

      if(aThreadPool == null)
      {
        NullPointerException npe = new NullPointerException(com.ibm.rmi.ras.Utility.getMessage("ORB.NullsetThreadPool"));
        if(ORBRas.isTrcLogging)
          ORBRas.orbTrcLogger.trace(4112L, this, "setThreadPool:860", npe.toString());
        throw npe;
      }

      synchronized(fThreadPoolKey){

        if(ORBRas.isTrcLogging)
           ORBRas.orbTrcLogger.trace(8208L, this, "setThreadPool:867",
                                      "Setting ThreadPool plugin={0}",
                                      aThreadPool);


        if(aThreadPool != fThreadPool)
        {
          if(fThreadPool != null)
            fThreadPool.cleanup();
        }
        fThreadPool = aThreadPool ;
      }
    }
    
    /**
     * Throws NullPointerException until initializePrereqPlugins has stored a reader pool.
     */
    public ReaderPool getReaderPool() {
      if(fReaderPool == null) {
        NullPointerException npe = new NullPointerException(com.ibm.rmi.ras.Utility.getMessage("ORB.NullgetReaderPool"));
        if(ORBRas.isTrcLogging) {
          ORBRas.orbTrcLogger.trace(4112L, this, "getReaderPool:902", npe.toString());
        }
        throw npe;
      }

      synchronized(fReaderPoolKey){ return fReaderPool; }
    }

    /**
     * Replaces the stored pool without calling anything on the previous one.
     */
    protected void setReaderPool(ReaderPool aReaderPool) {

      if(aReaderPool == null) {
        NullPointerException npe = new NullPointerException(com.ibm.rmi.ras.Utility.getMessage("ORB.NullsetReaderPool"));
        if(ORBRas.isTrcLogging) {
          ORBRas.orbTrcLogger.trace(4112L, this, "setReaderPool:924", npe.toString());
        }
        throw npe;
      }

      synchronized(fReaderPoolKey) {
        if(ORBRas.isTrcLogging) {
           ORBRas.orbTrcLogger.trace(8208L, this, "setReaderPool:931", 
                                     "Setting ReaderPool plugin={0}",
                                      aReaderPool);
        }
        fReaderPool = aReaderPool ;
      }
    }
    
    /**
     * Hands the transport to the transport manager; the lock only orders concurrent setTransport
     * calls on this ORB.
     */
    protected void setTransport(Transport aTransport) { 

      if (aTransport == null) {
        NullPointerException npe = new NullPointerException(com.ibm.rmi.ras.Utility.getMessage("ORB.NullsetTransport"));
        if(ORBRas.isTrcLogging) {
          ORBRas.orbTrcLogger.trace(4112L, this, "setTransport:967", npe.toString());
        }
        throw npe;
      }

      synchronized(fTransportKey) {
        if (ORBRas.isTrcLogging) {
           ORBRas.orbTrcLogger.trace(8208L, this, "setTransport:975", 
                                     "Setting Transport plugin",
                                      aTransport);
        }
        getTransportManager().setTransport(aTransport);
      }
    }   

    /**
     * A lookup while the ORB is still ACTIVE, during orbParameters, does not cache a null result,
     * so a plugin loaded later can still be found. From INITIALIZED on, whatever is returned,
     * including null, is cached for good.
     */
    public WLMPlugin getWLMPlugin() {
        if (checkedWLMPlugin) {
            return fWLMPlugin;
        }

        int state = checkState(true);
        if (pluginRegistry != null) {
            fWLMPlugin = (WLMPlugin)pluginRegistry.getPlugin("com.ibm.CORBA.iiop.WLMPlugin");
	}
        if ((fWLMPlugin != null) || (state > ACTIVE)) {
            checkedWLMPlugin = true;
	}
        return fWLMPlugin;
    }

    /**
     * Set only from the ObjectResolver entry of the init properties in set_parameters; it stays
     * null otherwise.
     */
    protected ObjectResolver getObjectResolver() {
        return objectResolver;
    }

    

    /**
     * Requires an ObjectResolver from the init properties. It creates the reference through server
     * subcontract 1 with no user key, whereas connect uses subcontract 0.
     */
    public void register(org.omg.CORBA.Object anOrbObject, Profile aProfile) {
    	if (ORBRas.isTrcLogging)
    	{
	   ORBRas.orbTrcLogger.entry(4100L, this, "register:1055", anOrbObject.getClass().getName());
    	}
        if (objectResolver == null) {
	    if (ORBRas.isTrcLogging)
		ORBRas.orbTrcLogger.trace(8208L, this, "register:1061",
					  com.ibm.rmi.ras.Utility.getMessage("ORB.noObjectResolver"));
	
            // objectResolver should not be null
            throw  new OBJ_ADAPTER("error registering - objectResolver is null", 1229126548, CompletionStatus.COMPLETED_NO);
        }

        // initialize subcontract
        try {
            // Any exception from the subcontract becomes OBJ_ADAPTER with COMPLETED_NO, so callers
            // only see that exception type.
            getSubcontractRegistry().getServerSubcontract(1).createObjref(null, anOrbObject, aProfile);
        } 
	catch (Exception e) {
            ORBRas.orbTrcLogger.exception(4104L, this, "register:1077", e);
            throw new OBJ_ADAPTER ("ORB_CONNECT_ERROR (1):" + e.toString(), 1229126539, CompletionStatus.COMPLETED_NO);
       }

    	if (ORBRas.isTrcLogging)
    	{
        	ORBRas.orbTrcLogger.exit(4100L, this, "register:1087");
    	}
    }

    /**
     * Wraps the raw key bytes in a UserKeyImpl and follows the UserKey path.
     */
    public void register(org.omg.CORBA.Object anOrbObject, byte userKeyBytes[], Profile aProfile)
    {
        register(anOrbObject, new UserKeyImpl(userKeyBytes), aProfile);
    }

    /**
     * Same as the profile-only variant, but the given user key is passed to subcontract 1 so that
     * it becomes part of the created reference.
     */
    public void register(org.omg.CORBA.Object anOrbObject, UserKey aUserKey, Profile aProfile) {
    	if (ORBRas.isTrcLogging)
    	{
          ORBRas.orbTrcLogger.entry(4100L, this, "register:1116", anOrbObject.getClass().getName());
    	}
        if (objectResolver == null) {
	    if (ORBRas.isTrcLogging)
		ORBRas.orbTrcLogger.trace (8208L, this, "register:1122",
					   com.ibm.rmi.ras.Utility.getMessage("ORB.noObjectResolver"));
            // objectResolver should not be null
            throw  new OBJ_ADAPTER("error registering - objectResolver is null", 1229126549, CompletionStatus.COMPLETED_NO);
        }

        try {
            // initialize subcontract
            getSubcontractRegistry().getServerSubcontract(1).createObjref(aUserKey, anOrbObject, aProfile);
        } catch (Exception e) {
            ORBRas.orbTrcLogger.exception(4104L, this, "register:1139", e);
            throw new OBJ_ADAPTER ("ORB_CONNECT_ERROR (2) - register() couldn't get Server Subcontract:" + e.toString(), 1229126540, CompletionStatus.COMPLETED_NO);
        } 
      // note that there is no return IOR here.
	if (ORBRas.isTrcLogging)
	{
        	ORBRas.orbTrcLogger.exit(4100L, this, "register:1149");
	}
    }

    
    /**
     * Any failure from disconnect is rewrapped as OBJ_ADAPTER with COMPLETED_MAYBE, including the
     * OBJ_ADAPTER that disconnect raises itself.
     */
    public void unregister(org.omg.CORBA.Object anOrbObject) {
        try
        {
            // disconnect existing servant 
            disconnect(anOrbObject); 
          

        } catch (Exception e) {
            ORBRas.orbTrcLogger.exception(4104L, this, "unregister:1167", e);
            throw new OBJ_ADAPTER("ORB_CONNECT_ERROR (3) - unregister() - disconnect call:" + e.toString(), 1229126541, CompletionStatus.COMPLETED_MAYBE);
        }
    }

        
    /**
     * Applet entry point. The applet, the properties and the applet flag are stored before
     * orbParameters, because parseProperties and readProperties read these fields during setup.
     */
    protected void set_parameters(Applet applet, Properties props) {

        isRunningInApplet = true;
        
        this.initApplet = applet;
        this.initProps = props;

        if (applet != null) {
            // The code base host becomes the bootstrap host default in
            // checkAppletPropertyDefaults.
            appletHost = applet.getCodeBase().getHost();
            appletCodeBase = applet.getCodeBase();
        }
        
        orbParameters(null, applet, props);
    }
    

    
    /**
     * Application entry point: arguments and properties are stored before orbParameters so that
     * readProperties can merge them.
     */
    protected void set_parameters(String argv[], Properties props) {
        isRunningInApplet = false;
        
        this.arguments = argv;
        this.initProps = props;

        // Check init properties for ObjectResolver
        if(props != null)
            objectResolver = (ObjectResolver)props.get("com.ibm.CORBA.ObjectResolver"); 
        

        // The ObjectResolver is fetched as an object value, not a string, just before this call;
        // register later throws OBJ_ADAPTER when it is absent.
        orbParameters(argv, null, props);

        // Transports start during setup only when ListenerPort appears in the merged property set.
        if (propList.getProperty("com.ibm.CORBA.ListenerPort") != null)
            getTransportManager().initTransports(); // listener port is specified
    }


    /**
     * Performs the whole start-up sequence. ACTIVE is set first because checkState-guarded calls
     * made during setup, such as getInterceptorManager, would otherwise throw. If any step throws,
     * the state stays ACTIVE and never reaches INITIALIZED.
     */
    protected void orbParameters(String argv[], Applet app, Properties props)
    {
        setState(ACTIVE);

        pluginRegistry = new PluginRegistry(this);

        interceptorManager = new InterceptorManager(this);
        interceptorList = new ArrayList();
        pluginList = new ArrayList();
        propManagers = new HashMap();

        orbPropMgr = new BuiltinPropertyManager((com.ibm.CORBA.iiop.ORB)this);
        // From here on propList is what parseProperties and the property getters read.
        propList = orbPropMgr.getProperties();

        // Collects names from the JRE orb.properties file, the user's orb.properties file, the
        // system properties and the init properties, in that order; a name already collected is
        // skipped, so lists keep first-seen order.
        extractPlugins(interceptorList, pluginList, getSystemPropertyList(), props);
        // Parsing must precede pool creation, because the sizes below come from the properties.
        parseProperties(propList);

        // Properties are parsed before creating the BufferPool.
        // No pool is created when the fragment size is not positive or
        // equals the default buffer size.
        if (fragmentSize > 0 &&
            fragmentSize != (CDROutputStream.getDefaultBufferSize()))
            bufferPool = new BufferPool("fragBufferPool",
                                          fragmentSize,
                                          outputBufferListSize);

        // For large data use a separate buffer pool of large buffers. This buffer pool isn't used
        // (largeDataBufferPool == null) when value is not positive,
        // or equal to the standard buffer size.
        if (largeDataBufferSize > 0 &&
            largeDataBufferSize != CDROutputStream.getDefaultBufferSize())
        {
            // Pool creation is traced only for the large-data pool.
            if (ORBRas.isTrcLogging)
                ORBRas.orbTrcLogger.trace(4112L, this, "orbParameters:1302",
                		         "Creating a pool of " + largeDataBufferSize + 
                        		"-bytes buffers. The capacity of the pool is " + 
		                        outputLargeDataBufferListSize);
	
            largeDataBufferPool = new BufferPool("LargeDataBufferPool",
                                                   largeDataBufferSize,
                                                   outputLargeDataBufferListSize);
        }

        // load prerequisite plugins, including thread pool, reader pool and transport
        initializePrereqPlugins(pluginList);

	    // First, the default refs passed directly into the ORB.
	    initialReferenceClient.setDefaultRefs(argv);
	    //  Next, the ones passed in as properties.
	    initialReferenceClient.setDefaultRefsFromProperties(props);

        // The POA and DynAnyFactory references are registered before interceptors, so they already
        // exist when initializers run.
        initializePOA();
        
        initializeDynAnyFactory();

        // Initializers run before the ordinary plugins load.
        initializeInterceptors(interceptorList);

        // init plugins
        initializePlugins(pluginList);

        // Reached only when every earlier step succeeded.
        setState(INITIALIZED);
    }

    /**
     * Returns a separate copy made with System.arraycopy, so callers can change the array without
     * touching the manager's list.
     */
    protected String [] getPropertyNames() {
        String propNames[] = orbPropMgr.getPropertyNames();
        int len = propNames.length;
        String names[] = new String[len];
        System.arraycopy(propNames, 0, names, 0, len);
        return names;
    }

    // sets the boolean for valid standalone args, default = false
    protected boolean singleParam(String arg)
    {
        // With false, every -ORB option consumes the next argument as its value; subclasses return
        // true for options that stand alone.
        return false;
    }

    /**
     * Turns -ORB options into property pairs. Example: "-ORBInitialHost h1" yields
     * org.omg.CORBA.ORBInitialHost=h1 and com.ibm.CORBA.InitialHost=h1, and the deprecated-name
     * mapping then copies the first into BootstrapHost when that is unset.
     */
    protected void findPropertiesFromArgs(Properties result, String argv[], String names[])
    {
        if (argv == null) 
        {
	    return; // no presents
	}
        
	Properties argProps = new Properties();
        for (int i = 0; i < argv.length; i++)
        {
            // Null entries and arguments without the -ORB prefix are skipped, so ordinary program
            // arguments pass through untouched.
            if (argv[i] == null || !argv[i].startsWith("-ORB"))
	    {
		continue;
	    }

            // A standalone option stores the option text itself as the value under both prefixes.
            if (singleParam(argv[i]))
            {
                argProps.put("org.omg.CORBA." + argv[i].substring(1), argv[i]);
                    // org.omg.CORBA properties always start with "org.omg.CORBA"
                argProps.put("com.ibm.CORBA." + argv[i].substring(4), argv[i]);
                    // com.ibm.CORBA properties always start with "com.ibm.CORBA"
            }
            else if (i + 1 >= argv.length || argv[i + 1] == null)
	    {
		// A final option with no following argument, or one followed by null, is dropped without a
		// value.
		continue;
	    }
	    else
	    {
                // substring(1) removes the dash and substring(4) removes "-ORB"; the loop then
                // skips the consumed value argument.
                argProps.put("org.omg.CORBA." + argv[i].substring(1), argv[i + 1]);
                    // org.omg.CORBA properties always start with "org.omg.CORBA"
                argProps.put("com.ibm.CORBA." + argv[i].substring(4), argv[i + 1]);
                    // com.ibm.CORBA properties always start with "com.ibm.CORBA"
                ++i;
            }
        }

        // Only names listed in names survive the copy into result.
        findPropertiesFromProperties(result, argProps, names);
    }

    /**
     * Looks up applet parameters by full property name, then makes any URL-valued properties
     * absolute relative to the applet's document base.
     */
    protected void findPropertiesFromApplet(Properties result, Applet app, String propsName[], String urlPropsName[])
    {
        if (app == null) 
	{
	    return; // no presents
	}
    
    	Properties appletProps = new Properties();
        // First look through its PARAMs
        for (int i = 0; i < propsName.length; i++)
        {
            // getParameter returns null for missing parameters, which are skipped.
            String val = app.getParameter(propsName[i]);
            if (val != null) {
                appletProps.put(propsName[i], val);

	    }
        }

        findPropertiesFromProperties(result, appletProps, propsName);

        for (int i = 0; i < urlPropsName.length; i++) {
            String classURL = result.getProperty(urlPropsName[i]);
            if (classURL != null) {
                try {
                    // Resolves relative values against the document base and stores the absolute
                    // external form; a MalformedURLException leaves the value as it was.
                    URL url = new URL(app.getDocumentBase(), classURL);
                    result.put(urlPropsName[i], url.toExternalForm());
                } catch (MalformedURLException e) {
                } // ignore
            }
        }
    }

    /**
     * Reads the system property inside doPrivileged, so code without permission to read system
     * properties can still call it.
     */
    private static String getSystemProperty( final String name)
    {
	return (String) AccessController.doPrivileged(
				new PrivilegedAction()
				{
				    public Object run()
				    {
					return System.getProperty(name) ;
				    }
				});
    }

    /**
     * Returns the live system Properties object from a privileged action; extractPlugins only
     * reads its names.
     */
    private static Properties getSystemPropertyList()
    {
	return (Properties) AccessController.doPrivileged(
				new PrivilegedAction()
				{
				    public Object run()
				    {
					return System.getProperties();
				    }
				});
    }
    
    /**
     * Registers pm as owner of every name and then merges the sources in order, so that a later
     * source overrides an earlier one for the same name. A name already owned by any manager
     * throws BAD_PARAM, and names handled before it stay registered.
     */
    protected Properties readProperties(PropertyManager pm, String propsName[], String urlPropsName[]){
	if (ORBRas.isTrcLogging)
	{
	    ORBRas.orbTrcLogger.entry(4100L, this, "readProperties:1486",
					 pm == null ? null : pm.getClass().getName());
	}
        Properties result = new Properties();
        // An empty or null name list returns an empty result before the null manager check, so a
        // null pm is only rejected when there are names to own.
        if (propsName == null || propsName.length == 0)
	return result;
	
        if (pm == null) {
            throw new BAD_PARAM("PropertyManager is null", 
				1229124129, 
				CompletionStatus.COMPLETED_NO);
        }
        else {
            for (int i = 0; i<propsName.length; i++) {
                if (propManagers.containsKey(propsName[i])) {
                    throw new BAD_PARAM("Invalid property name: " + propsName[i] + " already managed by "+ propManagers.get(propsName[i]), 
						1229124130, 
						CompletionStatus.COMPLETED_NO);
                }
                else {
                    propManagers.put(propsName[i], pm);
		}
            }
        }
        // The orb.properties file name comes from Constants, once under the JRE lib directory and
        // once under the user's home directory.
        String orbProperties = System.getProperty("java.home") + 
		File.separator + "lib" + 
		File.separator + Constants.orb_properties;
        String userProperties = System.getProperty("user.home")+ 
		File.separator + Constants.orb_properties;

        // Application mode precedence, lowest to highest: JRE file, user file, system properties,
        // init properties, -ORB arguments. Example: BootstrapPort 1000 in the user file and
        // -ORBInitialPort 2000 gives 2000, as long as the new-style name is not already set.
        if (!isRunningInApplet) {
	    // -ORB prefixed command line properties take precedence over 
	    // properties file properties
            findPropertiesFromProperties(result, getPropertiesFromFile(orbProperties), propsName);
            findPropertiesFromProperties(result, getPropertiesFromFile(userProperties), propsName);
            findORBPropertiesFromSystem(result, propsName);
	    findPropertiesFromProperties(result, initProps, propsName); 
            findPropertiesFromArgs(result, arguments, propsName);
        }
        else {
            // Applet mode skips system properties and arguments: JRE file, user file, init
            // properties, then applet parameters, last one winning.
            findPropertiesFromProperties(result, getPropertiesFromFile(orbProperties), propsName);
            findPropertiesFromProperties(result, getPropertiesFromFile(userProperties), propsName);
            findPropertiesFromProperties(result, initProps, propsName); 
            findPropertiesFromApplet(result, initApplet, propsName, urlPropsName);
        }
        if (ORBRas.isTrcLogging)
	{
	    	ORBRas.orbTrcLogger.exit(4100L, this, "readProperties:1536",
					     result.toString().replace(' ', '\n'));
	}
	return result;
    }


    /**
     * Returns an empty Properties for a missing file. Read errors are logged, and any entries
     * loaded before the error are kept.
     */
    private Properties getPropertiesFromFile(final String name){
	if (ORBRas.isTrcLogging)
	{
	    ORBRas.orbTrcLogger.entry(4100L, this, "getPropertiesFromFile:1547",
					 "file: " + name);
	}
	Properties props =	(Properties) AccessController.doPrivileged(	new PrivilegedAction()
		{
		    public Object run()
		    {  
			Properties result = new Properties();
			try
			{
				// The file is opened inside doPrivileged, so callers need no file permission of
				// their own.
				File f = new File(name);	 
				if (!f.exists())
				   return result;
				InputStream stream = new FileInputStream(f);
				try
				{
				    result.load(stream);
				}
				finally
				{
				    stream.close();
				}
			}
			catch (Exception e)
			{
			    	// Inside the anonymous action, this refers to the action object, not the ORB.
			    	ORBRas.orbTrcLogger.exception(4104L, this, "getPropertiesFromFile:1579", e);
			}
		    return result;
		    }
		});
	if (ORBRas.isTrcLogging)
	{
		ORBRas.orbTrcLogger.exit(4100L, this, "getPropertiesFromFile:1591",
					     "file successfully read");
	}
	return props;
    }


    /**
     * Queries each wanted name separately instead of copying all system properties, so unrelated
     * properties never enter the merge.
     */
    private void findORBPropertiesFromSystem(Properties result, String propsName[])
    {
        Properties copy = new Properties();

        for (int i = 0; i < propsName.length; i++)
        {
            String propValue = System.getProperty(propsName[i]);

            if (propValue == null)
	    {
		continue;
	    }
            else
            {
                copy.put(propsName[i], propValue);
            }
        }

        findPropertiesFromProperties(result, copy, propsName);
    }

    /**
     * Copies only the listed names with String values. It first maps deprecated names inside the
     * source object itself, so the caller's Properties, including the init properties, gain the
     * new keys.
     */
    protected void
    findPropertiesFromProperties(Properties result, Properties possiblePropsProps, String propsName[])
    {
        if (possiblePropsProps == null)
	    return;

	checkForDeprecatedProperties(possiblePropsProps) ;

        for (int i = 0; i < propsName.length; i++)
        {
            // getProperty already returns null for non-String values, so such entries are skipped
            // along with missing ones.
            Object o = possiblePropsProps.getProperty(propsName[i]);

            if (o == null || !(o instanceof String))
	    {
		continue;
	    }
            else
            {
                result.put(propsName[i], o);
            }
        }
    }

    /**
     * Collects names from four sources in a fixed order: the JRE orb.properties file, the user
     * orb.properties file, props, then envProps. Because duplicates are skipped, an entry keeps
     * the position of its first appearance.
     */
    protected void
    extractPlugins(List inits, List plugs, Properties props, Properties envProps)
    {
	String orbProperties = getSystemProperty("java.home") + 
		File.separator + "lib" + 
		File.separator + Constants.orb_properties;
        String userProperties = getSystemProperty("user.home")+ 
		File.separator + Constants.orb_properties;

        extractPlugins(inits, plugs, getPropertiesFromFile(orbProperties)); // orb.propertiesfile
        extractPlugins(inits, plugs, getPropertiesFromFile(userProperties)); // user.propertiesfile
        extractPlugins(inits, plugs, props);
        extractPlugins(inits, plugs, envProps);
    }

    /**
     * Example: key "org.omg.PortableInterceptor.ORBInitializerClass.a.b.Init" adds "a.b.Init" to
     * inits. A key that ends right after the prefix adds nothing, and keys with neither prefix are
     * ignored.
     */
    protected void
    extractPlugins(List inits, List plugs, Properties props)
    {
        if (props == null)
	return;

	for (Enumeration e = props.propertyNames(); e.hasMoreElements();)
        {
            String prop = (String)e.nextElement();
            if (prop.startsWith(INIT_CLASS))
            {
                String initializer = prop.substring(INIT_CLASS.length());

                if (initializer.length() > 0)
		{
                    if (inits.contains(initializer))
                    {
			if (ORBRas.isTrcLogging)
	        	{
	            	    ORBRas.orbTrcLogger.trace(8208L, this, "extractPlugins:1676",
	            			                 "Interceptor: " + initializer + " skipped, already specified ");
                        }

                        continue;
                    }

                    inits.add(initializer);
			} 
		continue;
	    }

            if (prop.startsWith(PLUG_CLASS))
            {
                String plugin = prop.substring(PLUG_CLASS.length());

                if (plugin.length() > 0)
		{
                    if (plugs.contains(plugin))
                    {
			if (ORBRas.isTrcLogging)
	        	{
	            	    ORBRas.orbTrcLogger.trace(8208L, this, "extractPlugins:1688",
	            			                 "Plugin: " + plugin + " skipped, already specified ");
                        }
                        continue;
                    }
                    plugs.add(plugin);
                }
			
		continue;
	    }
	}
    }

    // copy the deprecated properties into the new properties
    protected void checkForDeprecatedProperty(Properties props, String new_prop, String old_prop) {
	// Copies the old value only when the new name is missing or empty. Example:
	// ORBInitialPort=1050 with no BootstrapPort sets BootstrapPort=1050, while BootstrapPort=900
	// stays 900.
	String propValue = props.getProperty(new_prop);
	if (propValue==null || propValue.equals("")) {
	    String oldPropValue = props.getProperty(old_prop);
	    
	    if (oldPropValue != null) {
		props.put(new_prop, oldPropValue);
	    }
	}
    }


    // This method will use the deprecated properties if they exist
    // and put them into the correct "com.ibm.CORBA" properties if the new
    // "com.ibm.CORBA" properties are not defined.
    protected void checkForDeprecatedProperties(Properties props) {
	// Each pair maps an old name to its com.ibm.CORBA replacement. Because it runs inside
	// findPropertiesFromProperties, every source is mapped before its values are copied.
	checkForDeprecatedProperty(props, "com.ibm.CORBA.BootstrapHost", "org.omg.CORBA.ORBInitialHost") ;
	checkForDeprecatedProperty(props, "com.ibm.CORBA.BootstrapPort", "org.omg.CORBA.ORBInitialPort") ;
	checkForDeprecatedProperty(props, "com.ibm.CORBA.InitialReferencesURL", "org.omg.CORBA.ORBInitialServices") ;
	checkForDeprecatedProperty(props, "com.ibm.CORBA.ListenerPort", "com.sun.CORBA.ORBServerPort") ;
	checkForDeprecatedProperty(props, "com.ibm.CORBA.LocalHost", "com.sun.CORBA.ORBServerHost") ;
    }


    // Fills in missing defaults; the bootstrap host defaults to the
    // host the Applet originated from.
    protected void checkAppletPropertyDefaults (Properties props) {
        // Get Applet default properties

        String propValue = props.getProperty("com.ibm.CORBA.BootstrapHost");
        // An empty string counts as missing, just like an absent property.
        if (propValue == null || propValue.equals("")) {
            props.put("com.ibm.CORBA.BootstrapHost", appletHost);
        }
        
        propValue = props.getProperty("com.ibm.CORBA.BootstrapPort");
        if (propValue == null || propValue.equals("")) {
            propValue = String.valueOf(defaultInitialServicesPort);
            props.put("com.ibm.CORBA.BootstrapPort", propValue);
        }
        
        // LocalHost falls back to the resolved local address, which throws INTERNAL if resolution
        // fails.
        propValue = props.getProperty("com.ibm.CORBA.LocalHost");
        if (propValue == null || propValue.equals("")) {
            propValue = getLocalHost2();
            props.put("com.ibm.CORBA.LocalHost", propValue);
        }
    }


    /**
     * Same defaults as the applet variant, except that the bootstrap host defaults to the local
     * address instead of the applet's host.
     */
    protected void checkApplicationPropertyDefaults (Properties props) {
        String propValue = props.getProperty("com.ibm.CORBA.BootstrapHost");
        if (propValue == null || propValue.equals("")) {
            props.put("com.ibm.CORBA.BootstrapHost", getLocalHost2());
        }

        propValue = props.getProperty("com.ibm.CORBA.BootstrapPort");
        if (propValue == null || propValue.equals("")) {
            propValue = String.valueOf(defaultInitialServicesPort);
            props.put("com.ibm.CORBA.BootstrapPort", propValue);

        }

        propValue = props.getProperty("com.ibm.CORBA.LocalHost");

        if (propValue == null || propValue.equals("")) {
            propValue = getLocalHost2();
            props.put("com.ibm.CORBA.LocalHost", propValue);
        }
    }

    /**
     * The filled-in values are written into the given Properties object itself.
     */
    protected void checkPropertyDefaults(Properties props) { 
        if (isRunningInApplet) {
            checkAppletPropertyDefaults (props);
        }
        else {
            checkApplicationPropertyDefaults (props);
     
        }
    }


    /**
     * Parses every supported property into fields. RAS setup must come first, because the
     * exception logging below calls the trace logger without checking isTrcLogging and needs the
     * loggers to exist. The ThreadPool properties depend on order: IsGrowable is read before
     * MaximumSize, and MaximumSize before MinimumSize.
     */
    protected void parseProperties(Properties props){

    // Initialize the ORB Ras. If the RasManager property isn't
    // there, the default manager is used.
    initializeORBRas(props.getProperty("com.ibm.CORBA.RasManager"),
		     isRunningInApplet);

    // set the debug status now
    if (props.getProperty("com.ibm.CORBA.Debug") != null)
	setDebug(true);

    // Debug.Output only sets the output destination; whether logging is on depends on Debug,
    // handled just above.
    if (props.getProperty("com.ibm.CORBA.Debug.Output") != null)
        setDebugFile() ;
        
    // Log versions
    com.ibm.rmi.util.Version.logVersions();

    // Compare implementation versions to interface versions
    com.ibm.rmi.util.Version.checkVersions();

    // Determine whether to run in SINO compliant mode.
    String value = props.getProperty("com.ibm.CORBA.SINOClient");
    // Boolean.valueOf yields true only for "true" in any letter case, so any other value turns
    // SINOClient mode off.
    if (value != null) {
        isSINOClient = Boolean.valueOf(value).booleanValue();
        if (ORBRas.isTrcLogging)
            ORBRas.orbTrcLogger.trace(4112L, this, "parseProperties:1820",
                                      "com.ibm.CORBA.SINOClient=" + isSINOClient);
    }
    
    // Determine maximum GIOP minor version to support for SINO client
    value = props.getProperty("com.ibm.CORBA.MaxGIOPMinor");
    if (value != null) {
        // Stays -1 when parsing fails, so a bad value fails the range check below.
        byte tempValue = -1;
        try
        {
            tempValue = Byte.parseByte(value);
        }
        catch(NumberFormatException e)
        {
            ORBRas.orbTrcLogger.exception(4104L, this, "parseProperties:1832", e);
        }

        // Accepts 1 up to the current maximum, so the limit can only be lowered. Example:
        // MaxGIOPMinor=1 gives 1, while 3, 0 or "x" keep 2.
        if (tempValue <= maxGIOPMinor && tempValue >= 1)
        {
            maxGIOPMinor = tempValue;
            if (ORBRas.isTrcLogging)
                ORBRas.orbTrcLogger.trace(4112L, this, "parseProperties:1848",
                                         "com.ibm.CORBA.MAXGIOPMinor=" + maxGIOPMinor);
        }
        else
        {
            if (ORBRas.isTrcLogging)
                ORBRas.orbTrcLogger.trace(4112L, this, "parseProperties:1840",
                                         "com.ibm.CORBA.MAXGIOPMinor=" + value +
                                         " out of range, reset to " + maxGIOPMinor);
        }
    }

    value = props.getProperty("com.ibm.CORBA.BootstrapHost");
    if (value != null) {
        ORBInitialHost = value;
        if (ORBRas.isTrcLogging)
            ORBRas.orbTrcLogger.trace(4112L, this, "parseProperties:1861",
                                      "com.ibm.CORBA.BootstrapHost=" + ORBInitialHost);
    }
    
    value = props.getProperty("com.ibm.CORBA.BootstrapPort");
    // A parse failure leaves ORBInitialPort unchanged, and the trace still prints that unchanged
    // value.
    if (value != null) {
        try {
          ORBInitialPort = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            ORBRas.orbTrcLogger.exception(4104L, this, "parseProperties:1873", e);
        }
        if (ORBRas.isTrcLogging)
            ORBRas.orbTrcLogger.trace(4112L, this, "parseProperties:1878",
                                      "com.ibm.CORBA.BootstrapPort=" + ORBInitialPort);
    }
    
    value = props.getProperty("com.ibm.CORBA.LocalHost");
    if (value != null) {
        ORBServerHost = value;
        if (ORBRas.isTrcLogging)
            ORBRas.orbTrcLogger.trace(4112L, this, "parseProperties:1889",
                                      "com.ibm.CORBA.LocalHost=" + ORBServerHost);
    }
    
    value = props.getProperty("com.ibm.CORBA.ListenerPort");
    if (value != null) {
        try {
            ORBServerPort = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            ORBRas.orbTrcLogger.exception(4104L, this, "parseProperties:1900", e);
        }
        if (ORBRas.isTrcLogging)
            ORBRas.orbTrcLogger.trace(4112L, this, "parseProperties:1906",
                                      "com.ibm.CORBA.ListenerPort=" + ORBServerPort);
    }
    
    // Set up the initialReferenceClient
    value = props.getProperty("com.ibm.CORBA.InitialReferencesURL");
    // An InitialReferencesURL is passed on only when isSINOClient() returns false; in SINOClient
    // mode it is traced and ignored.
    if (value != null) {
        // Only supported in interoperable mode.
        if (isSINOClient())
        {
	    if (ORBRas.isTrcLogging)
		ORBRas.orbTrcLogger.trace(8208L, this, "parseProperties:1916",
                                          "com.ibm.CORBA.InitialReferencesURL=" +
                                           value + " is not compatible with " +
				                   "com.ibm.CORBA.SINOClient=false");
            
            // But just ignore it for now.
        }
        else
        {
            // MalformedURLException is an IOException, so a malformed URL is logged and no
            // services URL is set.
            try
            {
                 URL url = new URL(value);
                 initialReferenceClient.setServicesURL(url);
		if (ORBRas.isTrcLogging)
		    ORBRas.orbTrcLogger.trace(4112L, this, "parseProperties:1927",
                		             "com.ibm.CORBA.InitialReferencesURL=" + url);
                
            }
            catch(IOException e)
            {
                ORBRas.orbTrcLogger.exception(4104L, this, "parseProperties:1932", e);
            }
        }
    }

    // Determine the ORB's (Server Side) native codesets for char and wchar
    value = props.getProperty("com.ibm.CORBA.ORBCharEncoding");
    // The encoding name is mapped to a code set id. A result of 0, or either of two specific ids,
    // one of which equals the default wchar id, is treated as unusable and replaced with a fixed
    // id.
    if (value != null)
    {
        // Get the value as an int
        charEncoding = CodeSetMapping.mapFromJavaEncoding(value) ;
	// If it's an unknown or unusable code set, set it back to UTF-8.
	if (charEncoding == 0 || 
	      charEncoding == 65792 ||
	      charEncoding == 65801 ) {
	    if (ORBRas.isTrcLogging)
		ORBRas.orbTrcLogger.trace(8208L, this, "parseProperties:1947",
                                          "Unrecognized ORBCharEncoding specificed: " + value ) ;
	    charEncoding = 83951617 ;
	}
    }
    // Traces both native code sets, with hexadecimal ids, whether or not the property changed
    // them.
    if (ORBRas.isTrcLogging)
    {
        ORBRas.orbTrcLogger.trace(8208L, this, "parseProperties:1956",
                                  "ORB Native Codeset (char) = "+
                                   CodeSetMapping.mapToJavaEncoding(charEncoding)+
                                    " (" + Integer.toHexString(charEncoding) + ")" );
        ORBRas.orbTrcLogger.trace(8208L, this, "parseProperties:1962",
                                 "ORB Native Codeset (wchar) = "+
                                 CodeSetMapping.mapToJavaEncoding(wcharEncoding)+
                                 " (" + Integer.toHexString(wcharEncoding) + ")" );
    }


    value = props.getProperty("com.ibm.CORBA.ORBWCharDefault");
    // Any value other than UCS2, in any letter case, leaves wcharDefault unchanged.
    if (value != null && value.equalsIgnoreCase("UCS2"))
    {
        wcharDefault = 65792;
        if (ORBRas.isTrcLogging)
	    ORBRas.orbTrcLogger.trace(4112L, this, "parseProperties:1975",
        	                      "com.ibm.CORBA.ORBWCharDefault=0x" +
                	              Integer.toHexString(wcharDefault));
    }
    
    value = props.getProperty("com.ibm.CORBA.enableClientCallbacks");
    // Compares case-sensitively: "TRUE" disables callbacks, unlike SINOClient, which uses
    // Boolean.valueOf.
    if ((value != null) && (value.equals("true"))) {
        clientCallback = true;
    }
    else {
	clientCallback = false;
    }
    
    if (clientCallback && ORBRas.isTrcLogging)
	ORBRas.orbTrcLogger.trace(4112L, this, "parseProperties:1989",
                        	  "com.ibm.CORBA.enableClientCallbacks=" + clientCallback );

        
    value = props.getProperty("com.ibm.CORBA.enableLocateRequest");
    // An absent or different value leaves useLocateRequest unchanged.
    if ((value != null) && (value.equals("true"))) {
        useLocateRequest = true;
    }
    if (useLocateRequest && ORBRas.isTrcLogging)
	ORBRas.orbTrcLogger.trace(4112L, this, "parseProperties:2000",
                                  "com.ibm.CORBA.useLocateRequest=" + useLocateRequest );
    
    value = props.getProperty("com.ibm.CORBA.NoLocalInterceptors");
    // Only an exact "true" switches local interceptors off; other values leave the flag unchanged.
    if ((value != null) && (value.equals("true"))) {
        noLocalInterceptors = true;
    }
    if (noLocalInterceptors && ORBRas.isTrcLogging)
	ORBRas.orbTrcLogger.trace(4112L, this, "parseProperties:2011",
                                  "com.ibm.CORBA.NoLocalInterceptors=" + noLocalInterceptors );
    
    
    value = props.getProperty("com.ibm.CORBA.BufferSize");
    if (value != null) {
        try {
            // Example: BufferSize=10 gives 24 and 4096 gives 4096; "abc" throws before assignment
            // and keeps 2048.
            bufferSize = Integer.parseInt(value);
            // check for too small size
            if (bufferSize < 24)
                bufferSize =  24;
        } catch (NumberFormatException e) {
            ORBRas.orbTrcLogger.exception(4104L, this, "parseProperties:2031", e);
        }
        if (ORBRas.isTrcLogging)
		ORBRas.orbTrcLogger.trace(4112L, this, "parseProperties:2036",
                                  "com.ibm.CORBA.BufferSize=" + bufferSize );
    }
    
    // Get the fragmentSize, but make sure that it's a multiple of 8.
    value = props.getProperty("com.ibm.CORBA.FragmentSize");
    if (value != null)
    {
        try
        {
            // Parse failure keeps the previous size, which the clamp below still adjusts.
            fragmentSize = Integer.parseInt(value);
        }
        catch(NumberFormatException e)
        {
            ORBRas.orbTrcLogger.exception(4104L, this, "parseProperties:2052", e);
        }
        if (ORBRas.isTrcLogging)
		ORBRas.orbTrcLogger.trace(4112L, this, "parseProperties:2057",
                                  "com.ibm.CORBA.FragmentSize=" + fragmentSize );
    }
    
    // Runs even when the property is absent, so the default also goes through it. Example: 100
    // becomes 96, 30 becomes 64, -5 becomes 64, and 0 stays 0, which turns fragmentation pooling
    // off.
    if (fragmentSize != 0)
    {
        if (fragmentSize < 64)
        {
            fragmentSize = 64;
        }
        // Round down.
        fragmentSize = 8 * (fragmentSize/8);
    }
    
    value = props.getProperty("com.ibm.CORBA.MaxBufferPoolSize");
    if (value != null) {
        try {
            // No bounds are applied here; the value goes straight to the fragment pool as its
            // capacity.
            outputBufferListSize = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            ORBRas.orbTrcLogger.exception(4104L, this, "parseProperties:2080", e);
        }
        if (ORBRas.isTrcLogging)
		ORBRas.orbTrcLogger.trace(4112L, this, "parseProperties:2085",
                                  "com.ibm.CORBA.MaxBufferPoolSize=" + outputBufferListSize );
    }
    
    // Size of the buffers in the separate large data buffer pool,
    // rounded down to a multiple of 8 and at least the default buffer size.
    value = props.getProperty("com.ibm.CORBA.LargeDataBufferSize");
    if (value != null) {
        try {
            // Example: 5001 becomes 5000 and 5000 stays 5000, while any value below the stream
            // default is raised to it, and at the default no large-data pool is created.
            largeDataBufferSize = Integer.parseInt(value);
            largeDataBufferSize = 8 * (largeDataBufferSize/8);
            // check for too small size
            int stdBufferSize = CDROutputStream.getDefaultBufferSize();
            if (largeDataBufferSize < stdBufferSize)
                largeDataBufferSize = stdBufferSize;
        } catch (NumberFormatException e) {
            ORBRas.orbTrcLogger.exception(4104L, this, "parseProperties:2107", e);
        }
        if (ORBRas.isTrcLogging)
            ORBRas.orbTrcLogger.trace(8208L, this, "parseProperties:2112",
			      "LargeDataBufferSize set to " + largeDataBufferSize);
    }
    
    value = props.getProperty("com.ibm.CORBA.MaxLargeDataBufferPoolSize");
    if (value != null) {
        try {
            // A value of 0 or below is replaced by 20 so that the pool always has some capacity.
            outputLargeDataBufferListSize = Integer.parseInt(value);
            // Protect against undefined behavior: impose a min size
            if (outputLargeDataBufferListSize <= 0)
                outputLargeDataBufferListSize = 20;
        } catch (NumberFormatException e) {
            ORBRas.orbTrcLogger.exception(4104L, this, "parseProperties:2126", e);
        }
        if (ORBRas.isTrcLogging)
            ORBRas.orbTrcLogger.trace(8208L, this, "parseProperties:2131",
					"MaxLargeDataBufferPoolSize set to " + 
					outputLargeDataBufferListSize);
    }
    
    value = props.getProperty("com.ibm.CORBA.requestRetriesCount");
    if (value != null) {
       try
       {
           // Example: 0 becomes 1, 25 becomes 10 and 3 stays 3; a parse failure keeps the previous
           // count and still traces it.
           requestRetriesCount = Integer.parseInt(value);

	   // The count value must be at least 1 whenever it is specified.
	   // It is used as the number of tries to execute a CORBA request.
           if (requestRetriesCount < 1)
           {
               if (ORBRas.isTrcLogging)
                   ORBRas.orbTrcLogger.trace(8208L, this, "parseProperties:2147",
                                             "requestRetriesCount was " + requestRetriesCount +
					     "; set to 1");
     	       requestRetriesCount = 1;
           }

	    
           if (requestRetriesCount > MAX_RETRY_COUNT)
	   {
	      /* trace the actual value */
	      if (ORBRas.isTrcLogging)
	 	 ORBRas.orbTrcLogger.trace(8208L, this, "parseProperties:2156",
					  "requestRetriesCount was " + requestRetriesCount +
					  "; set to " + MAX_RETRY_COUNT);
	      requestRetriesCount = MAX_RETRY_COUNT;
	   }
       }
       catch(NumberFormatException e)
       {
       	  ORBRas.orbTrcLogger.exception(4104L, this, "parseProperties:2164", e);
       }

	if (ORBRas.isTrcLogging)
        	ORBRas.orbTrcLogger.trace(8208L, this, "parseProperties:2169",
                                  "com.ibm.CORBA.requestRetriesCount=" + requestRetriesCount);
    }
    
    value = props.getProperty("com.ibm.CORBA.requestRetriesDelay");
    if (value != null) 
    {
       try
       {
           // Used directly as milliseconds. Example: -5 becomes 0 and 90000 becomes 60000.
           requestRetriesDelay = Integer.parseInt(value);

           if (requestRetriesDelay < 0)
	   {
	      /* trace the actual value */
	      if (ORBRas.isTrcLogging)
        		ORBRas.orbTrcLogger.trace(8208L, this, "parseProperties:2183",
                                          "requestRetriesDelay was " + requestRetriesDelay + "; set to 0");
       	      requestRetriesDelay = 0;
           }

           if (requestRetriesDelay > MAX_RETRY_DELAY)
	   {
	      /* trace the actual value */
	      if (ORBRas.isTrcLogging)
	      		ORBRas.orbTrcLogger.trace(8208L, this, "parseProperties:2192",
					  "requestRetriesDelay was " + requestRetriesDelay +
					  "; set to " + MAX_RETRY_DELAY);
	      requestRetriesDelay = MAX_RETRY_DELAY;
	   }
       }
       catch(NumberFormatException e)
       {
       		ORBRas.orbTrcLogger.exception(4104L, this, "parseProperties:2200", e);
       }

	if (ORBRas.isTrcLogging)
        	ORBRas.orbTrcLogger.trace(8208L, this, "parseProperties:2205",
                                  "com.ibm.CORBA.requestRetriesDelay=" + requestRetriesDelay );
    }
    
    value = props.getProperty("com.ibm.CORBA.RequestTimeout");
    if (value != null) 
    {
       try
       {
           // The property is in seconds. Example: 400 gives 400000 ms, clamped to 300000; -3 gives
           // -3000 and is then set to 0. Values beyond about 2147483 seconds overflow the int
           // multiplication, and the clamps then apply to the wrapped value.
           requestTimeout = 1000 * Integer.parseInt(value);

           if (requestTimeout < 0)
	   {
	       /* trace the actual value */
	       if (ORBRas.isTrcLogging)
	 		ORBRas.orbTrcLogger.trace(8208L, this, "parseProperties:2221",
				      "requestTimeout was " + requestTimeout + "; set to 1");

               requestTimeout = 0;
           }

           if (requestTimeout > MAX_REQUEST_TIMEOUT)
	   {
	      /* trace the actual value */
	      if (ORBRas.isTrcLogging)
        		ORBRas.orbTrcLogger.trace(8208L, this, "parseProperties:2230",
					  "requestTimeout was " + requestTimeout + "; set to " +
					  MAX_REQUEST_TIMEOUT);
       		requestTimeout = MAX_REQUEST_TIMEOUT;
	  }
       }
       catch(NumberFormatException e)
       {
       		ORBRas.orbTrcLogger.exception(4104L, this, "parseProperties:2238", e);
       }

	if (ORBRas.isTrcLogging)
        	ORBRas.orbTrcLogger.trace(8208L, this, "parseProperties:2243",
                                  "com.ibm.CORBA.RequestTimeout=" + requestTimeout );
    }
    
    value = props.getProperty("com.ibm.CORBA.LocateRequestTimeout");
    if (value != null) 
    {
       try
       {
           // Same seconds-to-milliseconds conversion and clamping as RequestTimeout. Example: 30
           // gives 30000 ms and 600 gives 300000.
           locateRequestTimeout = 1000 * Integer.parseInt(value);

           if (locateRequestTimeout < 0)
           {
	       /* trace the actual value */
	       if (ORBRas.isTrcLogging)
	 		ORBRas.orbTrcLogger.trace(8208L, this, "parseProperties:2257",
                	                      "locateRequestTimeout was " +
                        	              locateRequestTimeout + "; set to 0");

               locateRequestTimeout = 0;
           }

           if (locateRequestTimeout > MAX_LOCATE_REQUEST_TIMEOUT)
	   {
	      /* trace the actual value */
	      if (ORBRas.isTrcLogging)
	        	ORBRas.orbTrcLogger.trace(8208L, this, "parseProperties:2266",
					  "locateRequestTimeout was " + locateRequestTimeout +
					   "; set to " + MAX_LOCATE_REQUEST_TIMEOUT);
                locateRequestTimeout = MAX_LOCATE_REQUEST_TIMEOUT;
       	   }
       }
       catch(NumberFormatException e)
       {
        	ORBRas.orbTrcLogger.exception(4104L, this, "parseProperties:2274", e);
       }
	if (ORBRas.isTrcLogging)
        	ORBRas.orbTrcLogger.trace(8208L, this, "parseProperties:2279",
                                  "com.ibm.CORBA.LocateRequestTimeout=" + locateRequestTimeout );
    }

    value = props.getProperty("com.ibm.CORBA.FragmentTimeout");
    if (value != null)
    {
       try
       {
           // Example: 120 gives 120000 ms; a negative value restores the 300000 default instead of
           // 0; 900 is clamped to 600000.
           fragmentTimeout = 1000 * Integer.parseInt(value);

           if (fragmentTimeout < 0)
           {
	       /* trace the actual value */
	       if (ORBRas.isTrcLogging)
                  	ORBRas.orbTrcLogger.trace(8208L, this, "parseProperties:2295",
					  "fragmentTimeout was " + (fragmentTimeout/1000) +
					  "; set to " +  DEFAULT_FRAGMENT_TIMEOUT/1000 + " s");

               fragmentTimeout = DEFAULT_FRAGMENT_TIMEOUT;
           }

           if (fragmentTimeout > MAX_FRAGMENT_TIMEOUT)
           {
	       /* trace the actual value */
	       if (ORBRas.isTrcLogging)
  			ORBRas.orbTrcLogger.trace(8208L, this, "parseProperties:2304",
					 	  "fragmentTimeout was " + (fragmentTimeout/1000) +
					 	  "; set to " + MAX_FRAGMENT_TIMEOUT/1000  + " s");
               fragmentTimeout = MAX_FRAGMENT_TIMEOUT;
           }
       }
       catch(NumberFormatException e)
       {
       	       ORBRas.orbTrcLogger.exception(4104L, this, "parseProperties:2312", e);
       }
       if (ORBRas.isTrcLogging)
               ORBRas.orbTrcLogger.trace(8208L, this, "parseProperties:2317",
				"com.ibm.CORBA.FragmentTimeout=" + fragmentTimeout);
    }
    
    value = props.getProperty("com.ibm.CORBA.ServerId");
    // Ignored in applet mode; a parse failure keeps -1.
    if (value != null && !isRunningInApplet) {
        try {
            serverId = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            ORBRas.orbTrcLogger.exception(4104L, this, "parseProperties:2332", e);
	}
	if (ORBRas.isTrcLogging)
		ORBRas.orbTrcLogger.trace(8208L, this, "parseProperties:2337",
        	                  "com.ibm.CORBA.ServerId=0x" +
                	           Integer.toHexString(serverId));
    }

    // Reset on every call, so a later parse without these properties returns to the defaults.
    highWaterMark = DEFAULT_HIGH_WATER_MARK;
    lowWaterMark = DEFAULT_LOW_WATER_MARK;
    int tempValue = 0;
    try {
        // try to retrieve the high water mark property
        value = props.getProperty("com.ibm.CORBA.MaxOpenConnections");
        // if the property is defined, set high water mark accordingly
        if (value != null && !value.equals("")) {
            tempValue = Integer.parseInt(value);
            // Example: 10 is rejected, because it must exceed 10; 500 is accepted; "abc" is logged
            // and leaves 240.
            if (tempValue > MIN_HIGH_WATER_MARK) {
                highWaterMark = tempValue;
            }
        }
     }
      catch(NumberFormatException e) {
      ORBRas.orbTrcLogger.exception(4104L, this, "parseProperties:2357", e);
     }
    if (ORBRas.isTrcLogging)
    	ORBRas.orbTrcLogger.trace(8208L, this, "parseProperties:2363",
                                  "The value of the property com.ibm.CORBA.MaxOpenConnections\" is "+value+" The highWaterMark has been set to "+highWaterMark);
         
    // Example: with high 240, MinOpenConnections=238 is lowered to 235. With MaxOpenConnections=20
    // and no minimum, the default of 100 is lowered to 15. Values of 0 or below are ignored.
    try {
        // try to retrieve the low water mark property
        value = props.getProperty("com.ibm.CORBA.MinOpenConnections");
        // if the property is defined, set low water mark accordingly
        if (value != null && !value.equals("")) {
            tempValue = Integer.parseInt(value);
            if (tempValue > 0) {
                lowWaterMark = tempValue;
            }
        }      

        // cannot be higher than 5 less than high water mark.
        if (lowWaterMark >= (highWaterMark - MIN_HIGH_LOW_DELTA))
            lowWaterMark = highWaterMark - MIN_HIGH_LOW_DELTA;
    }              
    catch(NumberFormatException e) {
        ORBRas.orbTrcLogger.exception(4104L, this, "parseProperties:2385", e);
    }
     if (ORBRas.isTrcLogging)
    		ORBRas.orbTrcLogger.trace(8208L, this, "parseProperties:2391",
                                          "The value of the property \"com.ibm.CORBA.MinOpenConnections\" is "+value+" The lowWaterMark has been set to "+lowWaterMark);
        
    
    value = props.getProperty("com.ibm.CORBA.ServerSocketQueueDepth");
    if (value != null)
    {
        try
        {
            // A parse failure keeps the previous depth, and the floor below still applies, so a
            // bad value ends up as 50.
            queueDepth = Integer.parseInt(value);

        }
        catch(NumberFormatException e)
        {
            ORBRas.orbTrcLogger.exception(4104L, this, "parseProperties:2408", e);
        }
        // Example: 10 becomes 50 and 200 stays 200.
        if (queueDepth < MIN_SOCKET_QUEUE_DEPTH) {
            queueDepth = MIN_SOCKET_QUEUE_DEPTH;
        }
        if (ORBRas.isTrcLogging)
    		ORBRas.orbTrcLogger.trace(8208L, this, "parseProperties:2415",
                                          "ServerSocketQueueDepth is "+value+
                                          ". Value set to " + queueDepth);
    }

    value = props.getProperty("com.ibm.CORBA.GIOPAddressingDisposition");
    if (value != null) {
        try
        {
            // Only 0, 1 and 2 are kept; other numbers become 0, and a parse failure keeps the
            // previous value.
            addressingDisposition = Short.parseShort(value);
            if (addressingDisposition < 0 || addressingDisposition > 2)
                 addressingDisposition = 0;
        }
        catch(NumberFormatException e)
        {
            ORBRas.orbTrcLogger.exception(4104L, this, "parseProperties:2431", e);
        }
       if (ORBRas.isTrcLogging)
    	    ORBRas.orbTrcLogger.trace(8208L, this, "parseProperties2436",
 			              "AddressingDisposition is "+value+
				      ". Value set to " + addressingDisposition);
    }

    value = props.getProperty("com.ibm.CORBA.SendingContextRunTimeSupported");
    if (value != null) {
        // Boolean.valueOf, so only "true" in any letter case keeps CodeBase support on.
        cbSupported = Boolean.valueOf(value).booleanValue();
        if (ORBRas.isTrcLogging)
            ORBRas.orbTrcLogger.trace(8208L, this, "parseProperties:2448",
                                      "com.ibm.CORBA.SendingContextRunTimeSupported=" + 
				       cbSupported);
    }

    value = props.getProperty("com.ibm.CORBA.DynamicStubs");
    if (value != null) {
        // Any value other than "true" or "always" leaves proxyStubs unchanged, though the trace
        // still reports proxy stubs as enabled.
        if (value.equals("true")) {
            proxyStubs = 1;
        } else if (value.equals("always")) {
            proxyStubs = 2;
        }
	if (ORBRas.isTrcLogging)
	    ORBRas.orbTrcLogger.trace(8208L, this, "parseProperties:2463",
                                      "Proxy stubs are enabled, value=" + value );
    }

    // ThreadPool properties, default values are set in field intializations
    // IsGrowable 
     value = props.getProperty("com.ibm.CORBA.ThreadPool.IsGrowable");
     if (value != null)
     {
        // An empty value counts as true; anything besides "true", the empty string and "false"
        // resets to false with an unconditional trace.
        if (value.equals("true") || value.equals(""))
        {
             tpIsGrowable = true;
             if (ORBRas.isTrcLogging)
                ORBRas.orbTrcLogger.trace(8208L, this, "parseProperties:2474",
                                          "The value of the property com.ibm.CORBA.ThreadPool.IsGrowable" +
                                          " is " + tpIsGrowable +  ".");
         }
        else if (value.equals("false") )
        {
              tpIsGrowable = false;
              if (ORBRas.isTrcLogging)
                 ORBRas.orbTrcLogger.trace(8208L, this, "parseProperties:2485",
                                          "The value of the property com.ibm.CORBA.ThreadPool.IsGrowable" +
                                          " is " + tpIsGrowable +  ".");
  

       }
       else { // set to default value
              tpIsGrowable = false;
              ORBRas.orbTrcLogger.trace(8208L, this, "parseProperties:2495",
                                        "Invalid value '" + value + "' specified for " +
                                        "com.ibm.CORBA.ThreadPool.IsGrowable. Property " +
                                        "has been set to false.");
       }
    }
        
    // MaximumSize
    value = props.getProperty("com.ibm.CORBA.ThreadPool.MaximumSize");
    if (value != null){
	try{
	    int mSize = Integer.parseInt(value);

            // Example: MaximumSize=0 is rejected when the pool is not growable but accepted when
            // it is; -4 is always rejected. A rejected value keeps the previous maximum.
            if (mSize == 0 && tpIsGrowable == false)
            {
                ORBRas.orbTrcLogger.trace(8208L, this, "parseProperties:2509",
                                              "Property com.ibm.CORBA.ThreadPool.MaximumSize" +
                                              " cannot be set to " + value + " when property " +
                                              "com.ibm.CORBA.ThreadPool.IsGrowable" +
                                              " is set to false." + " Property has been set to the " +
                                              "default value (" + tpMaxSize + ").");

            }
            else if (mSize < 0)
	    {
	          	  // use default value and issue meaningful error message
                ORBRas.orbTrcLogger.trace(8208L, this, "parseProperties:2519",
                                     	  "Invalid value '" + value + "' specified for " +
                                          "com.ibm.CORBA.ThreadPool.MaximumSize" +
                                          ". Property " + "has been set to the default value (" +
                                          tpMaxSize + ").");
	     		 
            }
    	    else 
            {
	        // set ThreadPool size!
	        tpMaxSize = mSize;

                if (ORBRas.isTrcLogging)
                   ORBRas.orbTrcLogger.trace(8208L, this, "parseProperties:2531",
                                             "The value of the property com.ibm.CORBA.ThreadPool.MaximumSize" +
                                             " is " + value +  ".");
            }
	}
	catch(NumberFormatException e)
        {
                ORBRas.orbTrcLogger.exception(4104L, this, "parseProperties:2540", e);
	}
    }

    // MinimumSize;
    value = props.getProperty("com.ibm.CORBA.ThreadPool.MinimumSize");
    if (value != null){
	try{
	    int mSize = Integer.parseInt(value);

          // check if min size is not bigger than max size
            if (mSize > tpMaxSize)
            {
		 // Example: with MaximumSize=5, MinimumSize=8 is lowered to 5, MinimumSize=-1 keeps 1, and
		 // MinimumSize=3 gives 3.
		 tpMinSize = tpMaxSize; // set min size to max size
                 // use max size and issue meaningful error message
	         ORBRas.orbTrcLogger.trace(8208L, this, "parseProperties:2552",
                                           "Value of property com.ibm.CORBA.MinimumSize cannot be " + value +
                                           " as this is larger than property com.ibm.CORBA.MaximumSize" +
                                           ". " + "Property has been set to MaximumSize (" + tpMaxSize + ").");
	    }

   	    else if (mSize < 0)
	    {  
		// keep the default value set in field intialization
 		// use default value and issue meaningful error message
         	  ORBRas.orbTrcLogger.trace(8208L, this, "parseProperties:2562",
                                      	    "Invalid value '" + value + "' specified for " +
                                            "com.ibm.CORBA.ThreadPool.MinimumSize" +
                                            ". Property " + "has been set to the default value (" +
                                             tpMinSize + ").");
			          		
	    }
	    else 
            {
		// set ThreadPool Min size!
		tpMinSize = mSize;
                if (ORBRas.isTrcLogging)
                  ORBRas.orbTrcLogger.trace(8208L, this, "parseProperties:2573",
                                            "The value of the property com.ibm.CORBA.ThreadPool.MinimumSize" +
                                            " is " + value +  ".");
            }
	}
	catch(NumberFormatException e){ 
	                                ORBRas.orbTrcLogger.exception(4104L, this, "parseProperties:2582", e);
	}
    }

    // InactivityTimeout
    value = props.getProperty("com.ibm.CORBA.ThreadPool.InactivityTimeout");
    if (value != null) {
        try{
            long timeout = Long.parseLong(value);
            // -1, the default, and any larger value are accepted; only values below -1 are
            // rejected.
            if (timeout < -1)
            {
                ORBRas.orbTrcLogger.trace(8208L, this, "parseProperties:2594",
                                          "Invalid value '" + value + "' specified for " +
                                          "com.ibm.CORBA.ThreadPool.InactivityTimout" +
                                          ". Property " + "has been set to the default value (" +
                                          tpTimeOut + ").");
            }
            else
            {
                tpTimeOut = timeout;
                if (ORBRas.isTrcLogging)
                  ORBRas.orbTrcLogger.trace(8208L, this, "parseProperties:2606",
                                            "The value of the property com.ibm.CORBA.ThreadPool.InactivityTimeout" +
                                            " is " + value +  ".");
            }
                
	}
	catch(NumberFormatException e)
        {
            ORBRas.orbTrcLogger.exception(4104L, this, "parseProperties:2615", e);
        }
    }

    }

    protected String getORBInitialHost() {
        return ORBInitialHost;
    }

    protected int getORBInitialPort() {
        return ORBInitialPort;
    }

    
    public int getCharEncoding() {
        return charEncoding;
    }

    
    public int getWCharEncoding() {
        return wcharEncoding;
    }

    
    public int getWCharDefault() {
        return wcharDefault;
    }

    
    public String getORBServerHost(){
        return ORBServerHost;
    }

    
    protected int getBufferSize() {
        return bufferSize;
    }

    
    public boolean getClientCallback() {
        return clientCallback;
    }

    
    /**
     * Either 0 or a multiple of 8 that is at least 64 once parseProperties has run.
     */
    protected int getFragmentSize() {
        return fragmentSize;
    }

    
    /**
     * Null when the fragment size is 0, negative, or equal to the stream default.
     */
    public BufferPool getBufferPool()
    {
        return bufferPool;
    }

    
    /**
     * Null unless the large-data buffer size is positive and differs from the stream default.
     */
    public BufferPool getLargeDataBufferPool()
    {
        return largeDataBufferPool;
    }

    
    /**
     * 0 means the property was never set; otherwise the value is at least 50.
     */
    protected int getSocketQueueDepth()
    {
        return queueDepth;
    }

    
    /**
     * True both for DynamicStubs=true and for DynamicStubs=always.
     */
    public boolean useProxyStubs()
    {
        return (proxyStubs > 0);
    }

    
    /**
     * True only for DynamicStubs=always.
     */
    public boolean forceProxyStubs()
    {
        return (proxyStubs > 1);
    }

    
    protected String getAppletHost() {
        return appletHost;
    }

    
    protected URL getAppletCodeBase() {
        return appletCodeBase;
    }

    
    /**
     * Checks state, then uses the subclass stream factory.
     */
    public org.omg.CORBA.portable.OutputStream create_output_stream() {
        // create and return a new OutputStream
        checkState();
        return newOutputStream();
    }

    
    protected void setPartnerExtended(short id)
    {
        // set the extended version id; the partner version context is rebuilt on next use
        extendedVersionId = id;
        // Clearing the cache makes the next getPartnerServiceCtx call rebuild the context with the
        // new id.
        partnerVersionCtx = null;
    }

    
    public short getPartnerExtended()
    {
        return extendedVersionId;
    }

    
    /**
     * Packs the major version into the upper 16 bits and adds the minor. Example: major 1 and
     * minor 5 give 65536 + 5 = 65541.
     */
    public int getPartnerVersion()
    {
        return (PartnerVersionUtil.getORB_MAJOR() << 16) +
                PartnerVersionUtil.getORB_MINOR();
    }

    
    /**
     * Built once and then reused. The encoded stream holds an endian marker, the extended id as a
     * ushort and the packed version as a ulong.
     */
    protected ServiceContext getPartnerServiceCtx() {
       	if (partnerVersionCtx == null) {
            com.ibm.CORBA.iiop.CDROutputStream stream = newOutputStream();
            stream.putEndian();
            stream.write_ushort(getPartnerExtended());
            stream.write_ulong(getPartnerVersion());
            partnerVersionCtx = new com.ibm.rmi.ServiceContext(1229081874,
                                                               stream.toByteArray());
            // The bytes were already copied out by toByteArray, so the buffer can be returned
            // before the context is used.
            stream.releaseBuffer();
        }

        return partnerVersionCtx;
    }
    
    /**
     * Uses the encodings current at the first call; calls made before parseProperties would
     * capture the field defaults.
     */
    protected CodeSetComponentInfo getCodeSetComponentInfo() {
	if (nativeCodeset == null) {
	    nativeCodeset = new com.ibm.rmi.CodeSetComponentInfo(getCharEncoding(), getWCharEncoding());
	}
	return nativeCodeset;
    }

    protected ServiceContext getStreamFormatVersionCtx()
    {
        // service context 17 carrying stream format version 2
        if(streamFormatCtx == null) {
            // Built on first use; the bytes are an endian marker followed by the single octet 2.
            com.ibm.CORBA.iiop.CDROutputStream stream = newOutputStream();
            stream.putEndian();
            stream.write_octet((byte)2);
            streamFormatCtx = new com.ibm.rmi.ServiceContext(org.omg.IOP.RMICustomMaxStreamFormat.value,
                                                             stream.toByteArray());
            stream.releaseBuffer();
        }
        return streamFormatCtx;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    protected String[] getArguments()
    {
	return arguments;
    }

    // implementation of ORB operations
    
    public Current get_current() {
        throw new org.omg.CORBA.NO_IMPLEMENT("get_current() not implemented", 1229125922, CompletionStatus.COMPLETED_NO);
    }

    
    // get the retry count when a request
    // fails on a connection.
    public int getRequestRetriesCount() {
        // Always between 1 and 10 when the property was given; otherwise the default of 1.
        return requestRetriesCount;
    }
    
    // get the delay in milliseconds between 
    // retries when a request fails on a connection
    public int getRequestRetriesDelay() {
		return requestRetriesDelay;
    }

    // get the timeout in milliseconds for a request
    // to be cancelled if determined to be hung
    public int getRequestTimeout() {
 		return requestTimeout;
    }
    
    // get the timeout in milliseconds for a locate request
    // to be cancelled if determined to be hung
    public int getLocateRequestTimeout() {
		return locateRequestTimeout;
    }

    // get the fragment timeout in milliseconds for a fragmented request to
    // be cancelled if determined to be hung
    public int getFragmentTimeout() {
        return fragmentTimeout;
    }

    // get the property for using LocateRequest
    public boolean getLocateRequest() {
        return useLocateRequest;
    }

    // get the property for not invoking local interceptors on collocated requests
    public boolean noLocalInterceptors() {
        return noLocalInterceptors;
    }

    // get the property for runtime use of CodeBase
    public boolean getCbSupported() {
        return cbSupported;
    }

    // maximum number of open connections.
    public int getHighWaterMark() {
        return highWaterMark;
    }
    
    // minimum number of open connections.
    public int getLowWaterMark() {
        return lowWaterMark;
    }
 
    // default GIOP addressing disposition.
    public short getAddressingDisposition()
    {
        return addressingDisposition;
    }

    /**
     * Stores the value without the 0..2 range check that parseProperties applies.
     */
    public void setAddressingDisposition(short dispostion)
    {
        addressingDisposition = dispostion;
    }
    
    // Will ORB run in SINO compliant mode?
    public boolean isSINOClient() {
       return isSINOClient;
    }
    
    // Maximum GIOP minor version supported.
    public byte getMaxGIOPMinor() {
        return maxGIOPMinor;
    }

    /**
     * Integer.MAX_VALUE unless MaximumSize passed its checks.
     */
    public int getThreadPoolMaxSize()
    {
      return tpMaxSize;
    }

    public int getThreadPoolMinSize()
    {
        return tpMinSize;
    }

    public long getThreadPoolTimeOut(){
        return tpTimeOut;
    }

    public boolean getThreadPoolIsGrowable(){
        return tpIsGrowable;
    }

    /**
     * The factory methods below check state first, so they throw in NOTREADY, INACTIVE and
     * DESTROYED but work in ACTIVE, INITIALIZED and SHUTDOWN.
     */
    public NVList create_list(int count) {
        checkState();
        return new NVListImpl(this, count);
    }

    public NVList create_operation_list(org.omg.CORBA.Object oper) {
        throw new org.omg.CORBA.NO_IMPLEMENT("create_operation_list() not implemented", 1229125924, CompletionStatus.COMPLETED_NO);
    }

    public NamedValue create_named_value(String name, Any a, int flags) {
        checkState();
        return new NamedValueImpl(this, name, a, flags);
    }

    public ExceptionList create_exception_list() {
        checkState();
        return new ExceptionListImpl();
    }

    public ContextList create_context_list() {
        checkState();
        return new ContextListImpl(this);
    }

    public Context get_default_context() {
        throw new org.omg.CORBA.NO_IMPLEMENT("get_default_context() not implemented", 1229125926, CompletionStatus.COMPLETED_NO);
    }

    public Environment create_environment() {
        checkState();
        return new EnvironmentImpl();
    }

    /**
     * Sends each request in array order on the calling thread; a null array or element throws
     * before later requests are sent.
     */
    public void send_multiple_requests_oneway(Request[] req) {
        checkState();
        for(int i = 0; i < req.length; i++)
            req[i].send_oneway();
    }

    /**
     * Every request is added to the pending list before any thread starts, so get_next_response
     * can find each one. Each request then gets its own new thread, and each must be a RequestImpl
     * for the cast to succeed.
     */
    public void send_multiple_requests_deferred(Request[] req) {
        checkState();
        for(int i = 0; i < req.length; i++)
            _dynamicRequests.addElement(req[i]);
        for(int i = 0; i < req.length; i++)
        {
            new Thread(new AsynchInvoke(this, (RequestImpl)req[i], true)).start();
        }

    }

    /**
     * Reports whether any pending request has a response, without removing it; Vector's element
     * methods synchronize individually.
     */
    public boolean poll_next_response() {
        checkState();
        for(Enumeration enumeration = _dynamicRequests.elements(); enumeration.hasMoreElements();)
            if(((Request)enumeration.nextElement()).poll_response())
                return true;

        return false;
    }

    /**
     * Loops until a response is found: it scans the pending list under its lock, completes and
     * removes the first finished request, and otherwise waits for notifyResponse. With nothing
     * pending, it blocks until some notifyResponse call.
     */
    public Request get_next_response() throws org.omg.CORBA.WrongTransaction {
        checkState();
        do {
            synchronized(_dynamicRequests)
            {
                for(Enumeration enumeration = _dynamicRequests.elements(); enumeration.hasMoreElements();)
                {
                    Request req = (Request)enumeration.nextElement();
                    // get_response is called before removal, so the returned request already has
                    // its results.
                    if(req.poll_response())
                    {
                        req.get_response();
                        _dynamicRequests.removeElement(req);
                        return req;
                    }
                }

            }
            synchronized(_svResponseReceived)
            {
                // The flag is tested in a loop under the same lock that notifyResponse uses, so a
                // response signalled before the wait starts is not lost; interrupts are ignored.
                while(!_svResponseReceived.value())
                    try
                    {
                        _svResponseReceived.wait();
                    }
                    catch(InterruptedException e) { }

                // Reset before scanning again, so the next wait blocks until a new response is
                // signalled.
                _svResponseReceived.reset();
            }
        } while(true);
    }

    /**
     * notify wakes only one waiting thread; others keep waiting until a later signal.
     */
    void notifyResponse() {
        synchronized(_svResponseReceived) {
            _svResponseReceived.set();
            _svResponseReceived.notify();
        }
    }


    
    /**
     * Returns the IOR of an object and connects it first if needed. A DynamicStub is unwrapped to
     * its stub. A live client subcontract is used directly; otherwise the object is connected, and
     * its new delegate marshals the IOR.
     */
    public IOR objectToIOR(org.omg.CORBA.Object object) {
    	if (ORBRas.isTrcLogging)
    	{
           ORBRas.orbTrcLogger.entry(4100L, this, "objectToIOR:3157",
                                     object == null ? null : object.getClass().getName());
    	}
    	   
        // A null object is rejected here; object_to_string handles null itself with the NULL IOR.
        if(object == null)
            throw new BAD_PARAM("Cannot create IOR for null object reference", 1229124117, CompletionStatus.COMPLETED_NO);
        IOR ior;

        com.ibm.CORBA.iiop.ClientSubcontract subcon = null;
        ObjectImpl pObj;
        Delegate delegate;

        if (object instanceof DynamicStub)
            pObj = ((DynamicStub)object).getStub();
        else
            pObj = (ObjectImpl)object;

	
        try
        {
            // BAD_OPERATION means the object has no delegate yet; subcon then stays null and the
            // object is connected below.
            delegate = pObj._get_delegate();
            // A DisconnectedDelegate also leaves subcon null, so a disconnected object is
            // connected again.
            if (!(delegate instanceof DisconnectedDelegate))
                subcon = (com.ibm.CORBA.iiop.ClientSubcontract)delegate;
        }
        catch(org.omg.CORBA.BAD_OPERATION e)
        {
           if (ORBRas.isTrcLogging)
           	ORBRas.orbTrcLogger.trace(8208L, this, "objectToIOR:3185", e.toString());

        }

        if (subcon == null)
        {
            // Plain CORBA objects connect through this ORB, while RMI-IIOP stubs connect
            // themselves. A RemoteException from that is only traced, and the delegate is read
            // anyway.
            if (!(pObj instanceof Stub))
              connect(object);
            else
            {

                try {
                    ((Stub)pObj).connect(this);
                } catch (RemoteException e) {
		   if (ORBRas.isTrcLogging)
           		ORBRas.orbTrcLogger.trace(8208L, this, "objectToIOR:3200", e.toString());
                }

            }
            // The cast relies on the connection step having installed a ClientSubcontract
            // delegate.
            subcon = (com.ibm.CORBA.iiop.ClientSubcontract)pObj._get_delegate();
        }

        // ClientSubcontract will get IIOP profile.
        ior = subcon.marshal();
	if (ORBRas.isTrcLogging)
	{
            ORBRas.orbTrcLogger.exit(4100L, this, "objectToIOR:3214");
	}
        return ior;
    }

    /**
     * Rejects null, then resolves through a temporary IorURL built around the given IOR.
     */
    public org.omg.CORBA.Object IORToObject(IOR ior) {
        if(ior == null)
            throw new BAD_PARAM("Cannot create object from null IOR", 1229124139, CompletionStatus.COMPLETED_NO);
        return new IorURL(ior, this).resolve(this);
    }

    
    public String object_to_string(org.omg.CORBA.Object object) {
        checkState();

        // LocalObjects have no IOR, so they are refused with MARSHAL before anything else happens.
        if(object != null && (object instanceof LocalObject))
            throw new org.omg.CORBA.MARSHAL("LocalObjects cannot be externalized with object_to_string", 1330446340, CompletionStatus.COMPLETED_NO);
        // A null reference is written as the stringified NULL IOR instead of failing.
        if(object == null)
            return com.ibm.rmi.IOR.NULL.stringify(this);
        return objectToIOR(object).stringify();
    }

    
    /**
     * Parses any supported string form into an ObjectURL and resolves it.
     */
    public org.omg.CORBA.Object string_to_object(String uri)
    {
        checkState();
        return objectURLToObject(createObjectURL(uri));
    }

    
    /**
     * Public entry point that starts the depth counter at 0.
     */
    public static ObjectURL createObjectURL(String uri)
    {
        return createObjectURL(uri, 0);
    }

    /**
     * Picks a form by prefix after trimming. corbaloc: and corbaname: match in any letter case,
     * but "IOR:" must be upper case. Anything else is opened as a URL, and the first line read
     * becomes the next string. Example: " CORBALOC:iiop:host/Name " yields a Corbaloc, while
     * "ior:..." falls through to the URL branch.
     */
    private static ObjectURL createObjectURL(String uri, int numIterations) 
    {
        if(ORBRas.isTrcLogging)
             ORBRas.orbTrcLogger.trace(4100L, thisClassName, "createObjectURL:3283",
                                     uri,Integer.toString(numIterations));

        // Checked before null, so the depth limit wins even when a fetched line was empty.
        if(numIterations > maxObjectURLIterations)
                throw new org.omg.CORBA.BAD_PARAM("Too many ObjectURL indirections", 1330446343, CompletionStatus.COMPLETED_NO);

        if(uri == null)
            throw new org.omg.CORBA.BAD_PARAM("String is null", 1330446343, CompletionStatus.COMPLETED_NO);

        String newURI = uri.trim();

        // The length check keeps substring from throwing on inputs shorter than the prefix.
        if(newURI.length() >= "corbaloc:".length() &&
            "corbaloc:".equalsIgnoreCase(newURI.substring(0, "corbaloc:".length())))
                 return new Corbaloc(newURI);
        if(newURI.length() >= "corbaname:".length() &&
            "corbaname:".equalsIgnoreCase(newURI.substring(0, "corbaname:".length())))
                 return new Corbaname(newURI);
        if(newURI.startsWith("IOR:")) 
            return new IorURL(newURI);

        //  treat everything else as a URL whose first line holds the object reference
        URL url;

        // An unknown scheme or other malformed text becomes BAD_PARAM.
        try
        {
            url = new URL(newURI);
        }
        catch(java.net.MalformedURLException e)
        {    
                ORBRas.orbTrcLogger.exception(4104L, thisClassName, "createObjectURL:3338", e);
                throw new org.omg.CORBA.BAD_PARAM(newURI + ":" + e.toString(), 1330446346, CompletionStatus.COMPLETED_NO);

        }

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()))) {
            // Only the first line is used; an empty stream yields null, which the next call
            // rejects with BAD_PARAM.
            newURI = reader.readLine();
        }
        catch(IOException e) 
        {
            ORBRas.orbTrcLogger.exception(4104L, thisClassName, "createObjectURL:3355", e);
                throw new org.omg.CORBA.BAD_PARAM(newURI + ":" + e.toString(), 1330446346, CompletionStatus.COMPLETED_NO);
        }

        // Recursion allows a file or web page to hold another reference string, up to the depth
        // limit.
        return createObjectURL(newURI, numIterations + 1);
    }
    

    /**
     * Rejects null, then resolves IOR forms as IorURL and every other form through the Corbaloc
     * cast.
     */
    public org.omg.CORBA.Object objectURLToObject(ObjectURL objectURL)
    {
        checkState();

        if (objectURL == null) {
            throw new BAD_PARAM("Cannot create object from null ObjectURL", 1229124142, CompletionStatus.COMPLETED_NO);
        }

        if (objectURL.isIOR()) {
            return ((IorURL)objectURL).resolve(this);
        }
        else
	{
            return ((Corbaloc)objectURL).resolve(this);
        }
    }

    
    /**
     * Creates the reference through server subcontract 0, with no user key and the server IIOP
     * profile of the transport manager. Any failure becomes OBJ_ADAPTER.
     */
    public void connect(org.omg.CORBA.Object o) {
	if (ORBRas.isTrcLogging)
	{
        	ORBRas.orbTrcLogger.entry(4100L, this, "connect:3398", o.getClass().getName());
	}
        checkState();

        // initialize subcontract
        try {
            getSubcontractRegistry().getServerSubcontract(0)
                    .createObjref(null, o, getTransportManager().getServerIIOPProfile());
        } catch (Exception e) {
            ORBRas.orbTrcLogger.exception(4104L, this, "connect:3411", e);
            throw new OBJ_ADAPTER("ORB_CONNECT_ERROR (5) - couldn't get Server Subcontract:" + e.toString(), 1229126543, CompletionStatus.COMPLETED_NO);
        }

        if (ORBRas.isTrcLogging)
	{
        	ORBRas.orbTrcLogger.exit(4100L, this, "connect:3423");
	}
    }

    
    /**
     * With client callbacks off, this behaves exactly like connect. With them on, subcontract 0
     * gets a null profile and no state check is made.
     */
    public void internalConnect(org.omg.CORBA.Object o) {
	if (ORBRas.isTrcLogging)
    	{
	    ORBRas.orbTrcLogger.entry(4100L, this, "internalConnect:3433", o.getClass().getName());        
    	}
        
        // initialize subcontract
        if (!clientCallback) {
           connect(o);
	   if (ORBRas.isTrcLogging)
	   	ORBRas.orbTrcLogger.exit(4100L, this, "internalConnect:3441");
           return;
        }
        
        ServerSubcontract serverSubcontract;

        try {
            serverSubcontract = getSubcontractRegistry().getServerSubcontract(0);
            serverSubcontract.createObjref(null, o, null);
        } catch (Exception e) {
            ORBRas.orbTrcLogger.exception(4104L, this, "internalConnect:3456", e);
            throw new OBJ_ADAPTER("ORB_CONNECT_ERROR (6) - couldn't get Server Subcontract:" + e.toString(), 1229126544, CompletionStatus.COMPLETED_NO);
        }

	if (ORBRas.isTrcLogging)
        	ORBRas.orbTrcLogger.exit(4100L, this, "internalConnect:3467");
    }

    /**
     * Removes an object's server-side registration. After purging any stub held for a tie, it
     * reads the object key from the object's own IOR, finds the server subcontract for that key
     * and destroys the reference. Objects without a delegate, or with a DisconnectedDelegate,
     * return without error.
     */
    public void disconnect(org.omg.CORBA.Object anOrbObject) {
        checkState();

        // Cut the Tie loose so it can be garbage collected.
        Utility.purgeStubForTie(anOrbObject);

		try {


			ObjectImpl pObj;
			Delegate delegate;

			if (anOrbObject instanceof DynamicStub)
				pObj = ((DynamicStub)anOrbObject).getStub();
			else
				pObj = (ObjectImpl)anOrbObject;

			// BAD_OPERATION here means the object was never connected, so there is nothing to
			// remove.
			try
			{
				delegate = pObj._get_delegate();
			}
			catch(org.omg.CORBA.BAD_OPERATION e)
			{
			   return;
			}

            if (!(delegate instanceof DisconnectedDelegate))
		{
				// First I have to get the object key.
				com.ibm.CORBA.iiop.ClientSubcontract subcon = (com.ibm.CORBA.iiop.ClientSubcontract)delegate;
       			// The key is read from the object's marshalled IOR, because the server subcontract
       			// registry is indexed by object key.
       			ObjectKey key = subcon.marshal().getProfile().getObjectKeyObject();
 				// Now I can get the correct ServerSubcontract.
				ServerSubcontract serverSubcontract = getSubcontractRegistry().getServerSubcontract(key);
				// Should never be null, but...
				if (serverSubcontract == null)
					throw new OBJ_ADAPTER("Couldn't get subcontract for key " + key, 1229126534, CompletionStatus.COMPLETED_MAYBE);
            	// Passes the object as given, not the unwrapped stub.
            	serverSubcontract.destroyObjref(anOrbObject);
			}
		} catch(org.omg.CORBA.BAD_OPERATION bo) {
		    // swallow this if no objref. 
		}
        catch (org.omg.CORBA.OBJ_ADAPTER oa)
        {
            // Rethrown as is, so the specific message about the missing subcontract is not wrapped
            // into the generic one below.
            throw oa;
        }
        catch (Exception e) {
             ORBRas.orbTrcLogger.exception(4104L, this, "disconnect:3515", e);
            throw new OBJ_ADAPTER("ORB_CONNECT_ERROR (7) - couldn't get Server Subcontract:" + e.toString(), 1229126545, CompletionStatus.COMPLETED_MAYBE);
        }
    }

    /**
     * Primitive codes come from TypeCodeImpl's static table; the state check is the only per-ORB
     * step.
     */
    public TypeCode get_primitive_tc(TCKind tcKind) {
        checkState();
        return TypeCodeImpl.get_primitive_tc(tcKind);
    }

    
    /**
     * Each constructed type code records this ORB; every factory here checks state first.
     */
    public TypeCode create_struct_tc(String id, String name, StructMember[] members) {
        checkState();
        return new TypeCodeImpl(this, TCKind._tk_struct, id, name, members);
    }

    public TypeCode create_union_tc(String id, String name, TypeCode discriminator_type, UnionMember[] members) {
        checkState();
        return new TypeCodeImpl(this, TCKind._tk_union, id, name, discriminator_type, members);
    }

    public TypeCode create_enum_tc(String id, String name, String[] members) {
        checkState();
        return new TypeCodeImpl(this, TCKind._tk_enum, id, name, members);
    }

    public TypeCode create_alias_tc(String id, String name, TypeCode original_type) {
        checkState();
        return new TypeCodeImpl(this, TCKind._tk_alias, id, name, original_type);
    }

    public TypeCode create_exception_tc(String id, String name, StructMember[] members) {
        checkState();
        return new TypeCodeImpl(this, TCKind._tk_except, id, name, members);
    }

    public TypeCode create_interface_tc(String id, String name) {
        checkState();
        return new TypeCodeImpl(this, TCKind._tk_objref, id, name);
    }

    public TypeCode create_string_tc(int bound) {
        checkState();
        return new TypeCodeImpl(this, TCKind._tk_string, bound);
    }

    public TypeCode create_wstring_tc(int bound) {
        checkState();
        return new TypeCodeImpl(this, TCKind._tk_wstring, bound);
    }

    public TypeCode create_sequence_tc(int bound, TypeCode element_type) {
        checkState();
        return new TypeCodeImpl(this, TCKind._tk_sequence, bound, element_type);
    }

    /**
     * Builds a sequence type code whose element refers back to an enclosing type by offset rather
     * than by a TypeCode object.
     */
    public TypeCode create_recursive_sequence_tc(int bound, int offset)
    {
        checkState();
        return new TypeCodeImpl(this, TCKind._tk_sequence, bound, offset);
    }

    public TypeCode create_array_tc(int length, TypeCode element_type) {
        checkState();
        return new TypeCodeImpl(this, TCKind._tk_array, length, element_type);
    }

    public TypeCode create_native_tc(String id, String name) {
        checkState();
        return new TypeCodeImpl(this, TCKind._tk_native, id, name);
    }

    public TypeCode create_abstract_interface_tc(String id, String name) {
        checkState();
        return new TypeCodeImpl(this, TCKind._tk_abstract_interface, id, name);
    }

    public TypeCode create_fixed_tc(short digits, short scale) {
        checkState();
        return new TypeCodeImpl(this, TCKind._tk_fixed, digits, scale);
    }

    public TypeCode create_value_tc(String id, String name, short type_modifier, TypeCode concrete_base, ValueMember[] members)
    {
        checkState();
        // A null base becomes a tk_null type code, so value type codes never carry a null base.
        if (concrete_base == null) concrete_base = new TypeCodeImpl(TCKind._tk_null);
        return new TypeCodeImpl(this, TCKind._tk_value, id, name, type_modifier, concrete_base, members);
    }

    /**
     * Creates a placeholder type code identified only by repository id.
     */
    public TypeCode create_recursive_tc(String id) {
        checkState();
        return new TypeCodeImpl(this, id);
    }

    public TypeCode create_value_box_tc(String id, String name, TypeCode boxed)
    {
        checkState();
        return new TypeCodeImpl(this, TCKind._tk_value_box, id, name, boxed);
    }

    
    public Any create_any() {
        checkState();
        return new AnyImpl(this);
    }

    // caches type codes by id; a single entry is kept before the map is created
    public synchronized void setTypeCode(String id, TypeCodeImpl tci) {
        // Example: the first call stores "A" in the single slot. A second call with "B" creates
        // the shared map with room for 64 entries, moves "A" into it and adds "B". A repeated id
        // overwrites the earlier entry.
        if (typeCodeMap == null)
            if (savedId == null) {
                savedId = id;
                savedCode = tci;
                return;
            } else {
                // Once the static map exists, every instance writes to it and the per-instance
                // slot is no longer used.
                typeCodeMap = new Hashtable(64);
                typeCodeMap.put(savedId, savedCode);
                savedId = null;
                savedCode = null;
            }
        typeCodeMap.put(id, tci);
    }

    /**
     * Looks in the shared map once it exists, otherwise in this instance's single slot; an unknown
     * id gives null.
     */
    public TypeCodeImpl getTypeCode(String id) {
        if (typeCodeMap == null)
            if (savedId == null)
                return null;
            else
        return id.equals(savedId) ? savedCode : null;
        else
        return (TypeCodeImpl) typeCodeMap.get(id);
    }


    // bootstrap support
    
    public String[] list_initial_services()
    {
        checkState();
        // Delegates to the initial reference client after the state check.
        return initialReferenceClient.list_initial_services();
    }
    
    /**
     * Throws InvalidName from the client for an unknown key; state is checked first.
     */
    public org.omg.CORBA.Object resolve_initial_references(String key)
        throws InvalidName
    {
        checkState();
        return initialReferenceClient.resolve_initial_references(key);
    }

    // support for BootstrapResolver - remote InitialReference query 
    protected org.omg.CORBA.Object 
    resolve_initial_references_remote(String key,
                                      String bootServers[]) throws InvalidName
    {
       // Queries the given bootstrap servers through the initial reference client without a state
       // check.
       return initialReferenceClient.resolve_initial_references_remote(key, bootServers);
    }

   // support for BootstrapResolver - remote list initial references query
   protected String[] list_initial_services_remote(String bootServers[])
   {
     // Lists the services known to the given bootstrap servers, again without a state check.
     return initialReferenceClient.list_initial_services_remote(bootServers);
   }

    /**
     * Blocks the caller on shutdownObj until it is notified or the thread is interrupted; in
     * either case it then returns normally.
     */
    public void run() {
        checkState();
        synchronized(shutdownObj)
        {
            try
            {
                shutdownObj.wait();
            }
            catch(InterruptedException e) { }
        }
    }

    public boolean work_pending() {
        throw new org.omg.CORBA.NO_IMPLEMENT("work_pending() not implemented", 1229125929, CompletionStatus.COMPLETED_NO);
    }

    public void perform_work() {
        throw new org.omg.CORBA.NO_IMPLEMENT("perform_work() not implemented", 1229125930, CompletionStatus.COMPLETED_NO);
    }

    /**
     * Both arguments are required; the message names whichever part is missing.
     */
    public ValueFactory register_value_factory(String repositoryID, ValueFactory factory) {
        if (repositoryID == null || factory == null) 
	    throw new org.omg.CORBA.BAD_PARAM
		((repositoryID == null ? "repositoryID" : 
				(repositoryID + ":valueFactory")) + " is null",
				    1330446337, CompletionStatus.COMPLETED_NO);
        // Asks the J2EEContainerPlugin, when one exists, for permission first; NO_PERMISSION is
        // logged and rethrown, and nothing is registered.
        J2EEContainerPlugin plugin = getJ2EEContainerPlugin();
        try {
	    if (plugin != null) 
	        plugin.checkRegister_value_factory(repositoryID);
        } 
	catch (NO_PERMISSION e) {
            ORBRas.orbTrcLogger.exception(4104L, this, "register_value_factory:3960", e);
            throw e;
        }
        // Returns the factory previously registered for this id, or null.
        return (ValueFactory)valueFactoryCache.put(repositoryID, factory);
    }

    public void unregister_value_factory(String repositoryID) {
        if (repositoryID == null) 
	    throw new org.omg.CORBA.BAD_PARAM
		("repositoryID is null",
		 1330446337, CompletionStatus.COMPLETED_NO);
        J2EEContainerPlugin plugin = getJ2EEContainerPlugin();
        try {
            if (plugin != null)
                plugin.checkUnregister_value_factory(repositoryID);
        } 
	catch (NO_PERMISSION e) {
            ORBRas.orbTrcLogger.exception(4104L, this, "unregister_value_factory:3994", e);
            throw e;

        }
        // An id that was not registered is reported with BAD_PARAM rather than ignored.
        if (valueFactoryCache.remove(repositoryID) == null) 
	    throw new org.omg.CORBA.BAD_PARAM
		(repositoryID + " not in value factory cache",
		 1330446337, CompletionStatus.COMPLETED_NO);
    }

    /**
     * A cached factory wins. Otherwise Utility is asked, and a factory found that way is returned
     * without being added to the cache.
     */
    public ValueFactory lookup_value_factory(String repositoryID) {
	// check the cache
	ValueFactory factory = (ValueFactory)valueFactoryCache.get(repositoryID);
	if (factory != null) 
	    return factory;
	// not in the cache, ask Utility for a factory for repositoryID
 	try
	{
	    // A MARSHAL from Utility is converted to BAD_PARAM, so callers see one exception type for
	    // an unknown id.
	    return Utility.getFactory(null, null, null,  repositoryID) ;
	}
	catch(MARSHAL e)
	{
        ORBRas.orbTrcLogger.exception(4104L, this, "lookup_value_factory:4028", e);
	    throw new BAD_PARAM(repositoryID + ":" + e.toString(),
				    1330446337, CompletionStatus.COMPLETED_NO);
	}
    }

    

    /**
     * Keeps two servant IORs, one for partners for which PartnerVersionUtil.useWChar is true and
     * one for all others. The first partner to arrive fixes the servant's partner version for
     * every later partner in the same group.
     */
    protected IOR getServantIOR(PartnerVersion version)
    {
        // Has a servant IOR already been created, if not, create and save it
        if (PartnerVersionUtil.useWChar(version.getPartnerMajor(),version.getPartnerMinor()))
        {
            if (servantIOROld == null)
               servantIOROld = createServantIOR(version);
            return servantIOROld;
        }
        if (servantIORNew == null)
           servantIORNew = createServantIOR(version);
        return servantIORNew;
    }

    /**
     * Creates a CodeBase servant tied to the given partner version, connects it, and returns the
     * IOR from its new client delegate.
     */
    private IOR createServantIOR(PartnerVersion version)
    {
        // Create the FVDCodeBase servant
        FVDCodeBaseImpl servant = new FVDCodeBaseImpl();
        servant.setPartnerVersion(version.getPartnerMajor(),version.getPartnerMinor());
        servant.setPartnerExtended(version.getPartnerExtended());
        // The tie is what gets connected, so the marshalled IOR refers to the tie's delegate.
        org.omg.CORBA.portable.ObjectImpl obj = new CodeBase_Tie(servant);
        // Register the servant with the ORB
        connect(obj);
        // Return the IOR of the servant
        return ((com.ibm.CORBA.iiop.ClientSubcontract)obj._get_delegate()).marshal();
    }

    
    /**
     * Registers without a state check, which lets setup register references while the ORB is still
     * ACTIVE.
     */
    protected void register_initial_reference
    (String name, org.omg.CORBA.Object init_ref) throws InvalidName
    {
        initialReferenceClient.register_initial_reference(name, init_ref);
    }

    // policy factory support
    
    public void register_policy_factory(int type,
                                        org.omg.PortableInterceptor.PolicyFactory policy_factory)
    {
        // Rejects a second factory for the same type with BAD_INV_ORDER; a null factory is stored
        // like any other value.
        Integer key = new Integer(type);

        // A synchronized map uses itself as its lock, so locking it here makes the duplicate check
        // and the put a single step.
        synchronized(policyFactories)
        {
            if(policyFactories.containsKey(key))
                throw new BAD_INV_ORDER("A PolicyFactory already exists for PolicyType " + type,
                                        1330446348, CompletionStatus.COMPLETED_NO);
            policyFactories.put(key, policy_factory);
        }
    }

    
    /**
     * Returns null when no factory is registered for the type.
     */
    public org.omg.PortableInterceptor.PolicyFactory get_policy_factory(int type) 
    {
        Integer key = new Integer(type);
	return (org.omg.PortableInterceptor.PolicyFactory) 
		policyFactories.get(key);
    } 

    
    /**
     * Checks state, finds the factory for the type and hands creation to it; an unregistered type
     * throws PolicyError.
     */
    public Policy create_policy(int type, Any val)
        throws PolicyError 
    {
        checkState();

        Integer key = new Integer(type);

        if(!policyFactories.containsKey(key))
            throw new PolicyError("A PolicyFactory does not exist for PolicyType " + type, (short) 0);

        PolicyFactory factory = (PolicyFactory)policyFactories.get(key);
        return factory.create_policy(type, val);
    }

    /**
     * Local objects are skipped; the first published service creates the INS registry and hands it
     * to the subcontract registry.
     */
    protected void publishINSService(String address, org.omg.CORBA.Object object) {

	// No need to publish local objects
	if (object instanceof LocalObject)
	    return;

        if (insRegistry == null) {
            insRegistry = new INSRegistry((com.ibm.rmi.iiop.ORB)this);
	    	((com.ibm.rmi.SubcontractRegistry) getSubcontractRegistry()).setINSRegistry(insRegistry);
		}
        insRegistry.registerService(address, object);
    }

  
    /**
     * Same caching rule as getWLMPlugin: a null result is cached only once the state is past
     * ACTIVE.
     */
    public PMIPlugin getPMIServer() {
        if (checkedPMIPlugin) {
            return pmiServer;
        }

        int state = checkState(true);

        if (pluginRegistry != null) {
            pmiServer = (PMIPlugin)pluginRegistry.getPlugin("com.ibm.CORBA.iiop.PMIPlugin");
        }

        if ((pmiServer != null) || (state > ACTIVE)) {
            checkedPMIPlugin = true;
        }

        return pmiServer;
    }

    
    /**
     * Same caching rule as getWLMPlugin, applied to the LSD plugin.
     */
    public LSDPlugin getLSDPlugin() {
        if (checkedLSDPlugin) {
            return lsdPlugin;
        }

        int state = checkState(true);

        if (pluginRegistry != null) {
            lsdPlugin = (LSDPlugin)pluginRegistry.getPlugin("com.ibm.CORBA.iiop.LSDPlugin");
        }

        if ((lsdPlugin != null) || (state > ACTIVE)) {
            checkedLSDPlugin = true;
        }

        return lsdPlugin;
    }

    
    /**
     * Same caching rule as getWLMPlugin; register_value_factory and unregister_value_factory call
     * it for permission checks.
     */
    public J2EEContainerPlugin getJ2EEContainerPlugin() {
        if (checkedJ2EEPlugin) {
            return j2EEPlugin;
        }

        int state = checkState(true);

        if (pluginRegistry != null) {
            j2EEPlugin = (J2EEContainerPlugin)pluginRegistry.getPlugin("com.ibm.CORBA.iiop.J2EEContainerPlugin");
        }

        if ((j2EEPlugin != null) || (state > ACTIVE)) {
            checkedJ2EEPlugin = true;
        }

        return j2EEPlugin;
    }

    /**
     * Unlike the cached getters, this uses the strict state check and looks the name up on every
     * call.
     */
    public Plugin getPlugin(String name) {
	checkState();

	if (pluginRegistry == null) {
	    return null;
	}

	return pluginRegistry.getPlugin(name);
    }

    /**
     * Returns every plugin registered under the name, or null before the registry exists.
     */
    public Plugin[] getPlugins(String name) {
	checkState();

	if (pluginRegistry == null) {
	    return null;
	}

	return pluginRegistry.getPlugins(name);
    }

    public Plugin[] getPlugins() {
	checkState();

	if (pluginRegistry == null) {
	    return null;
	}

	return pluginRegistry.getPlugins();
    }

    
    /**
     * Stores the servant for the current thread only; the ThreadLocal is static, so other ORB
     * instances on the same thread see it too.
     */
    public void setProxyServantInvoke(ServantObject servant) {
        proxyInvoke.set(servant);
    }

    
    public ServantObject getProxyServantInvoke() {
        return (ServantObject)proxyInvoke.get();
    }

    /**
     * Setting null, rather than removing the entry, makes getProxyServantInvoke return null
     * afterwards.
     */
    public void clearProxyServantInvoke() {
        proxyInvoke.set(null);
    }

    public int getState() {
        return orbState;
    }

    /**
     * Stores the new state without checking that the transition is allowed.
     */
    protected void setState(int state) {
        orbState = state;
    }

    /**
     * Strict form of the check: an inactive ORB is rejected.
     */
    protected void checkState() {
        checkState(false);
    }

    /**
     * NOTREADY throws BAD_INV_ORDER and DESTROYED throws OBJECT_NOT_EXIST. ACTIVE, INITIALIZED and
     * SHUTDOWN pass. INACTIVE passes only when forInitialReference is true, and any other number
     * passes. The state is returned so that the plugin getters can compare it with ACTIVE.
     */
    protected int checkState(boolean forInitialReference) {
        int state = getState();

        switch (state) {
	    case ORB.NOTREADY:
                throw new org.omg.CORBA.BAD_INV_ORDER("ORB has not been initialized", 1229123845, CompletionStatus.COMPLETED_NO);

	    case ORB.ACTIVE:
		break;

	    case ORB.INITIALIZED:
		break;

	    case ORB.SHUTDOWN:
		break;

	    case ORB.INACTIVE:
                // Only the plugin getters pass true, so they keep working on an inactive ORB.
                if (! forInitialReference) {
                    throw new BAD_INV_ORDER("ORB has been shut down", 1330446340, CompletionStatus.COMPLETED_NO);
                }

		break;

	    case ORB.DESTROYED:
                throw new OBJECT_NOT_EXIST("ORB has been destroyed", 1229126692, CompletionStatus.COMPLETED_NO);
        }

        return state;
    }

    /**
     * Never null after construction, because the constructor creates the registry.
     */
    public SubcontractRegistry getSubcontractRegistry() {
        return subcontractRegistry;
    }

    /**
     * Subclasses supply the GIOP client and the CDR stream factories; getPartnerServiceCtx and
     * getStreamFormatVersionCtx build their contexts through newOutputStream.
     */
    protected abstract ClientGIOP getClientGIOP();

    protected abstract CDRInputStream newInputStream(byte buf[], int offset);

    protected abstract CDRInputStream newInputStream(byte buf[], int offset, int size, int fragSize);

    protected abstract CDRInputStream newInputStream(byte buf[], int offset, boolean littleEndian);

    protected abstract CDRInputStream newInputStream(byte buf[], int offset, boolean byteSwapped, int fragSize, int max);

    /**
     * create_output_stream and the service context builders call this, so subclasses must return a
     * usable stream even during setup.
     */
    protected abstract com.ibm.CORBA.iiop.CDROutputStream newOutputStream();

    protected abstract com.ibm.CORBA.iiop.CDROutputStream newOutputStream(int fragSize, int max);

    /**
     * Package-visible so that notifyResponse and get_next_response share the same signal.
     */
    SynchVariable _svResponseReceived;
    /**
     * Requests added by send_multiple_requests_deferred and removed by get_next_response once
     * their response has been fetched.
     */
    private Vector _dynamicRequests;
}

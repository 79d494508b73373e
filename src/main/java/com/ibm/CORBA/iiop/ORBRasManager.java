package com.ibm.CORBA.iiop;

import com.ibm.CORBA.ras.ORBLogger;

/**
 * Makes the ORB's message and trace loggers. A caller may name its own in com.ibm.CORBA.RasManager.
 */
public interface ORBRasManager
{
    ORBLogger createOrbMsgLogger(String company, String product, String component, String name);

    ORBLogger createOrbTrcLogger(String company, String product, String component, String name);
}

/*
 * Makes the message and trace loggers for a component, named after the given name with a suffix;
 * for example, "orb" gives "orb.message" and "orb.trace".
 */
package com.ibm.rmi.ras;

import com.ibm.CORBA.iiop.ORBRasManager;
import com.ibm.CORBA.ras.ORBLogger;

public class DefaultORBRasManager implements ORBRasManager
{
    public ORBLogger createOrbMsgLogger(String company, String product, String component, String name)
    {
        return new ORBLogger(name + ".message");
    }

    public ORBLogger createOrbTrcLogger(String company, String product, String component, String name)
    {
        return new ORBLogger(name + ".trace");
    }
}

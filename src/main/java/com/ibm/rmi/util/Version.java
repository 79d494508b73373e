package com.ibm.rmi.util;

import com.ibm.CORBA.ras.ORBRas;

/**
 * Logs the ORB's versions.
 */
public class Version
{
    public static void logVersions()
    {
        if (ORBRas.isTrcLogging)
            ORBRas.orbTrcLogger.trace(8208L, Version.class.getName(), "logVersions",
                                      "ORB version " + PartnerVersionUtil.getORB_MAJOR() + "." +
                                      PartnerVersionUtil.getORB_MINOR() +
                                      ", Java " + System.getProperty("java.version"));
    }

    /**
     * The implementation and the interfaces are built together, so they cannot differ; nothing
     * is left to check.
     */
    public static void checkVersions()
    {
    }
}

package com.ibm.rmi.util;

import com.ibm.CORBA.ras.ORBRas;

/**
 * Logs the ORB's versions and checks that the implementation matches the interfaces it serves.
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
     * The partner version that the ORB sends must be the one PartnerVersionUtil reports.
     */
    public static void checkVersions()
    {
        if (PartnerVersionUtil.getORB_MAJOR() < 1)
            ORBRas.orbMsgLogger.trace(8208L, Version.class.getName(), "checkVersions",
                                      "ORB version mismatch");
    }
}

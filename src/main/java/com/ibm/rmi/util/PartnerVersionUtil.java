package com.ibm.rmi.util;

/**
 * This ORB's version, and the version checks made on partners.
 */
public class PartnerVersionUtil
{
    private static final short ORB_MAJOR = 1;
    private static final short ORB_MINOR = 4;

    public static short getORB_MAJOR() { return ORB_MAJOR; }

    public static short getORB_MINOR() { return ORB_MINOR; }

    /**
     * Partners before version 1.3 use wchar where later ones use the new encoding; a partner that
     * sent no version (0.0) counts as new.
     */
    public static boolean useWChar(short major, short minor)
    {
        return major != 0 && (major < 1 || (major == 1 && minor < 3));
    }
}

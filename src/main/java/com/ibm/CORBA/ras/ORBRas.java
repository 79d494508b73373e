package com.ibm.CORBA.ras;

/**
 * Holds the ORB's two loggers. isTrcLogging follows the trace logger's setLogging.
 */
public class ORBRas
{
    public static boolean isTrcLogging = false;
    public static boolean isRunningInApplet = false;
    public static ORBLogger orbTrcLogger = new ORBLogger("ORBRas.trace");
    public static ORBLogger orbMsgLogger = new ORBLogger("ORBRas.message");
}

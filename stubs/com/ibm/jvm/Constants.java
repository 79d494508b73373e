/*
 * Stand-in: com.ibm.jvm.Constants belongs to a vendor JVM that cannot be had here. This small
 * replacement holds only the constant that the ORB reads: the name of the ORB properties file.
 */
package com.ibm.jvm;

public final class Constants
{
    public static final String orb_properties = "orb.properties";
}

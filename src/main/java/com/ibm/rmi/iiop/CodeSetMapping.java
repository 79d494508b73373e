package com.ibm.rmi.iiop;

/**
 * Maps OSF code set ids to Java charsets and back; 0 and null for what is unknown.
 */
public class CodeSetMapping
{
    public static int mapFromJavaEncoding(String encoding) { return 0; }

    public static String mapToJavaEncoding(int codeSet) { return null; }
}

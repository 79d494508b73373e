package com.ibm.rmi.iiop;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Maps OSF code set ids to Java charsets and back; 0 and null for what is unknown. A Java encoding
 * is known by any of its charset's aliases; UCS-2 maps to UTF-16.
 */
public class CodeSetMapping
{
    private static final int[] IDS = { 0x00010001, 0x05010001, 0x00010109, 0x00010100, 0x00010020 };
    private static final String[] NAMES = { "ISO-8859-1", "UTF-8", "UTF-16", "UTF-16", "US-ASCII" };

    public static int mapFromJavaEncoding(String encoding)
    {
        try {
            return IDS[Arrays.asList(NAMES).indexOf(Charset.forName(encoding).name())];
        } catch (RuntimeException e) {  // no such charset, or not one of these
            return 0;
        }
    }

    public static String mapToJavaEncoding(int codeSet)
    {
        for (int i = 0; i < IDS.length; i++)
            if (IDS[i] == codeSet)
                return NAMES[i];
        return null;
    }

    static Charset charset(int codeSet, boolean writing)
    {
        String n = mapToJavaEncoding(codeSet);
        return Charset.forName(n == null ? "ISO-8859-1" : writing && n.equals("UTF-16") ? "UTF-16BE" : n);
    }
}

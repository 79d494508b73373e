package com.ibm.rmi.iiop;

/**
 * Maps OSF code set ids to Java charsets and back; 0 and null for what is unknown. The first name
 * of each row is the Java charset that mapToJavaEncoding gives.
 */
public class CodeSetMapping
{
    private static final int[] IDS = { 0x00010001, 0x05010001, 0x00010109, 0x00010100, 0x00010020 };
    private static final String[][] NAMES = {
        { "ISO8859_1", "ISO-8859-1", "8859_1", "ISO8859-1", "Latin1" },
        { "UTF8", "UTF-8" },
        { "UTF-16", "UTF16", "UnicodeBig", "UTF-16BE" },
        { "UTF-16", "UCS2", "UCS-2" },
        { "ASCII", "US-ASCII" } };

    public static int mapFromJavaEncoding(String encoding)
    {
        for (int i = 0; i < IDS.length; i++)
            for (String n : NAMES[i])
                if (n.equalsIgnoreCase(encoding))
                    return IDS[i];
        return 0;
    }

    public static String mapToJavaEncoding(int codeSet)
    {
        for (int i = 0; i < IDS.length; i++)
            if (IDS[i] == codeSet)
                return NAMES[i][0];
        return null;
    }

    static java.nio.charset.Charset charset(int codeSet, boolean writing)
    {
        String n = mapToJavaEncoding(codeSet);
        if (n == null)
            return java.nio.charset.StandardCharsets.ISO_8859_1;
        return writing && n.equals("UTF-16") ? java.nio.charset.StandardCharsets.UTF_16BE
                                              : java.nio.charset.Charset.forName(n);
    }
}

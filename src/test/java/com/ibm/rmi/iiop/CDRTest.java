/*
 * Tests CDR encoding: ORB output and input streams, stringified IORs, alignment, encapsulations,
 * byte order and code sets for wide and narrow strings. init() makes a loopback ORB and is also
 * used by other test classes.
 */
package com.ibm.rmi.iiop;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

public class CDRTest
{
    /** An ORB on loopback with these property names and values. */
    public static <T> T init(Object... props)
    {
        // Arguments are read as name/value pairs, so an odd count throws. The unchecked cast
        // returns the ORB as whatever type the caller assigns it to.
        java.util.Properties p = new java.util.Properties();
        p.put("org.omg.CORBA.ORBClass", "com.ibm.CORBA.iiop.ORB");
        for (int i = 0; i < props.length; i += 2)
            p.put(props[i], props[i + 1]);
        return (T)org.omg.CORBA.ORB.init(new String[] { "-ORBLocalHost", "127.0.0.1", "-ORBInitialHost", "127.0.0.1" }, p);
    }

    private final ORB orb = init();

    @AfterEach
    void end() { orb.destroy(); }

    private static String hex(byte[] b) { return java.util.HexFormat.of().formatHex(b); }

    @Test
    void createOutputStream()
    {
        org.omg.CORBA.portable.OutputStream out = orb.create_output_stream();
        out.write_longlong(-5L);
        out.write_string("h\u00e9");
        out.write_Object(null);
        org.omg.CORBA.portable.InputStream in = out.create_input_stream();
        assertEquals("-5 h\u00e9", in.read_longlong() + " " + in.read_string());
        assertNull(in.read_Object());
        // Checks the data of the stream format and partner service contexts; the partner data ends
        // with getPartnerVersion() as eight hex digits.
        assertEquals(String.format("0002 00000000%08x", orb.getPartnerVersion()),
                     hex(orb.getStreamFormatVersionCtx().getData()) + " " + hex(orb.getPartnerServiceCtx().getData()));
    }

    @Test
    void iorStrings()
    {
        // another ORB's: an IIOP 1.2 profile with a code set component, then a second profile
        String s = "IOR:000000000000000c49444c3a466f6f3a312e3000000000020000000000000044000102000000000d666f726569676e2e686f7374"
            + "000004d2000000046b657931000000010000000100000018000000000501000100000001000100010001010900000000000000010000000400000000";
        // Parsing accepts upper-case hex and a lower-case "ior:" prefix. getProfile gives the
        // first profile.
        com.ibm.rmi.IOR ior = new com.ibm.rmi.IOR(orb, s.toUpperCase().replace("IOR:", "ior:"));
        com.ibm.CORBA.iiop.Profile p = ior.getProfile();
        assertEquals("foreign.host:1234 key1 IDL:Foo:1.0 65801", p.getHost() + ":" + p.getPort() + " " + new String(p.getObjectKey())
                     + " " + ior.getTypeId() + " " + p.getCodeSetComponentInfo().getWCharCodeSet());
        CDROutputStream out = new CDROutputStream(orb);
        // putEndian writes the byte order flag that the IOR string starts with, so writing the IOR
        // back reproduces s exactly.
        out.putEndian();
        ior.write(out);
        assertEquals(s, "IOR:" + hex(out.toByteArray()));
        assertEquals("IOR:00000000000000010000000000000000", orb.object_to_string(null));
        // A non-hex digit and an unknown prefix are both rejected.
        for (String bad : new String[] { "IOR:0g", "XYZ:00" })
            assertThrows(org.omg.CORBA.BAD_PARAM.class, () -> new com.ibm.rmi.IOR(orb, bad));
    }

    @Test
    void alignmentAndByteOrder()
    {
        CDROutputStream out = new CDROutputStream(orb);
        out.write_octet((byte)1);
        out.write_short((short)2);
        out.write_double(0);
        int saved = out.beginEncapsulation();
        out.write_long(3);
        out.endEncapsulation(saved);
        // Trace of the bytes: the octet is at 0, the short is aligned to bytes 2-3 and the double
        // to bytes 8-15. The encapsulation length 8 is at bytes 16-19. Inside the encapsulation
        // come its byte order octet and three pad bytes, then the long 3.
        assertEquals("01000002000000000000000000000000000000080000000000000003", hex(out.toByteArray()));
        // little-endian from offset 1, with a big-endian encapsulation
        byte[] b = { 9, 5, 1, 0, 4, 3, 2, 1, 0, 0, 0, 0, 0, 0, 0, 0, 8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 7 };
        CDRInputStream in = new CDRInputStream(orb, b, 1, true);
        assertEquals("5 1 16909060 0.0", in.read_octet() + " " + in.read_short() + " " + in.read_long() + " " + in.read_double());
        int[] enc = in.beginEncapsulation();
        assertEquals(7, in.read_long());
        in.endEncapsulation(enc);
        // Leaving the big-endian encapsulation restores the outer little-endian order.
        assertTrue(in.isLittleEndian());
    }

    @Test
    void wstringEncoding()
    {
        CDROutputStream out = new CDROutputStream(orb);
        out.write_wstring("a\u20ac");
        out.write_wchar('\u00e9');
        out.setCodeSets(0x05010001, 0x00010100);
        out.write_string("\u00e9");
        // The wstring length 4 counts bytes, for two UTF-16 units, and the wchar carries its own
        // length octet 2. One pad byte then aligns the string length. After setCodeSets, é is
        // written as c3a9 plus a zero byte, which gives length 3.
        assertEquals("00000004" + "006120ac" + "0200e9" + "00" + "00000003c3a900", hex(out.toByteArray()));
        byte[] le = { 6, 0, 0, 0, -1, -2, 0x61, 0, (byte)0xac, 0x20 };  // a little-endian byte order mark
        // The length 6 includes the byte order mark, which sets the order and is not part of the
        // result.
        assertEquals("a\u20ac", new CDRInputStream(orb, le, 0, true).read_wstring());
    }
}

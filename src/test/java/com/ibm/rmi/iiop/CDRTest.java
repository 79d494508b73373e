package com.ibm.rmi.iiop;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

class CDRTest
{
    private final org.omg.CORBA.ORB orb;

    CDRTest()
    {
        Properties p = new Properties();
        p.put("org.omg.CORBA.ORBClass", "com.ibm.CORBA.iiop.ORB");
        orb = org.omg.CORBA.ORB.init(new String[] { "-ORBLocalHost", "127.0.0.1", "-ORBInitialHost", "127.0.0.1" }, p);
    }

    @AfterEach
    void end() { orb.destroy(); }

    private static String hex(byte[] b) { return java.util.HexFormat.of().formatHex(b); }

    @Test
    void createOutputStreamRoundTrip()
    {
        OutputStream out = orb.create_output_stream();
        out.write_octet((byte)7);
        out.write_longlong(-5L);
        out.write_string("h\u00e9");
        out.write_wstring("\u20ac");
        out.write_long_array(new int[] { 1, 2 }, 0, 2);
        out.write_TypeCode(orb.create_sequence_tc(3, orb.get_primitive_tc(org.omg.CORBA.TCKind.tk_short)));
        out.write_fixed(new java.math.BigDecimal("-12.30"));
        out.write_Object(null);
        InputStream in = out.create_input_stream();
        assertEquals(7, in.read_octet());
        assertEquals(-5L, in.read_longlong());
        assertEquals("h\u00e9", in.read_string());
        assertEquals("\u20ac", in.read_wstring());
        int[] a = new int[2];
        in.read_long_array(a, 0, 2);
        assertArrayEquals(new int[] { 1, 2 }, a);
        assertEquals(3, assertDoesNotThrow(() -> in.read_TypeCode().length()));
        assertEquals(new java.math.BigDecimal("-1230"), in.read_fixed());
        assertNull(in.read_Object());
        ORB o = (ORB)orb;
        assertArrayEquals(new byte[] { 0, 2 }, o.getStreamFormatVersionCtx().getData());
        assertEquals(String.format("00000000%08x", o.getPartnerVersion()), hex(o.getPartnerServiceCtx().getData()));
    }

    @Test
    void iorStrings()
    {
        // A big-endian IOR of another ORB: type id, an IIOP 1.2 profile with a code set and an
        // ORB type component, then a TAG_MULTIPLE_COMPONENTS profile.
        String s = "IOR:000000000000000c49444c3a466f6f3a312e3000000000020000000000000054000102000000000d666f726569676e2e686f7374"
            + "000004d2000000046b6579310000000200000001000000180000000005010001000000010001000100010109000000000000000000000008"
            + "000000004142434400000001000000080000000000000000";
        com.ibm.rmi.IOR ior = new com.ibm.rmi.IOR(orb, s.toUpperCase().replace("IOR:", "ior:"));
        assertEquals("IDL:Foo:1.0", ior.getTypeId());
        assertEquals("foreign.host", ior.getProfile().getHost());
        assertEquals(1234, ior.getProfile().getPort());
        assertEquals("key1", new String(ior.getProfile().getObjectKey()));
        assertEquals(0x05010001, ior.getProfile().getCodeSetComponentInfo().getCharCodeSet());
        assertEquals(0x00010109, ior.getProfile().getCodeSetComponentInfo().getWCharCodeSet());
        CDROutputStream out = new CDROutputStream(orb);
        out.putEndian();
        ior.write(out);
        assertEquals(s, "IOR:" + hex(out.toByteArray()));
        assertEquals(s, new com.ibm.rmi.IOR(orb, s).stringify());
        com.ibm.rmi.IOR own = new com.ibm.rmi.IOR("IDL:X:1.0", ior.getProfile());
        assertEquals(1234, new com.ibm.rmi.IOR(orb, own.stringify()).getProfile().getPort());
        assertEquals("IOR:00000000000000010000000000000000", orb.object_to_string(null));
        for (String bad : new String[] { "IOR:0g", "IOR:123", "IOR:0000", "XYZ:00" })
            assertThrows(BAD_PARAM.class, () -> new com.ibm.rmi.IOR(orb, bad));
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
        assertEquals("01000002" + "00000000" + "0000000000000000" + "00000008" + "00000000" + "00000003", hex(out.toByteArray()));
        // little-endian, read from offset 1: alignment counts from byte 0 of the buffer
        byte[] b = { 9, 5, 1, 0, 4, 3, 2, 1, 0, 0, 0, 0, 0, 0, 0, 0, 8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 7 };
        CDRInputStream in = new CDRInputStream(orb, b, 1, true);
        assertEquals(5, in.read_octet());
        assertEquals(1, in.read_short());
        assertEquals(0x01020304, in.read_long());
        assertEquals(0, in.read_double());
        int[] enc = in.beginEncapsulation();
        assertEquals(7, in.read_long());
        in.endEncapsulation(enc);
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
        assertEquals("00000004" + "006120ac" + "0200e9" + "00" + "00000003c3a900", hex(out.toByteArray()));
        // with a byte order mark, little-endian
        CDRInputStream in = new CDRInputStream(orb, new byte[] { 6, 0, 0, 0, -1, -2, 0x61, 0, (byte)0xac, 0x20 }, 0, true);
        assertEquals("a\u20ac", in.read_wstring());
    }
}

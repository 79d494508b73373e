package com.ibm.rmi.iiop;

public class CDRInputStream extends com.ibm.CORBA.iiop.CDRInputStream 
{
    public CDRInputStream(org.omg.CORBA.ORB orb, byte[] buf, int offset, boolean littleEndian) { }
    public org.omg.CORBA.Object read_Object() { throw new org.omg.CORBA.NO_IMPLEMENT(); }
    public org.omg.CORBA.TypeCode read_TypeCode() { throw new org.omg.CORBA.NO_IMPLEMENT(); }
    public org.omg.CORBA.Any read_any() { throw new org.omg.CORBA.NO_IMPLEMENT(); }
    public boolean read_boolean() { throw new org.omg.CORBA.NO_IMPLEMENT(); }
    public void read_boolean_array(boolean[] a0, int a1, int a2) { throw new org.omg.CORBA.NO_IMPLEMENT(); }
    public char read_char() { throw new org.omg.CORBA.NO_IMPLEMENT(); }
    public void read_char_array(char[] a0, int a1, int a2) { throw new org.omg.CORBA.NO_IMPLEMENT(); }
    public double read_double() { throw new org.omg.CORBA.NO_IMPLEMENT(); }
    public void read_double_array(double[] a0, int a1, int a2) { throw new org.omg.CORBA.NO_IMPLEMENT(); }
    public float read_float() { throw new org.omg.CORBA.NO_IMPLEMENT(); }
    public void read_float_array(float[] a0, int a1, int a2) { throw new org.omg.CORBA.NO_IMPLEMENT(); }
    public int read_long() { throw new org.omg.CORBA.NO_IMPLEMENT(); }
    public void read_long_array(int[] a0, int a1, int a2) { throw new org.omg.CORBA.NO_IMPLEMENT(); }
    public long read_longlong() { throw new org.omg.CORBA.NO_IMPLEMENT(); }
    public void read_longlong_array(long[] a0, int a1, int a2) { throw new org.omg.CORBA.NO_IMPLEMENT(); }
    public byte read_octet() { throw new org.omg.CORBA.NO_IMPLEMENT(); }
    public void read_octet_array(byte[] a0, int a1, int a2) { throw new org.omg.CORBA.NO_IMPLEMENT(); }
    public short read_short() { throw new org.omg.CORBA.NO_IMPLEMENT(); }
    public void read_short_array(short[] a0, int a1, int a2) { throw new org.omg.CORBA.NO_IMPLEMENT(); }
    public java.lang.String read_string() { throw new org.omg.CORBA.NO_IMPLEMENT(); }
    public int read_ulong() { throw new org.omg.CORBA.NO_IMPLEMENT(); }
    public void read_ulong_array(int[] a0, int a1, int a2) { throw new org.omg.CORBA.NO_IMPLEMENT(); }
    public long read_ulonglong() { throw new org.omg.CORBA.NO_IMPLEMENT(); }
    public void read_ulonglong_array(long[] a0, int a1, int a2) { throw new org.omg.CORBA.NO_IMPLEMENT(); }
    public short read_ushort() { throw new org.omg.CORBA.NO_IMPLEMENT(); }
    public void read_ushort_array(short[] a0, int a1, int a2) { throw new org.omg.CORBA.NO_IMPLEMENT(); }
    public char read_wchar() { throw new org.omg.CORBA.NO_IMPLEMENT(); }
    public void read_wchar_array(char[] a0, int a1, int a2) { throw new org.omg.CORBA.NO_IMPLEMENT(); }
    public java.lang.String read_wstring() { throw new org.omg.CORBA.NO_IMPLEMENT(); }
    public void consumeEndian() { throw new org.omg.CORBA.NO_IMPLEMENT(); }
    public int getPosition() { throw new org.omg.CORBA.NO_IMPLEMENT(); }
    public void setPosition(int p) { throw new org.omg.CORBA.NO_IMPLEMENT(); }
    public boolean isLittleEndian() { throw new org.omg.CORBA.NO_IMPLEMENT(); }
    public void alignOnBoundary(int n) { throw new org.omg.CORBA.NO_IMPLEMENT(); }
    public void setCodeSets(int c, int w) { throw new org.omg.CORBA.NO_IMPLEMENT(); }
}

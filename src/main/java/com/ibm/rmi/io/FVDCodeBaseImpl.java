package com.ibm.rmi.io;

public class FVDCodeBaseImpl  implements org.omg.SendingContext.CodeBaseOperations
{
    public FVDCodeBaseImpl( ) { }
    public java.lang.String[] bases(java.lang.String a0) { throw new org.omg.CORBA.NO_IMPLEMENT(); }
    public org.omg.CORBA.Repository get_ir() { throw new org.omg.CORBA.NO_IMPLEMENT(); }
    public java.lang.String implementation(java.lang.String a0) { throw new org.omg.CORBA.NO_IMPLEMENT(); }
    public java.lang.String[] implementations(java.lang.String[] a0) { throw new org.omg.CORBA.NO_IMPLEMENT(); }
    public java.lang.String implementationx(java.lang.String a0) { throw new org.omg.CORBA.NO_IMPLEMENT(); }
    public org.omg.CORBA.ValueDefPackage.FullValueDescription meta(java.lang.String a0) { throw new org.omg.CORBA.NO_IMPLEMENT(); }
    public org.omg.CORBA.ValueDefPackage.FullValueDescription[] metas(java.lang.String[] a0) { throw new org.omg.CORBA.NO_IMPLEMENT(); }
    public void setPartnerVersion(short major, short minor) { }
    public void setPartnerExtended(short extended) { }
}

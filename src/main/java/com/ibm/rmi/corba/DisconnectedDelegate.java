package com.ibm.rmi.corba;

import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.OBJECT_NOT_EXIST;

/**
 * The delegate of a disconnected object: every call raises OBJECT_NOT_EXIST.
 */
public class DisconnectedDelegate extends org.omg.CORBA_2_3.portable.Delegate
{
    public DisconnectedDelegate() { }

    private static OBJECT_NOT_EXIST gone()
    {
        return new OBJECT_NOT_EXIST("Object is disconnected", 1229127172, CompletionStatus.COMPLETED_NO);
    }

    public org.omg.CORBA.Request create_request(org.omg.CORBA.Object a0, org.omg.CORBA.Context a1, java.lang.String a2, org.omg.CORBA.NVList a3, org.omg.CORBA.NamedValue a4) { throw gone(); }
    public org.omg.CORBA.Request create_request(org.omg.CORBA.Object a0, org.omg.CORBA.Context a1, java.lang.String a2, org.omg.CORBA.NVList a3, org.omg.CORBA.NamedValue a4, org.omg.CORBA.ExceptionList a5, org.omg.CORBA.ContextList a6) { throw gone(); }
    public org.omg.CORBA.Object duplicate(org.omg.CORBA.Object a0) { throw gone(); }
    public org.omg.CORBA.Object get_interface_def(org.omg.CORBA.Object a0) { throw gone(); }
    public int hash(org.omg.CORBA.Object a0, int a1) { throw gone(); }
    public boolean is_a(org.omg.CORBA.Object a0, java.lang.String a1) { throw gone(); }
    public boolean is_equivalent(org.omg.CORBA.Object a0, org.omg.CORBA.Object a1) { throw gone(); }
    public boolean non_existent(org.omg.CORBA.Object a0) { throw gone(); }
    public void release(org.omg.CORBA.Object a0) { throw gone(); }
    public org.omg.CORBA.Request request(org.omg.CORBA.Object a0, java.lang.String a1) { throw gone(); }
    public org.omg.CORBA.portable.OutputStream request(org.omg.CORBA.Object a0, String a1, boolean a2) { throw gone(); }
    public org.omg.CORBA.portable.InputStream invoke(org.omg.CORBA.Object a0, org.omg.CORBA.portable.OutputStream a1) { throw gone(); }
    public org.omg.CORBA.ORB orb(org.omg.CORBA.Object a0) { throw gone(); }
}

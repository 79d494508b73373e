package com.ibm.rmi.corba;

import org.omg.CORBA.*;
import org.omg.CORBA.portable.*;

/**
 * The delegate of a disconnected object: every call raises OBJECT_NOT_EXIST.
 */
public class DisconnectedDelegate extends org.omg.CORBA_2_3.portable.Delegate
{
    private static OBJECT_NOT_EXIST gone() {
        return new OBJECT_NOT_EXIST("Object is disconnected", 1229127172, CompletionStatus.COMPLETED_NO);
    }

    public Request create_request(org.omg.CORBA.Object s, Context c, String op, NVList l, NamedValue r) { throw gone(); }
    public Request create_request(org.omg.CORBA.Object s, Context c, String op, NVList l, NamedValue r, ExceptionList e, ContextList cl) { throw gone(); }
    public org.omg.CORBA.Object duplicate(org.omg.CORBA.Object s) { throw gone(); }
    public org.omg.CORBA.Object get_interface_def(org.omg.CORBA.Object s) { throw gone(); }
    public int hash(org.omg.CORBA.Object s, int max) { throw gone(); }
    public boolean is_a(org.omg.CORBA.Object s, String id) { throw gone(); }
    public boolean is_equivalent(org.omg.CORBA.Object s, org.omg.CORBA.Object o) { throw gone(); }
    public boolean non_existent(org.omg.CORBA.Object s) { throw gone(); }
    public void release(org.omg.CORBA.Object s) { throw gone(); }
    public Request request(org.omg.CORBA.Object s, String op) { throw gone(); }
    public OutputStream request(org.omg.CORBA.Object s, String op, boolean response) { throw gone(); }
    public InputStream invoke(org.omg.CORBA.Object s, OutputStream out) { throw gone(); }
}

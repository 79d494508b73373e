/*
 * Serves as the delegate of an object that is no longer connected: each overridden operation,
 * including duplicate and release, throws OBJECT_NOT_EXIST with COMPLETED_NO.
 */
package com.ibm.rmi.corba;

import org.omg.CORBA.*;
import org.omg.CORBA.Object;
import org.omg.CORBA.portable.*;

/**
 * The delegate of a disconnected object: every call raises OBJECT_NOT_EXIST.
 */
public class DisconnectedDelegate extends org.omg.CORBA_2_3.portable.Delegate
{
    /**
     * A new exception is built for each call, so each throw carries its own stack trace.
     */
    private static OBJECT_NOT_EXIST gone() {
        return new OBJECT_NOT_EXIST("Object is disconnected", 1229127172, CompletionStatus.COMPLETED_NO);
    }

    public Request create_request(Object s, Context c, String op, NVList l, NamedValue r) { throw gone(); }
    public Request create_request(Object s, Context c, String op, NVList l, NamedValue r, ExceptionList e, ContextList cl) { throw gone(); }
    public Object duplicate(Object s) { throw gone(); }
    public Object get_interface_def(Object s) { throw gone(); }
    public int hash(Object s, int max) { throw gone(); }
    public boolean is_a(Object s, String id) { throw gone(); }
    public boolean is_equivalent(Object s, Object o) { throw gone(); }
    public boolean non_existent(Object s) { throw gone(); }
    public void release(Object s) { throw gone(); }
    public Request request(Object s, String op) { throw gone(); }
    public OutputStream request(Object s, String op, boolean response) { throw gone(); }
}

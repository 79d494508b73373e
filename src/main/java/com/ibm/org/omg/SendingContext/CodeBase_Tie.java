package com.ibm.org.omg.SendingContext;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.SendingContext.CodeBaseOperations;

public class CodeBase_Tie extends org.omg.CORBA.portable.ObjectImpl implements org.omg.CORBA.portable.InvokeHandler
{
    private final CodeBaseOperations target;

    public CodeBase_Tie(CodeBaseOperations target)
    {
        this.target = target;
    }

    public String[] _ids()
    {
        return new String[] { "IDL:omg.org/SendingContext/CodeBase:1.0", "IDL:omg.org/SendingContext/RunTime:1.0" };
    }

    public OutputStream _invoke(String method, InputStream in, ResponseHandler rh)
    {
        throw new org.omg.CORBA.BAD_OPERATION(method);
    }
}

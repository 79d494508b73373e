package com.ibm.org.omg.SendingContext;

import org.omg.CORBA.RepositoryIdHelper;
import org.omg.CORBA.RepositoryIdSeqHelper;
import org.omg.CORBA.ValueDefPackage.FullValueDescriptionHelper;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.SendingContext.CodeBaseOperations;
import org.omg.SendingContext.CodeBasePackage.URLHelper;
import org.omg.SendingContext.CodeBasePackage.URLSeqHelper;
import org.omg.SendingContext.CodeBasePackage.ValueDescSeqHelper;

/**
 * Serves a CodeBase: dispatches its operations to the target.
 */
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
        if (target instanceof com.ibm.rmi.io.FVDCodeBaseImpl)
            ((com.ibm.rmi.io.FVDCodeBaseImpl)target).setORB(_orb());
        OutputStream out;
        switch (method) {
        case "get_ir":
            org.omg.CORBA.Repository ir = target.get_ir();
            out = rh.createReply();
            org.omg.CORBA.RepositoryHelper.write(out, ir);
            break;
        case "implementation":
        case "implementationx":
            String id = RepositoryIdHelper.read(in);
            String url = method.equals("implementation") ? target.implementation(id) : target.implementationx(id);
            out = rh.createReply();
            URLHelper.write(out, url);
            break;
        case "implementations":
            String[] urls = target.implementations(RepositoryIdSeqHelper.read(in));
            out = rh.createReply();
            URLSeqHelper.write(out, urls);
            break;
        case "meta":
            org.omg.CORBA.ValueDefPackage.FullValueDescription meta = target.meta(RepositoryIdHelper.read(in));
            out = rh.createReply();
            FullValueDescriptionHelper.write(out, meta);
            break;
        case "metas":
            org.omg.CORBA.ValueDefPackage.FullValueDescription[] metas = target.metas(RepositoryIdSeqHelper.read(in));
            out = rh.createReply();
            ValueDescSeqHelper.write(out, metas);
            break;
        case "bases":
            String[] bases = target.bases(RepositoryIdHelper.read(in));
            out = rh.createReply();
            RepositoryIdSeqHelper.write(out, bases);
            break;
        default:
            throw new org.omg.CORBA.BAD_OPERATION(method, 0, org.omg.CORBA.CompletionStatus.COMPLETED_NO);
        }
        return out;
    }
}

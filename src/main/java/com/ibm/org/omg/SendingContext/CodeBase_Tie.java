package com.ibm.org.omg.SendingContext;

import org.omg.CORBA.RepositoryIdHelper;
import org.omg.CORBA.RepositoryIdSeqHelper;
import org.omg.CORBA.ValueDefPackage.FullValueDescription;
import org.omg.CORBA.ValueDefPackage.FullValueDescriptionHelper;
import org.omg.CORBA.portable.*;
import org.omg.SendingContext.CodeBaseOperations;
import org.omg.SendingContext.CodeBasePackage.*;

/**
 * Serves a CodeBase: its operations go to the target; get_ir raises NO_IMPLEMENT.
 */
public class CodeBase_Tie extends ObjectImpl implements InvokeHandler
{
    private final CodeBaseOperations target;

    public CodeBase_Tie(CodeBaseOperations target) {
        this.target = target;
    }

    public String[] _ids() {
        return new String[] { "IDL:omg.org/SendingContext/CodeBase:1.0", "IDL:omg.org/SendingContext/RunTime:1.0" };
    }

    public OutputStream _invoke(String method, InputStream in, ResponseHandler rh) {
        if (target instanceof com.ibm.rmi.io.FVDCodeBaseImpl)
            ((com.ibm.rmi.io.FVDCodeBaseImpl)target).setORB(_orb());
        OutputStream out;
        switch (method) {
        case "implementation":
        case "implementationx":
            String id = RepositoryIdHelper.read(in);
            String url = method.equals("implementation") ? target.implementation(id) : target.implementationx(id);
            URLHelper.write(out = rh.createReply(), url);
            return out;
        case "implementations":
            String[] urls = target.implementations(RepositoryIdSeqHelper.read(in));
            URLSeqHelper.write(out = rh.createReply(), urls);
            return out;
        case "meta":
            FullValueDescription meta = target.meta(RepositoryIdHelper.read(in));
            FullValueDescriptionHelper.write(out = rh.createReply(), meta);
            return out;
        case "metas":
            FullValueDescription[] metas = target.metas(RepositoryIdSeqHelper.read(in));
            ValueDescSeqHelper.write(out = rh.createReply(), metas);
            return out;
        case "bases":
            String[] bases = target.bases(RepositoryIdHelper.read(in));
            RepositoryIdSeqHelper.write(out = rh.createReply(), bases);
            return out;
        }
        throw new org.omg.CORBA.NO_IMPLEMENT(method, 0, org.omg.CORBA.CompletionStatus.COMPLETED_NO);
    }
}

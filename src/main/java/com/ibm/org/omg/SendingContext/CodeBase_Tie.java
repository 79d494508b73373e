/*
 * Dispatches incoming SendingContext CodeBase calls by operation name. Each case reads its
 * arguments from the request, asks the FVDCodeBaseImpl target for the answer, and writes that
 * answer into a reply created by the ResponseHandler.
 */
package com.ibm.org.omg.SendingContext;

import com.ibm.rmi.io.FVDCodeBaseImpl;

import org.omg.CORBA.RepositoryIdSeqHelper;
import org.omg.CORBA.ValueDefPackage.FullValueDescription;
import org.omg.CORBA.ValueDefPackage.FullValueDescriptionHelper;
import org.omg.CORBA.portable.*;
import org.omg.SendingContext.CodeBasePackage.ValueDescSeqHelper;

/**
 * Serves a CodeBase: its operations go to the target; get_ir raises NO_IMPLEMENT.
 */
public class CodeBase_Tie extends ObjectImpl implements InvokeHandler
{
    private final FVDCodeBaseImpl target;

    public CodeBase_Tie(FVDCodeBaseImpl target) {
        this.target = target;
    }

    public String[] _ids() {
        return new String[] { "IDL:omg.org/SendingContext/CodeBase:1.0", "IDL:omg.org/SendingContext/RunTime:1.0" };
    }

    public OutputStream _invoke(String method, InputStream in, ResponseHandler rh) {
        // The target gets this tie's ORB before each call, so it works with the ORB the tie is
        // connected to.
        target.setORB(_orb());
        OutputStream out;
        switch (method) {
        case "implementation":
        // Both operation names take one repository id and answer with a URL string.
        case "implementationx":
            String url = target.implementation(in.read_string());
            (out = rh.createReply()).write_string(url);
            return out;
        case "implementations":
        case "bases":
            // bases takes a single repository id, while implementations takes a sequence of them.
            // Both answer with a sequence of strings.
            String[] ids = method.equals("bases") ? target.bases(in.read_string()) : target.implementations(RepositoryIdSeqHelper.read(in));
            RepositoryIdSeqHelper.write(out = rh.createReply(), ids);
            return out;
        case "meta":
            FullValueDescription meta = target.meta(in.read_string());
            FullValueDescriptionHelper.write(out = rh.createReply(), meta);
            return out;
        case "metas":
            FullValueDescription[] metas = target.metas(RepositoryIdSeqHelper.read(in));
            ValueDescSeqHelper.write(out = rh.createReply(), metas);
            return out;
        }
        // Any other name, get_ir included, raises NO_IMPLEMENT before a reply is created.
        throw new org.omg.CORBA.NO_IMPLEMENT(method, 0, org.omg.CORBA.CompletionStatus.COMPLETED_NO);
    }
}

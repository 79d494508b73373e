package com.ibm.rmi.corba;

import java.util.ArrayList;
import java.util.List;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;

/**
 * The bootstrap server: answers get(string) -> Object (nil for an unknown name) and
 * list() -> sequence<string> from the ORB's published references.
 */
public class BootstrapServer extends org.omg.CORBA.portable.ObjectImpl implements org.omg.CORBA.portable.InvokeHandler
{
    private final com.ibm.rmi.iiop.ORB orb;

    public BootstrapServer(com.ibm.rmi.iiop.ORB orb)
    {
        this.orb = orb;
    }

    public String[] _ids()
    {
        return new String[] { "IDL:CORBA/InitialReferences:1.0" };
    }

    public OutputStream _invoke(String method, InputStream in, ResponseHandler rh)
    {
        // Every key that is not this ORB's goes to the INS registry.
        INSRegistry registry = (INSRegistry)orb.getSubcontractRegistry()
            .getServerSubcontract(new com.ibm.rmi.ObjectKey(new byte[0]));
        if (method.equals("get")) {
            org.omg.CORBA.Object obj = registry.getService(in.read_string());
            OutputStream out = rh.createReply();
            out.write_Object(obj == this ? null : obj);
            return out;
        }
        if (method.equals("list")) {
            List<String> names = new ArrayList<>();
            for (String name : registry.getServiceNames())
                if (registry.getService(name) != this)
                    names.add(name);
            OutputStream out = rh.createReply();
            out.write_ulong(names.size());
            for (String name : names)
                out.write_string(name);
            return out;
        }
        throw new org.omg.CORBA.BAD_OPERATION(method, 1330446337, org.omg.CORBA.CompletionStatus.COMPLETED_NO);
    }
}

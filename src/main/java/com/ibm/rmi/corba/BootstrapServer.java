package com.ibm.rmi.corba;

import java.util.Map;

import org.omg.CORBA.portable.*;

/**
 * The bootstrap server: get(string) -> Object (nil when unknown) and list() -> sequence<string>
 * of the ORB's published references but itself.
 */
public class BootstrapServer extends ObjectImpl implements InvokeHandler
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
        if (!method.equals("get") && !method.equals("list"))
            throw new org.omg.CORBA.BAD_OPERATION(method, 1330446337, org.omg.CORBA.CompletionStatus.COMPLETED_NO);
        // Keys not of this ORB go to the INS registry.
        Map<String, org.omg.CORBA.Object> services = ((INSRegistry)orb.getSubcontractRegistry()
            .getServerSubcontract(new com.ibm.rmi.ObjectKey(new byte[0]))).getServices();
        services.values().remove(this);
        OutputStream out = rh.createReply();
        if (method.equals("get"))
            out.write_Object(services.get(in.read_string()));
        else
            org.omg.CORBA.StringSeqHelper.write(out, services.keySet().toArray(new String[0]));
        return out;
    }
}

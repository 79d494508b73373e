package com.ibm.rmi.transport;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.ORB;
import org.omg.CORBA.portable.*;

class IIOPTest
{
    private final List<ORB> orbs = new ArrayList<>();

    static class Echo extends ObjectImpl implements InvokeHandler
    {
        public String[] _ids() { return new String[] { "IDL:test/Echo:1.0" }; }

        public OutputStream _invoke(String op, InputStream in, ResponseHandler rh)
        {
            if (op.equals("fail"))
                throw new org.omg.CORBA.NO_PERMISSION("no", 7, CompletionStatus.COMPLETED_YES);
            OutputStream out = op.equals("raise") ? rh.createExceptionReply() : rh.createReply();
            out.write_string(op.equals("raise") ? "IDL:test/Oops:1.0" : in.read_string());
            return out;
        }
    }

    ORB orb(String... props)
    {
        Properties p = new Properties();
        p.put("org.omg.CORBA.ORBClass", "com.ibm.CORBA.iiop.ORB");
        p.put("com.ibm.CORBA.ListenerPort", "0");
        for (int i = 0; i < props.length; i += 2)
            p.put(props[i], props[i + 1]);
        ORB orb = ORB.init(new String[] { "-ORBLocalHost", "127.0.0.1", "-ORBInitialHost", "127.0.0.1" }, p);
        orbs.add(orb);
        return orb;
    }

    @AfterEach
    void end()
    {
        orbs.forEach(ORB::destroy);
    }

    /** A portable stub call: retried when forwarded. */
    static String call(org.omg.CORBA.Object ref, String op, String arg) throws ApplicationException
    {
        ObjectImpl o = (ObjectImpl)ref;
        while (true) {
            InputStream in = null;
            try {
                OutputStream out = o._request(op, true);
                out.write_string(arg);
                in = o._invoke(out);
                return in.read_string();
            } catch (RemarshalException e) {
            } finally {
                o._releaseReply(in);
            }
        }
    }

    @Test
    void connectCallDisconnect() throws Exception
    {
        ORB server = orb(), client = orb();
        Echo echo = new Echo();
        server.connect(echo);
        org.omg.CORBA.Object ref = client.string_to_object(server.object_to_string(echo));
        assertEquals("hi", call(ref, "echo", "hi"));
        server.disconnect(echo);
        assertThrows(org.omg.CORBA.OBJECT_NOT_EXIST.class, () -> call(ref, "echo", "hi"));
    }
}

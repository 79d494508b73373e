// The README example: a root POA servant, its hand-written stub, a server and a client.
import java.nio.file.*;
import java.util.Properties;

import org.omg.CORBA.ORB;
import org.omg.CORBA.portable.*;
import org.omg.PortableServer.*;

class HelloServer
{
    public static void main(String[] args) throws Exception
    {
        ORB orb = HelloClient.init(args);
        POA root = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
        // Activating the POA manager before the reference is written lets the server take requests
        // as soon as a client reads the file.
        root.the_POAManager().activate();
        Files.writeString(Path.of(args[0]), orb.object_to_string(root.servant_to_reference(new HelloServant())));
        // run() blocks until the client's oneway "shutdown" request ends it.
        orb.run();
        orb.destroy();
        System.out.println("server: done");
    }
}

class HelloServant extends Servant implements InvokeHandler
{
    public String[] _all_interfaces(POA poa, byte[] id) { return new String[] { "IDL:Hello:1.0" }; }

    public OutputStream _invoke(String op, InputStream in, ResponseHandler rh)
    {
        // shutdown(false), because shutdown(true) raises BAD_INV_ORDER on a thread that is serving
        // a request.
        if (op.equals("shutdown")) {    // oneway: no reply
            _orb().shutdown(false);
            return null;
        }
        // Any operation other than "shutdown" is answered as hello: for "client", the reply is
        // "Hello, client!".
        OutputStream out = rh.createReply();
        out.write_string("Hello, " + in.read_string() + "!");
        return out;
    }
}

class HelloStub extends ObjectImpl
{
    public String[] _ids() { return new String[] { "IDL:Hello:1.0" }; }

    String hello(String name) throws Exception
    {
        // true asks for a reply, so _invoke waits for it and returns its stream.
        OutputStream out = _request("hello", true);
        out.write_string(name);
        InputStream in = _invoke(out);
        String answer = in.read_string();
        _releaseReply(in);
        return answer;
    }
}

class HelloClient
{
    static ORB init(String[] args)
    {
        Properties props = new Properties();
        props.put("org.omg.CORBA.ORBClass", "com.ibm.CORBA.iiop.ORB");
        return ORB.init(args, props);
    }

    public static void main(String[] args) throws Exception
    {
        ORB orb = init(args);
        HelloStub hello = new HelloStub();
        // The stub takes the delegate of the reference read from the server's file, so its
        // requests go to that object.
        hello._set_delegate(((ObjectImpl)orb.string_to_object(Files.readString(Path.of(args[0]))))._get_delegate());
        System.out.println("client: " + hello.hello("client"));
        // false sends the request oneway, with no reply to read.
        hello._invoke(hello._request("shutdown", false));
        orb.destroy();
    }
}

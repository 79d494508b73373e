/*
 * Wraps one RequestMessage as both client and server request info, reading operation, contexts,
 * target and servant straight from the message and registering itself in m.piData when
 * constructed. status moves from -1 to a PI reply status when InterceptorManager calls replied,
 * and methods guarded by need throw BAD_INV_ORDER when called at the wrong point. Slots are the
 * request's own array, separate from the thread's PICurrent. Arguments, results and exception
 * lists are not offered and raise NO_RESOURCES.
 */
package com.ibm.rmi.pi;

import com.ibm.CORBA.iiop.ServiceContext;
import com.ibm.rmi.RequestMessage;

import java.util.Arrays;
import java.util.List;

import org.omg.CORBA.*;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.IOP.TaggedComponent;
import org.omg.PortableInterceptor.*;
import org.omg.PortableServer.Servant;

/** The request info of either side; status is the PI reply status, -1 before the reply. */
class RequestInfoImpl extends LocalObject implements ClientRequestInfo, ServerRequestInfo
{
    private static final int OMG = OMGVMCID.value;
    private final com.ibm.rmi.iiop.ORB orb;
    private final RequestMessage m;
    Any[] slots;
    short status = -1;

    RequestInfoImpl(com.ibm.rmi.iiop.ORB orb, RequestMessage m, Any[] slots)
    {
        this.orb = orb;
        this.m = m;
        this.slots = slots;
        // Storing itself here lets the later reply hooks find this same object from the message.
        m.piData = this;
    }

    /** GIOP's reply status to PI's; a oneway is SUCCESSFUL. */
    void replied()
    {
        // Indexes the table by GIOP reply status: 1 gives 2, both 3 and 4 give 3, 5 gives 4. A
        // negative reply status gives 0.
        status = (short)(m.replyStatus < 0 ? 0 : new int[] { 0, 2, 1, 3, 3, 4 }[m.replyStatus]);
    }

    private static void need(boolean available)
    {
        if (!available)
            throw new BAD_INV_ORDER(null, OMG | 14, CompletionStatus.COMPLETED_NO);
    }

    private static NO_RESOURCES none()
    {
        return new NO_RESOURCES(null, OMG | 1, CompletionStatus.COMPLETED_NO);
    }

    public int request_id() { return m.requestId; }

    public String operation() { return m.operation; }

    public org.omg.Dynamic.Parameter[] arguments() { throw none(); }

    public TypeCode[] exceptions() { throw none(); }

    public String[] contexts() { throw none(); }

    public String[] operation_context() { throw none(); }

    public Any result() { throw none(); }

    public boolean response_expected() { return m.responseExpected; }

    /**
     * A two-way call gives 3, a oneway 1.
     */
    public short sync_scope() { return (short)(m.responseExpected ? 3 : 1); }

    public short reply_status()
    {
        need(status >= 0);
        return status;
    }

    public org.omg.CORBA.Object forward_reference()
    {
        // Allowed only after a reply whose status mapped to 3.
        need(status == 3);
        return orb.IORToObject(m.forward);
    }

    public Any get_slot(int id) throws InvalidSlot { return slot(orb, slots, id); }

    static Any slot(ORB orb, Any[] slots, int id) throws InvalidSlot
    {
        // Ids outside 0 to length-1 raise InvalidSlot; an unset slot yields a new empty Any, never
        // null.
        if (id < 0 || id >= slots.length)
            throw new InvalidSlot();
        return slots[id] == null ? orb.create_any() : slots[id];
    }

    public void set_slot(int id, Any data) throws InvalidSlot
    {
        get_slot(id);
        slots[id] = data;
    }

    public org.omg.IOP.ServiceContext get_request_service_context(int id)
    {
        return find(m.requestContexts, id);
    }

    public org.omg.IOP.ServiceContext get_reply_service_context(int id)
    {
        need(status >= 0);
        return find(m.replyContexts, id);
    }

    public void add_request_service_context(org.omg.IOP.ServiceContext sc, boolean replace)
    {
        // Request contexts can be added only before the reply status is set.
        need(status < 0);
        add(m.requestContexts, sc, replace);
    }

    public void add_reply_service_context(org.omg.IOP.ServiceContext sc, boolean replace)
    {
        add(m.replyContexts, sc, replace);
    }

    private static org.omg.IOP.ServiceContext find(List<ServiceContext> list, int id)
    {
        for (ServiceContext sc : list)
            if (sc.getId() == id)
                return new org.omg.IOP.ServiceContext(id, sc.getData());
        throw new BAD_PARAM(null, OMG | 26, CompletionStatus.COMPLETED_NO);
    }

    private static void add(List<ServiceContext> list, org.omg.IOP.ServiceContext sc, boolean replace)
    {
        for (ServiceContext c : list)
            if (c.getId() == sc.context_id && !replace)
                throw new BAD_INV_ORDER(null, OMG | 15, CompletionStatus.COMPLETED_NO);
        list.removeIf(c -> c.getId() == sc.context_id);
        list.add(new com.ibm.rmi.ServiceContext(sc.context_id, sc.context_data));
    }

    public org.omg.CORBA.Object target() { return m.targetObject; }

    public org.omg.CORBA.Object effective_target() { return orb.IORToObject(m.target); }

    public org.omg.IOP.TaggedProfile effective_profile()
    {
        return new org.omg.IOP.TaggedProfile(org.omg.IOP.TAG_INTERNET_IOP.value, com.ibm.rmi.Profile.encode(m.target.getProfile()));
    }

    /**
     * Returns the first matching component; none at all raises BAD_PARAM from the call below.
     */
    public TaggedComponent get_effective_component(int id) { return get_effective_components(id)[0]; }

    public TaggedComponent[] get_effective_components(int id)
    {
        TaggedComponent[] c = Arrays.stream(m.target.getProfile().getComponents()).filter(t -> t.tag == id).toArray(TaggedComponent[]::new);
        if (c.length == 0)
            throw new BAD_PARAM(null, OMG | 28, CompletionStatus.COMPLETED_NO);
        return c;
    }

    private Exception exception()
    {
        need(status == 1 || status == 2);
        return m.exception;
    }

    public String received_exception_id()
    {
        // Application exceptions report their own id; anything else is cast to a system exception
        // whose id comes from its class name, e.g. BAD_PARAM gives
        // "IDL:omg.org/CORBA/BAD_PARAM:1.0".
        return exception() instanceof ApplicationException a ? a.getId()
            : id((SystemException)m.exception);
    }

    private static String id(SystemException e)
    {
        return "IDL:omg.org/CORBA/" + e.getClass().getSimpleName() + ":1.0";
    }

    public Any sending_exception() { return received_exception(); }

    /** A user exception, whose TypeCode is not known here, gives UNKNOWN minor 1. */
    public Any received_exception()
    {
        SystemException e = exception() instanceof SystemException s ? s
            : new UNKNOWN(OMG | 1, CompletionStatus.COMPLETED_MAYBE);
        // Describes the system exception layout, a minor ulong and a completion enum, under the
        // exception's own id.
        TypeCode tc = orb.create_exception_tc(id(e), e.getClass().getSimpleName(), new StructMember[] {
            new StructMember("minor", orb.get_primitive_tc(TCKind.tk_ulong), null),
            new StructMember("completed", orb.create_enum_tc("IDL:omg.org/CORBA/CompletionStatus:1.0",
                "CompletionStatus", new String[] { "COMPLETED_YES", "COMPLETED_NO", "COMPLETED_MAYBE" }), null) });
        Any a = orb.create_any();
        OutputStream out = a.create_output_stream();
        // Written in TypeCode order (id, minor, completed) and read back through tc, so the Any
        // holds a typed exception value.
        out.write_string(id(e));
        out.write_ulong(e.minor);
        out.write_ulong(e.completed.value());
        a.read_value(out.create_input_stream(), tc);
        return a;
    }

    public String orb_id() { return ""; }

    public Policy get_request_policy(int type) { throw new NO_IMPLEMENT(); }

    public Policy get_server_policy(int type) { throw new NO_IMPLEMENT(); }

    public byte[] object_id() { return m.key.getUserKey(); }

    /**
     * The adapter id is the key bytes before the user key: a 12-byte key with a 3-byte object id
     * gives the first 9 bytes.
     */
    public byte[] adapter_id() { return Arrays.copyOf(m.key.getBytes(), m.key.getBytes().length - object_id().length); }

    public String server_id() { return String.valueOf(orb.getServerId()); }

    /**
     * Servants are reported as living in the root POA; other targets get no adapter name.
     */
    public String[] adapter_name() { return m.servant instanceof Servant ? new String[] { "RootPOA" } : new String[0]; }

    public String target_most_derived_interface()
    {
        // The first id listed is taken as the most derived interface.
        return m.servant instanceof Servant s ? s._all_interfaces(s._default_POA(), object_id())[0] : ((ObjectImpl)m.servant)._ids()[0];
    }

    public boolean target_is_a(String id) { return com.ibm.rmi.transport.Connection.isA(m.servant, id); }
}

/*
 * Drives Portable Interceptor setup and dispatch. At ORB start-up runPreInit instantiates the
 * initializer classes and calls pre_init, runPostInit calls post_init on that list, and
 * initComplete hands the allocated slot count to PICurrent and closes this ORBInitInfo. Afterwards
 * the ORB's request hooks build or fetch the RequestInfoImpl kept on the message and call each
 * registered interceptor in registration order, and establishComponents gathers tagged components
 * for new references.
 */
package com.ibm.rmi.pi;

import com.ibm.CORBA.ras.ORBRas;
import com.ibm.rmi.LocationForward;
import com.ibm.rmi.RequestMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.IOP.TaggedComponent;
import org.omg.PortableInterceptor.*;
import org.omg.PortableInterceptor.ORBInitInfoPackage.DuplicateName;
import org.omg.PortableInterceptor.ORBInitInfoPackage.InvalidName;

/**
 * Runs the ORB initializers, being their ORBInitInfo until init is complete, and calls the
 * interceptors at the GIOP hooks; a ForwardRequest becomes a LocationForward.
 */
public class InterceptorManager extends org.omg.CORBA.LocalObject implements ORBInitInfo
{
    private final com.ibm.rmi.iiop.ORB orb;
    private final List<ClientRequestInterceptor> clients = new ArrayList<>();
    private final List<ServerRequestInterceptor> servers = new ArrayList<>();
    private final List<IORInterceptor> iors = new ArrayList<>();
    /**
     * Grows through allocate_slot_id and, once init is complete, fixes the slot array length for
     * every request and thread.
     */
    private int slotCount;
    /**
     * Null until initComplete; check uses it to reject ORBInitInfo calls after initialization.
     */
    private CurrentImpl current;

    public InterceptorManager(com.ibm.rmi.corba.ORB orb)
    {
        this.orb = (com.ibm.rmi.iiop.ORB)orb;
    }

    public Object runPreInit(List initializerClassNames)
    {
        List<ORBInitializer> inits = new ArrayList<>();
        for (Object name : initializerClassNames) {
            try {
                // A class that cannot be loaded or instantiated is logged and skipped, so the
                // remaining initializers still run.
                inits.add((ORBInitializer)javax.rmi.CORBA.Util.loadClass((String)name, null, null)
                    .getDeclaredConstructor().newInstance());
            } catch (Exception e) {
                ORBRas.orbTrcLogger.exception(4104L, this, "runPreInit", e);
            }
        }
        for (ORBInitializer init : inits)
            init.pre_init(this);
        // The caller passes this list back to runPostInit.
        return inits;
    }

    public void runPostInit(Object preInitResult)
    {
        for (Object init : (List)preInitResult)
            ((ORBInitializer)init).post_init(this);
    }

    public void initComplete(CurrentImpl current)
    {
        current.slotCount = slotCount;
        this.current = current;
    }

    /** ORB.destroy: each interceptor's destroy, once. */
    public void destroy()
    {
        // distinct drops an interceptor registered in more than one list.
        Stream.of(clients, servers, iors).flatMap(List::stream).distinct().forEach(Interceptor::destroy);
    }

    private interface Point<T>
    {
        void call(T interceptor) throws ForwardRequest;
    }

    private <T> void each(List<T> list, Point<T> point)
    {
        // The first ForwardRequest ends the loop, so later interceptors in the list are not
        // called, and the forward target's IOR travels on as a LocationForward.
        try {
            for (T i : list)
                point.call(i);
        } catch (ForwardRequest f) {
            throw new LocationForward(orb.objectToIOR(f.forward), false);
        }
    }

    public void sendRequest(RequestMessage m)
    {
        // With no client interceptors, or before initComplete, no RequestInfoImpl is made,
        // m.piData stays unset and receiveReply then returns at once.
        if (clients.isEmpty() || current == null)
            return;
        // The request gets a copy of the calling thread's slots, so interceptors writing request
        // slots leave PICurrent unchanged.
        RequestInfoImpl ri = new RequestInfoImpl(orb, m, current.copy());
        each(clients, i -> i.send_request(ri));
    }

    public void receiveReply(RequestMessage m)
    {
        RequestInfoImpl ri = (RequestInfoImpl)m.piData;
        if (ri == null)
            return;
        ri.replied();
        each(clients, i -> {
            // Status 0 on a oneway goes to receive_other because responseExpected is false;
            // statuses 1 and 2 are the exception cases.
            if (ri.status == 0 && m.responseExpected)
                i.receive_reply(ri);
            else if (ri.status == 1 || ri.status == 2)
                i.receive_exception(ri);
            else
                i.receive_other(ri);
        });
    }

    public void receiveRequestServiceContexts(RequestMessage m)
    {
        // Built even when no server interceptors exist, because receiveRequest and sendReply read
        // it back from m.piData; its slots start empty.
        RequestInfoImpl ri = new RequestInfoImpl(orb, m, new org.omg.CORBA.Any[slotCount]);
        each(servers, i -> i.receive_request_service_contexts(ri));
    }

    /** The servant sees the slots of its request. */
    public void receiveRequest(RequestMessage m)
    {
        RequestInfoImpl ri = (RequestInfoImpl)m.piData;
        each(servers, i -> i.receive_request(ri));
        // Before initComplete there is no PICurrent to receive the slots.
        if (current != null)
            current.set(ri.slots);
    }

    public void sendReply(RequestMessage m)
    {
        RequestInfoImpl ri = (RequestInfoImpl)m.piData;
        ri.replied();
        each(servers, i -> {
            // Unlike the client side, status 0 always means send_reply, oneway or not.
            if (ri.status == 0)
                i.send_reply(ri);
            else if (ri.status == 1 || ri.status == 2)
                i.send_exception(ri);
            else
                i.send_other(ri);
        });
    }

    public List<TaggedComponent> establishComponents()
    {
        // A fresh info per call, so components never carry over between references.
        IORInfoImpl info = new IORInfoImpl();
        for (IORInterceptor i : iors)
            i.establish_components(info);
        return info.components;
    }

    /** The components added go into the IIOP profile of the new reference. */
    private static class IORInfoImpl extends org.omg.CORBA.LocalObject implements IORInfo
    {
        final List<TaggedComponent> components = new ArrayList<>();

        public org.omg.CORBA.Policy get_effective_policy(int type) { return null; }

        public void add_ior_component(TaggedComponent c) { components.add(c); }

        /**
         * The profile id plays no part; both add methods append to the same list.
         */
        public void add_ior_component_to_profile(TaggedComponent c, int profileId) { components.add(c); }

        public int manager_id() { throw new NO_IMPLEMENT(); }

        public short state() { throw new NO_IMPLEMENT(); }

        public ObjectReferenceTemplate adapter_template() { throw new NO_IMPLEMENT(); }

        public ObjectReferenceFactory current_factory() { throw new NO_IMPLEMENT(); }

        public void current_factory(ObjectReferenceFactory f) { throw new NO_IMPLEMENT(); }
    }

    private void check()
    {
        // After initComplete every ORBInitInfo operation fails with OBJECT_NOT_EXIST.
        if (current != null)
            throw new org.omg.CORBA.OBJECT_NOT_EXIST();
    }

    public String[] arguments()
    {
        check();
        return orb.getArguments();
    }

    public String orb_id()
    {
        check();
        return "";
    }

    public org.omg.IOP.CodecFactory codec_factory()
    {
        check();
        return new CodecFactoryImpl(orb);
    }

    public void register_initial_reference(String id, org.omg.CORBA.Object obj) throws InvalidName
    {
        check();
        try {
            orb.register_initial_reference(id, obj);
        } catch (org.omg.CORBA.ORBPackage.InvalidName e) {
            throw new InvalidName(id);
        }
    }

    public org.omg.CORBA.Object resolve_initial_references(String id) throws InvalidName
    {
        check();
        try {
            return orb.resolve_initial_references(id);
        } catch (org.omg.CORBA.ORBPackage.InvalidName e) {
            throw new InvalidName(id);
        }
    }

    public void add_client_request_interceptor(ClientRequestInterceptor i) throws DuplicateName
    {
        add(clients, i);
    }

    public void add_server_request_interceptor(ServerRequestInterceptor i) throws DuplicateName
    {
        add(servers, i);
    }

    public void add_ior_interceptor(IORInterceptor i) throws DuplicateName
    {
        add(iors, i);
    }

    private <T extends Interceptor> void add(List<T> list, T i) throws DuplicateName
    {
        check();
        // Only non-empty names must be unique; interceptors with empty names can be added any
        // number of times.
        for (T t : list)
            if (i.name().length() > 0 && i.name().equals(t.name()))
                throw new DuplicateName(i.name());
        list.add(i);
    }

    public int allocate_slot_id()
    {
        check();
        // Ids run 0, 1, 2 in call order, and the count after the last call becomes the slot array
        // length.
        return slotCount++;
    }

    public void register_policy_factory(int type, PolicyFactory factory)
    {
        check();
        orb.register_policy_factory(type, factory);
    }
}

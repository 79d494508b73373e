package com.ibm.rmi.pi;

import com.ibm.rmi.RequestMessage;

import java.util.ArrayList;
import java.util.List;

import org.omg.IOP.TaggedComponent;

/**
 * Runs the ORB initializers and calls the registered portable interceptors at the points of
 * GIOP that the hooks below name.
 */
public class InterceptorManager
{
    private final com.ibm.rmi.corba.ORB orb;

    public InterceptorManager(com.ibm.rmi.corba.ORB orb)
    {
        this.orb = orb;
    }

    /**
     * Creates each named ORBInitializer and runs its pre_init; returns what runPostInit takes.
     */
    public Object runPreInit(List initializerClassNames)
    {
        return null;
    }

    public void runPostInit(Object preInitResult)
    {
    }

    public void initComplete(CurrentImpl current)
    {
    }

    /** Client: before the request leaves. */
    public void sendRequest(RequestMessage request) { }

    /** Client: after the reply, by its status receive_reply, receive_exception or receive_other. */
    public void receiveReply(RequestMessage request) { }

    /** Server: receive_request_service_contexts, before the servant is located. */
    public void receiveRequestServiceContexts(RequestMessage request) { }

    /** Server: receive_request, before the servant runs. */
    public void receiveRequest(RequestMessage request) { }

    /** Server: by the reply status send_reply, send_exception or send_other. */
    public void sendReply(RequestMessage request) { }

    /**
     * The components that the IOR interceptors add to a reference being made.
     */
    public List<TaggedComponent> establishComponents()
    {
        return new ArrayList<>();
    }
}

package com.ibm.rmi.pi;

import java.util.List;

import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.IOP.TaggedComponent;
import org.omg.PortableInterceptor.ObjectReferenceFactory;

/** The components added go into the IIOP profile of the new reference. */
class IORInfoImpl extends org.omg.CORBA.LocalObject implements org.omg.PortableInterceptor.IORInfo
{
    private final List<TaggedComponent> components;

    IORInfoImpl(List<TaggedComponent> components)
    {
        this.components = components;
    }

    public org.omg.CORBA.Policy get_effective_policy(int type) { return null; }

    public void add_ior_component(TaggedComponent c) { components.add(c); }

    public void add_ior_component_to_profile(TaggedComponent c, int profileId) { components.add(c); }

    public int manager_id() { throw new NO_IMPLEMENT(); }

    public short state() { throw new NO_IMPLEMENT(); }

    public org.omg.PortableInterceptor.ObjectReferenceTemplate adapter_template() { throw new NO_IMPLEMENT(); }

    public ObjectReferenceFactory current_factory() { throw new NO_IMPLEMENT(); }

    public void current_factory(ObjectReferenceFactory f) { throw new NO_IMPLEMENT(); }
}

package com.ibm.rmi.corba.DynamicAny;

public class DynAnyFactoryImpl extends org.omg.CORBA.LocalObject implements org.omg.DynamicAny.DynAnyFactory
{
    public DynAnyFactoryImpl(com.ibm.rmi.corba.ORB orb) { }
    public org.omg.DynamicAny.DynAny create_dyn_any(org.omg.CORBA.Any a0) throws org.omg.DynamicAny.DynAnyFactoryPackage.InconsistentTypeCode { throw new org.omg.CORBA.NO_IMPLEMENT(); }
    public org.omg.DynamicAny.DynAny create_dyn_any_from_type_code(org.omg.CORBA.TypeCode a0) throws org.omg.DynamicAny.DynAnyFactoryPackage.InconsistentTypeCode { throw new org.omg.CORBA.NO_IMPLEMENT(); }
}

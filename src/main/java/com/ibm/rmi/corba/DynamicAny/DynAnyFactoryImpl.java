/*
 * Builds DynAnyImpl objects for the ORB, either from an Any, taking its type and value, or from a
 * TypeCode alone, which gives the type's default value.
 */
package com.ibm.rmi.corba.DynamicAny;

import org.omg.CORBA.Any;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.TypeCode;
import org.omg.DynamicAny.DynAny;
import org.omg.DynamicAny.DynAnyFactory;
import org.omg.DynamicAny.DynAnyFactoryPackage.InconsistentTypeCode;

/** The ORB's "DynAnyFactory": makes the DynAnyImpl of a value or of a TypeCode. */
public class DynAnyFactoryImpl extends LocalObject implements DynAnyFactory
{
    private final com.ibm.rmi.corba.ORB orb;

    public DynAnyFactoryImpl(com.ibm.rmi.corba.ORB orb) {
        this.orb = orb;
    }

    public DynAny create_dyn_any(Any a) throws InconsistentTypeCode {
        return new DynAnyImpl(orb, a.type(), a);
    }

    public DynAny create_dyn_any_from_type_code(TypeCode tc) throws InconsistentTypeCode {
        // A kind with no DynAny here raises InconsistentTypeCode from the DynAnyImpl constructor.
        return new DynAnyImpl(orb, tc, null);
    }
}

package com.ibm.rmi.corba;

/**
 * Where a TypeCodeImpl with a repository id registers itself, and a recursive one finds it.
 */
public interface TypeCodeFactory
{
    void setTypeCode(String id, TypeCodeImpl tci);

    TypeCodeImpl getTypeCode(String id);
}

package com.ibm.CORBA.iiop;

/**
 * A parsed object URL: IOR:, corbaloc: or corbaname:.
 */
public interface ObjectURL
{
    boolean isIOR();
}

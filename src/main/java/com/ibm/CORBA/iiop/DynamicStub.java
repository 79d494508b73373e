package com.ibm.CORBA.iiop;

/**
 * Implemented by callers' proxy stubs: the ObjectImpl that stands behind them.
 */
public interface DynamicStub
{
    org.omg.CORBA.portable.ObjectImpl getStub();
}

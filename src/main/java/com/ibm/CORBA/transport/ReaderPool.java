package com.ibm.CORBA.transport;

/**
 * Runs the reader of each connection.
 */
public interface ReaderPool
{
    void startReader(Runnable reader);
}

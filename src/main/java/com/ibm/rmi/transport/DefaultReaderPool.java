package com.ibm.rmi.transport;

import com.ibm.CORBA.transport.ReaderPool;

/**
 * The default ReaderPool: each connection gets a reader thread of its own.
 */
public class DefaultReaderPool implements ReaderPool
{
    public void startReader(Runnable reader)
    {
        Thread t = new Thread(reader, "ORB reader");
        t.setDaemon(true);
        t.start();
    }
}

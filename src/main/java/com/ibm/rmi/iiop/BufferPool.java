package com.ibm.rmi.iiop;

/**
 * A pool of byte buffers of one size that streams may take and give back.
 */
public class BufferPool
{
    public BufferPool(String name, int bufferSize, int capacity)
    {
    }
}

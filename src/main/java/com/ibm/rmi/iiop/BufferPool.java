package com.ibm.rmi.iiop;

import java.util.ArrayDeque;

/**
 * A pool of byte buffers of one size that streams may take and give back. It keeps at most
 * capacity free buffers.
 */
public class BufferPool
{
    private final int size, capacity;
    private final ArrayDeque<byte[]> free = new ArrayDeque<>();

    public BufferPool(String name, int bufferSize, int capacity)
    {
        this.size = bufferSize;
        this.capacity = capacity;
    }

    public synchronized byte[] get()
    {
        byte[] b = free.poll();
        return b != null ? b : new byte[size];
    }

    public synchronized void put(byte[] b)
    {
        if (b.length == size && free.size() < capacity)
            free.push(b);
    }
}

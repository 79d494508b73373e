package com.ibm.rmi.corba;

import com.ibm.CORBA.iiop.UserKey;

public class UserKeyImpl implements UserKey
{
    private final byte[] bytes;

    public UserKeyImpl(byte[] bytes)
    {
        this.bytes = bytes;
    }

    public byte[] getBytes()
    {
        return bytes;
    }

    public boolean equals(Object o)
    {
        return o instanceof UserKey && java.util.Arrays.equals(bytes, ((UserKey)o).getBytes());
    }

    public int hashCode()
    {
        return java.util.Arrays.hashCode(bytes);
    }
}

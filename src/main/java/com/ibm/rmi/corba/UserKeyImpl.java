/*
 * Wraps a byte array as a UserKey and returns that same array, without copying it.
 */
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
}

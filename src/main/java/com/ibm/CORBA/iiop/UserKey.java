/*
 * Caller-supplied bytes that name an object inside an object key.
 */
package com.ibm.CORBA.iiop;

public interface UserKey
{
    byte[] getBytes();
}

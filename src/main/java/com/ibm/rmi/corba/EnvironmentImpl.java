/*
 * Holds one exception slot that a request fills on failure; clear empties it.
 */
package com.ibm.rmi.corba;

public class EnvironmentImpl extends org.omg.CORBA.Environment
{
    private Exception exception;

    public Exception exception() { return exception; }

    public void exception(Exception e) { exception = e; }

    public void clear() { exception = null; }
}

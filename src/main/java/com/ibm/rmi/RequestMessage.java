package com.ibm.rmi;

import com.ibm.CORBA.iiop.IOR;
import com.ibm.CORBA.iiop.ObjectKey;
import com.ibm.CORBA.iiop.ServiceContext;

import java.util.*;

/**
 * What the GIOP layer knows of one request, on either side. It fills these fields, and the
 * portable interceptors read them and add service contexts.
 */
public class RequestMessage
{
    public int requestId;
    public String operation;
    public boolean responseExpected = true;
    public byte giopMinor;
    /** Client: the IOR the request goes to. */
    public IOR target;
    /** Client: the reference the call was made on. */
    public org.omg.CORBA.Object targetObject;
    public ObjectKey key;
    public List<ServiceContext> requestContexts = new ArrayList<>();
    public List<ServiceContext> replyContexts = new ArrayList<>();
    /** The GIOP reply status, once it is known; -1 before. */
    public int replyStatus = -1;
    /** The system exception, or the ApplicationException / UserException, of the reply. */
    public Exception exception;
    public IOR forward;
    /** Server: the servant that serves the request. */
    public Object servant;
    public org.omg.CORBA.portable.InputStream replyStream;
    /** The portable interceptors' own state for this request. */
    public Object piData;
}

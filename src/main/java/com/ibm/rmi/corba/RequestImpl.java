/*
 * Builds and sends a dynamic invocation on a target. Arguments and a result holder are collected
 * as named values; send then writes the in-direction values through the target's _request and
 * _invoke, and reads the result and the out-direction values back from the reply. Failures are
 * stored in the environment instead of being thrown. The done flag, guarded by this object's
 * monitor, lets get_response block until a send finishes and lets poll_response check without
 * blocking.
 */
package com.ibm.rmi.corba;

import org.omg.CORBA.*;
import org.omg.CORBA.portable.*;

/**
 * A DII request, sent through the standard portable API of its target.
 */
public class RequestImpl extends Request
{
    private final ORB orb;
    private final org.omg.CORBA.Object target;
    private final String operation;
    private final NVList args;
    private final NamedValue result;
    private final ExceptionList exceptions;
    private final ContextList contexts;
    private final Environment env = new EnvironmentImpl();
    private Context ctx;
    /**
     * done becomes true only at the end of send; send_deferred resets it before starting the
     * background call.
     */
    private boolean done;

    public RequestImpl(ORB orb, org.omg.CORBA.Object target, String operation) {
        this(orb, target, null, operation, null, null, null, null);
    }

    public RequestImpl(ORB orb, org.omg.CORBA.Object target, Context ctx, String operation,
                       NVList args, NamedValue result, ExceptionList exceptions, ContextList contexts) {
        this.orb = orb;
        this.target = target;
        this.ctx = ctx;
        this.operation = operation;
        // A missing list or result is replaced by an empty one, so send can iterate and read the
        // result type without null checks.
        this.args = args != null ? args : new NVListImpl(orb, 0);
        this.result = result != null ? result : new NamedValueImpl(orb, "", orb.create_any(), 0);
        this.exceptions = exceptions != null ? exceptions : new ExceptionListImpl();
        this.contexts = contexts != null ? contexts : new ContextListImpl(orb);
    }

    public org.omg.CORBA.Object target() { return target; }
    public String operation() { return operation; }
    public NVList arguments() { return args; }
    public NamedValue result() { return result; }
    public Environment env() { return env; }
    public ExceptionList exceptions() { return exceptions; }
    public ContextList contexts() { return contexts; }
    public Context ctx() { return ctx; }
    public void ctx(Context c) { ctx = c; }
    public Any return_value() { return result.value(); }
    /**
     * The type set on the result Any decides whether send reads a return value; a void type skips
     * the read.
     */
    public void set_return_type(TypeCode tc) { result.value().type(tc); }

    public Any add_in_arg() { return add_named_in_arg(""); }
    public Any add_named_in_arg(String name) { return args.add_item(name, ARG_IN.value).value(); }
    public Any add_inout_arg() { return add_named_inout_arg(""); }
    /**
     * ARG_INOUT is 3, which is ARG_IN (1) and ARG_OUT (2) together, so send both writes an inout
     * value and reads it back.
     */
    public Any add_named_inout_arg(String name) { return args.add_item(name, ARG_INOUT.value).value(); }
    public Any add_out_arg() { return add_named_out_arg(""); }
    public Any add_named_out_arg(String name) { return args.add_item(name, ARG_OUT.value).value(); }

    public void invoke() { send(true); }

    public void send_oneway() { send(false); }

    /**
     * done is cleared under the monitor before the worker thread starts, so a get_response that
     * follows waits for this send rather than seeing an earlier completion.
     */
    public synchronized void send_deferred() {
        done = false;
        new Thread(new AsynchInvoke(orb, this, false)).start();
    }

    public synchronized boolean poll_response() { return done; }

    public synchronized void get_response() throws WrongTransaction {
        // Looping guards against spurious wakeups; interrupts are swallowed, so the wait goes on
        // until send sets done.
        while (!done) {
            try {
                wait();
            } catch (InterruptedException e) { }
        }
    }

    /**
     * Writes the in and inout values, then reads the result and the out and inout values back.
     * Exceptions go into env(); a RemarshalException sends the request again.
     */
    private void send(boolean responseExpected) {
        // Clears any exception from an earlier send, so env() reflects only this attempt.
        env.clear();
        ObjectImpl obj = (ObjectImpl)target;
        InputStream in = null;
        try {
            try {
                // Values are written after the request header in list order, which must match the
                // operation's parameter order.
                OutputStream out = obj._request(operation, responseExpected);
                for (int i = 0; i < args.count(); i++)
                    if ((args.item(i).flags() & ARG_IN.value) != 0)
                        args.item(i).value().write_value(out);
                in = obj._invoke(out);
                if (responseExpected) {
                    Any r = result.value();
                    // Kinds up to tk_void carry no value, so nothing is read for them; the return
                    // value is read before the out values because it comes first in the reply.
                    if (r.type().kind().value() > TCKind._tk_void)
                        r.read_value(in, r.type());
                    for (int i = 0; i < args.count(); i++)
                        if ((args.item(i).flags() & ARG_OUT.value) != 0)
                            args.item(i).value().read_value(in, args.item(i).value().type());
                }
            } catch (RemarshalException e) {
                // Retries the whole request on a fresh stream, rewriting the arguments; the nested
                // call records its own outcome.
                send(responseExpected);
            } catch (ApplicationException e) {
                // A user exception raised by the server becomes an environment entry instead of a
                // throw.
                env.exception(userException(e));
            } finally {
                // Releases the reply even on failure; in is still null when _invoke did not
                // return.
                obj._releaseReply(in);
            }
        } catch (SystemException | UserException e) {
            // Catches the system exceptions of marshalling and also Bounds, a UserException that
            // list lookups declare.
            env.exception(e);
        } finally {
            // done is set and waiters are woken on both success and failure, so get_response
            // returns once any send ends.
            synchronized (this) {
                done = true;
                notifyAll();
            }
        }
    }

    /**
     * An UnknownUserException holding the exception when its id is in the exception list, else UNKNOWN.
     */
    private Exception userException(ApplicationException e) throws UserException {
        // Compares the reply's repository id with the declared type codes in order; the first
        // match decodes the exception body into an Any using that type code.
        for (int i = 0; i < exceptions.count(); i++) {
            TypeCode tc = exceptions.item(i);
            if (tc.id().equals(e.getId())) {
                Any a = orb.create_any();
                a.read_value(e.getInputStream(), tc);
                return new UnknownUserException(a);
            }
        }
        // An id not declared on the request becomes UNKNOWN with completion status
        // COMPLETED_MAYBE.
        return new UNKNOWN("Unlisted user exception " + e.getId(), 1330446337, CompletionStatus.COMPLETED_MAYBE);
    }
}

/*
 * Turns a corbaloc URL into an object reference. The scheme is cut off, the key after the first
 * slash is %-decoded, and each comma-separated address is checked. A lone rir: goes to
 * resolve_initial_references, and the first iiop address becomes an IOR with an empty type id and
 * no components. decode, malformed and call are shared with subclasses.
 */
package com.ibm.rmi.corba;

import com.ibm.CORBA.iiop.ObjectURL;

import java.nio.charset.StandardCharsets;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.portable.*;

/**
 * A corbaloc: object URL: addresses ["/" key]. An address is "rir:" alone or ["iiop"] ":"
 * ["1." minor "@"] host [":" port]: version 1.0, port 2809 and key "NameService" by default.
 */
public class Corbaloc implements ObjectURL
{
    protected final String url;

    public Corbaloc(String url)
    {
        this.url = url;
    }

    public boolean isIOR()
    {
        return false;
    }

    public org.omg.CORBA.Object resolve(ORB orb)
    {
        return resolve(orb, url.substring(url.indexOf(':') + 1));
    }

    /** Of several addresses, the first is taken. */
    protected org.omg.CORBA.Object resolve(ORB orb, String loc)
    {
        int slash = loc.indexOf('/');
        String key = slash < 0 ? "NameService" : decode(loc.substring(slash + 1));
        // The -1 limit keeps empty addresses, which then fail the leading-colon check as
        // malformed.
        String[] addrs = (slash < 0 ? loc : loc.substring(0, slash)).split(",", -1);
        if (addrs.length == 1 && addrs[0].equalsIgnoreCase("rir:")) {
            try {
                return orb.resolve_initial_references(key);
            } catch (org.omg.CORBA.ORBPackage.InvalidName e) {
                throw malformed(loc);
            }
        }
        org.omg.CORBA.Object first = null;
        for (String addr : addrs) {
            // Cutting four characters keeps the colon, so both "iiop:" and an empty protocol leave
            // text that starts with ':'.
            String a = addr.regionMatches(true, 0, "iiop:", 0, 5) ? addr.substring(4) : addr;
            try {
                // Example: ":1.2@host:2810" gives at 4, a host running from 5 to the colon at 9,
                // minor 2 and port 2810; ":host" gives minor 0 and the default port.
                int at = a.indexOf('@'), h = at < 0 ? 1 : at + 1, colon = a.indexOf(':', h);
                String host = a.substring(h, colon < 0 ? a.length() : colon);
                // Only version 1.x is accepted before '@'; an empty host, or text that does not
                // start with a colon after the protocol, is malformed.
                if (!a.startsWith(":") || host.length() == 0 || at >= 0 && !a.startsWith(":1."))
                    throw malformed(addr);
                byte minor = at < 0 ? 0 : Byte.parseByte(a.substring(3, at));
                int port = colon < 0 ? ORB.defaultInitialServicesPort : Integer.parseInt(a.substring(colon + 1));
                // Every address is validated, but only the first one builds a reference; the key
                // bytes are the decoded characters, one byte per character.
                if (first == null)
                    first = orb.IORToObject(new com.ibm.rmi.IOR("", new com.ibm.rmi.Profile((byte)1, minor, host, port,
                        key.getBytes(StandardCharsets.ISO_8859_1), new org.omg.IOP.TaggedComponent[0])));
            } catch (NumberFormatException | IndexOutOfBoundsException e) {
                throw malformed(addr);
            }
        }
        return first;
    }

    static BAD_PARAM malformed(String text)
    {
        return new BAD_PARAM("Bad object URL: " + text, 1330446343, CompletionStatus.COMPLETED_NO);
    }

    /** Decodes %-escapes. */
    static String decode(String s)
    {
        try {
            // '+' is escaped first so that URLDecoder keeps it instead of turning it into a space.
            // ISO-8859-1 maps each %XX to one char, and getBytes turns that char back into the
            // same byte.
            return java.net.URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.ISO_8859_1);
        } catch (IllegalArgumentException e) {
            throw malformed(s);
        }
    }

    /** The reply to op(arg); a user exception becomes BAD_PARAM. */
    static InputStream call(org.omg.CORBA.Object obj, String op, String arg)
    {
        try {
            OutputStream out = ((ObjectImpl)obj)._request(op, true);
            if (arg != null)
                out.write_string(arg);
            return ((ObjectImpl)obj)._invoke(out);
        } catch (RemarshalException e) {
            // A remarshal retries the whole request by recursion.
            return call(obj, op, arg);
        } catch (ApplicationException e) {
            // The server ran the operation, so the completion status is COMPLETED_YES.
            throw new BAD_PARAM(op + ": " + e.getId(), 1330446343, CompletionStatus.COMPLETED_YES);
        }
    }
}

package com.ibm.rmi.corba;

import com.ibm.CORBA.iiop.ClientSubcontract;
import com.ibm.CORBA.iiop.ObjectURL;

import java.io.ByteArrayOutputStream;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.IOP.TaggedComponent;

/**
 * A corbaloc: object URL: "corbaloc:" addresses ["/" key]. An address is "rir:" or
 * ["iiop"] ":" [major "." minor "@"] host [":" port]; the version defaults to 1.0, the port to
 * 2809, the key to "NameService". The key may hold %-escapes.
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

    /**
     * Resolves the part after "corbaloc:" (or "corbaname:" up to '#'). Of several addresses the
     * first that answers is taken, else the first.
     */
    protected org.omg.CORBA.Object resolve(ORB orb, String loc)
    {
        int slash = loc.indexOf('/');
        String key = slash < 0 ? "NameService" : decode(loc.substring(slash + 1));
        String[] addrs = (slash < 0 ? loc : loc.substring(0, slash)).split(",", -1);
        if (addrs.length == 1 && addrs[0].equalsIgnoreCase("rir:")) {
            try {
                return orb.resolve_initial_references(key);
            } catch (org.omg.CORBA.ORBPackage.InvalidName e) {
                throw malformed("rir:/" + key);
            }
        }
        org.omg.CORBA.Object first = null;
        for (String addr : addrs) {
            String a = addr.startsWith(":") ? addr.substring(1)
                       : addr.regionMatches(true, 0, "iiop:", 0, 5) ? addr.substring(5) : null;
            if (a == null)
                throw malformed(addr);
            byte major = 1, minor = 0;
            int port = 2809;
            try {
                int at = a.indexOf('@');
                if (at >= 0) {
                    int dot = a.indexOf('.');
                    major = Byte.parseByte(a.substring(0, dot));
                    minor = Byte.parseByte(a.substring(dot + 1, at));
                    a = a.substring(at + 1);
                }
                int colon = a.indexOf(':');
                if (colon >= 0) {
                    port = Integer.parseInt(a.substring(colon + 1));
                    a = a.substring(0, colon);
                }
            } catch (RuntimeException e) {
                throw malformed(addr);
            }
            if (a.length() == 0)
                throw malformed(addr);
            org.omg.CORBA.Object obj = makeObject(orb, major, minor, a, port, key.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
            if (addrs.length == 1)
                return obj;
            if (first == null)
                first = obj;
            try {
                ((ObjectImpl)obj)._non_existent();
                return obj;
            } catch (SystemException e) {
                // try the next address
            }
        }
        return first;
    }

    static BAD_PARAM malformed(String text)
    {
        return new BAD_PARAM("Malformed object URL: " + text, 1330446343, CompletionStatus.COMPLETED_NO);
    }

    /** Decodes the %-escapes of an object URL's key or name. */
    static String decode(String s)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%') {
                try {
                    out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                } catch (RuntimeException e) {
                    throw malformed(s);
                }
                i += 2;
            } else {
                out.write(c);
            }
        }
        return new String(out.toByteArray(), java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    /** A reference to the object under key at host:port, with an IIOP profile of that version. */
    static org.omg.CORBA.Object makeObject(ORB orb, byte major, byte minor, String host, int port, byte[] key)
    {
        return ClientSubcontract.makeObject((com.ibm.rmi.iiop.ORB)orb, new com.ibm.rmi.IOR("",
            new com.ibm.rmi.Profile(major, minor, host, port, key, new TaggedComponent[0])));
    }

    /**
     * Calls op on obj with an optional string argument and returns the reply, to be read and then
     * given to _releaseReply. A forwarded request is sent again; a user exception becomes
     * BAD_PARAM.
     */
    static InputStream call(org.omg.CORBA.Object obj, String op, String arg)
    {
        ObjectImpl target = (ObjectImpl)obj;
        while (true) {
            try {
                OutputStream out = target._request(op, true);
                if (arg != null)
                    out.write_string(arg);
                return target._invoke(out);
            } catch (RemarshalException e) {
                // forwarded: send again
            } catch (ApplicationException e) {
                throw new BAD_PARAM(op + ": " + e.getId(), 1330446343, CompletionStatus.COMPLETED_YES);
            }
        }
    }
}

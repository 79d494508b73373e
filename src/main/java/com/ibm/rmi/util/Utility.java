/*
 * Holds helpers for trace output, for detaching a tie's target, and for finding a value factory
 * from a repository id. dprint writes only while trace logging is on, and the other two methods
 * report their failures through it.
 */
package com.ibm.rmi.util;

import com.ibm.CORBA.ras.ORBRas;

import javax.rmi.CORBA.Tie;

import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.portable.ValueFactory;

public class Utility
{
    public static void dprint(Object obj, String msg)
    {
        if (ORBRas.isTrcLogging)
            ORBRas.orbTrcLogger.trace(8208L, obj, "dprint", msg);
    }

    /**
     * Drops the tie's link to its target, so that both can be collected.
     */
    public static void purgeStubForTie(org.omg.CORBA.Object obj)
    {
        if (obj instanceof Tie) {
            try {
                // A failure to unexport is only traced; the caller carries on.
                javax.rmi.CORBA.Util.unexportObject(((Tie)obj).getTarget());
            } catch (Exception e) {
                dprint(obj, "purgeStubForTie: " + e);
            }
        }
    }

    /**
     * The value factory of an IDL repository id: IDL:a/b/C:1.0 gives a.b.CDefaultFactory,
     * loaded through Util.loadClass. No such class raises MARSHAL.
     */
    public static ValueFactory getFactory(Class clazz, String codebase, org.omg.CORBA.ORB orb, String repositoryID)
    {
        String name = null;
        try {
            if (repositoryID != null && repositoryID.startsWith("IDL:")) {
                // Drops the "IDL:" prefix and the version after the last colon, then turns slashes
                // into dots; for example, IDL:Test/S:1.0 gives Test.SDefaultFactory.
                String body = repositoryID.substring(4);
                int colon = body.lastIndexOf(':');
                if (colon >= 0)
                    body = body.substring(0, colon);
                name = body.replace('/', '.') + "DefaultFactory";
                // With no class given, a null loader is passed to loadClass.
                ClassLoader loader = clazz == null ? null : clazz.getClassLoader();
                Class c = javax.rmi.CORBA.Util.loadClass(name, codebase, loader);
                // The factory class needs a no-argument constructor.
                return (ValueFactory)c.getDeclaredConstructor().newInstance();
            }
        } catch (Exception e) {
            // A failure to load, construct or cast is traced and falls through to MARSHAL. A name
            // left null means the id did not start with "IDL:".
            dprint(Utility.class.getName(), "getFactory: " + e);
        }
        throw new MARSHAL("No value factory for " + repositoryID + (name == null ? "" : " (" + name + ")"),
                          1229124113, CompletionStatus.COMPLETED_MAYBE);
    }
}

/*
 * Answers CodeBase queries about RMI repository ids by loading the named Java class and describing
 * it: its codebase, its chain of serializable superclasses, and a FullValueDescription built from
 * the fields ObjectStreamClass reports. Every query starts in load, so a malformed id or a class
 * that cannot be loaded surfaces as BAD_PARAM. The plural forms map the single ones over their
 * input arrays in order. setORB must have been called before meta, which needs the ORB to build
 * TypeCodes.
 */
package com.ibm.rmi.io;

import java.io.ObjectStreamClass;
import java.io.ObjectStreamField;
import java.util.*;

import javax.rmi.CORBA.Util;
import javax.rmi.CORBA.ValueHandler;

import org.omg.CORBA.*;
import org.omg.CORBA.ValueDefPackage.FullValueDescription;

/**
 * The SendingContext CodeBase of this ORB: describes the Java classes of RMI repository ids
 * through the javax.rmi.CORBA value handler.
 */
public class FVDCodeBaseImpl implements org.omg.SendingContext.CodeBaseOperations
{
    private final ValueHandler handler = Util.createValueHandler();
    private ORB orb;

    /** The answers do not depend on the partner's version. */
    public void setPartnerVersion(short major, short minor) { }

    public void setPartnerExtended(short extended) { }

    public void setORB(ORB orb) {
        this.orb = orb;
    }

    /** The class of "RMI:name:hash[:suid]" ('$' escaped as \U0024); else BAD_PARAM. */
    private Class load(String id) {
        try {
            // The first four characters are skipped and the name runs to the next colon:
            // "RMI:a.B:1234" gives "a.B". An id without that colon makes indexOf return -1, so
            // substring throws and the catch turns it into BAD_PARAM.
            return Util.loadClass(id.substring(4, id.indexOf(':', 4)).replace("\\U0024", "$"), null, null);
        } catch (Exception e) {
            throw new BAD_PARAM("No class for " + id, 1229127174, CompletionStatus.COMPLETED_NO);
        }
    }

    public Repository get_ir() {
        throw new NO_IMPLEMENT("get_ir", 0, CompletionStatus.COMPLETED_NO);
    }

    public String implementation(String id) {
        // A class with no codebase yields "" rather than null.
        return Objects.toString(Util.getCodebase(load(id)), "");
    }

    public String implementationx(String id) {
        return implementation(id);
    }

    public String[] implementations(String[] ids) {
        return Arrays.stream(ids).map(this::implementation).toArray(String[]::new);
    }

    /** The serializable superclasses, nearest first. */
    public String[] bases(String id) {
        // Starts from the superclass, so the class itself is never included, and stops at the
        // first ancestor that is null or not Serializable; for C extends B extends A with only B
        // and C serializable, the result is just B's id.
        return java.util.stream.Stream.<Class>iterate(load(id).getSuperclass(), c -> c != null && java.io.Serializable.class.isAssignableFrom(c),
                                                      Class::getSuperclass).map(handler::getRMIRepositoryID).toArray(String[]::new);
    }

    /** The class as a value type: its serializable fields and its base. */
    public FullValueDescription meta(String id) {
        Class c = load(id);
        ObjectStreamField[] fields = ObjectStreamClass.lookup(c).getFields();
        ValueMember[] members = new ValueMember[fields.length];
        for (int i = 0; i < fields.length; i++) {
            // The position of the field's type code in this string selects an entry of the int
            // table below, e.g. 'I' sits at index 4 and picks 3; -1 marks an object field.
            int k = "ZCBSIJFD".indexOf(fields[i].getTypeCode());
            String tid = k >= 0 ? "" : handler.getRMIRepositoryID(fields[i].getType());
            // Object fields get a member-less value TypeCode carrying only their repository id and
            // simple name, while primitive fields keep an empty tid.
            TypeCode tc = k >= 0 ? orb.get_primitive_tc(TCKind.from_int(new int[] { 8, 26, 10, 2, 3, 23, 6, 7 }[k]))
                : orb.create_value_tc(tid, fields[i].getType().getSimpleName(), VM_NONE.value, null, new ValueMember[0]);
            members[i] = new ValueMember(fields[i].getName(), tid, id, "1.0", tc, null, PRIVATE_MEMBER.value);
        }
        boolean custom = handler.isCustomMarshaled(c);
        String[] bases = bases(id);
        TypeCode type = orb.create_value_tc(id, c.getSimpleName(), custom ? VM_CUSTOM.value : VM_NONE.value, null, members);
        return new FullValueDescription(c.getSimpleName(), id, false, custom, "", "1.0", new OperationDescription[0],
                                        new AttributeDescription[0], members, new Initializer[0], new String[0], new String[0],
                                        false, bases.length > 0 ? bases[0] : "", type);
    }

    public FullValueDescription[] metas(String[] ids) {
        return Arrays.stream(ids).map(this::meta).toArray(FullValueDescription[]::new);
    }
}

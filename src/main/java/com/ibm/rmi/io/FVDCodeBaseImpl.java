package com.ibm.rmi.io;

import java.io.ObjectStreamClass;
import java.io.ObjectStreamField;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.rmi.CORBA.Util;
import javax.rmi.CORBA.ValueHandler;

import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.ValueMember;
import org.omg.CORBA.ValueDefPackage.FullValueDescription;

/**
 * The SendingContext CodeBase of this ORB: describes the Java classes of RMI repository ids
 * through the javax.rmi.CORBA value handler.
 */
public class FVDCodeBaseImpl implements org.omg.SendingContext.CodeBaseOperations
{
    private final ValueHandler handler = Util.createValueHandler();
    private org.omg.CORBA.ORB orb;
    private short major, minor, extended;

    public FVDCodeBaseImpl() { }

    public void setPartnerVersion(short major, short minor)
    {
        this.major = major;
        this.minor = minor;
    }

    public void setPartnerExtended(short extended)
    {
        this.extended = extended;
    }

    /** The ORB whose TypeCodes meta gives. */
    public void setORB(org.omg.CORBA.ORB orb)
    {
        this.orb = orb;
    }

    /** The class of an "RMI:name:hash[:suid]" repository id; BAD_PARAM when it is not there. */
    private Class load(String id)
    {
        try {
            return Util.loadClass(id.substring(4, id.indexOf(':', 4)), null, null);
        } catch (Exception e) {
            throw new org.omg.CORBA.BAD_PARAM("No class for " + id, 1229127174, CompletionStatus.COMPLETED_NO);
        }
    }

    public org.omg.CORBA.Repository get_ir()
    {
        throw new org.omg.CORBA.NO_IMPLEMENT("get_ir", 0, CompletionStatus.COMPLETED_NO);
    }

    /** The codebase URL of the class, "" when it has none. */
    public String implementation(String id)
    {
        String url = Util.getCodebase(load(id));
        return url == null ? "" : url;
    }

    public String implementationx(String id)
    {
        return implementation(id);
    }

    public String[] implementations(String[] ids)
    {
        String[] urls = new String[ids.length];
        for (int i = 0; i < ids.length; i++)
            urls[i] = implementation(ids[i]);
        return urls;
    }

    /** The repository ids of the serializable superclasses, nearest first. */
    public String[] bases(String id)
    {
        List<String> bases = new ArrayList<>();
        for (Class c = load(id).getSuperclass(); c != null && Serializable.class.isAssignableFrom(c); c = c.getSuperclass())
            bases.add(handler.getRMIRepositoryID(c));
        return bases.toArray(new String[0]);
    }

    /** The class as a value type: its serializable fields and its base. */
    public FullValueDescription meta(String id)
    {
        Class c = load(id);
        ObjectStreamClass osc = ObjectStreamClass.lookup(c);
        ObjectStreamField[] fields = osc == null ? new ObjectStreamField[0] : osc.getFields();
        ValueMember[] members = new ValueMember[fields.length];
        for (int i = 0; i < fields.length; i++) {
            Class t = fields[i].getType();
            members[i] = new ValueMember(fields[i].getName(), t.isPrimitive() ? "" : handler.getRMIRepositoryID(t), id, "1.0",
                                         typeCode(t), null, org.omg.CORBA.PRIVATE_MEMBER.value);
        }
        boolean custom = handler.isCustomMarshaled(c);
        String[] bases = bases(id);
        TypeCode type = orb.create_value_tc(id, c.getSimpleName(),
                                            custom ? org.omg.CORBA.VM_CUSTOM.value : org.omg.CORBA.VM_NONE.value, null, members);
        return new FullValueDescription(c.getSimpleName(), id, false, custom, "", "1.0",
                                        new org.omg.CORBA.OperationDescription[0], new org.omg.CORBA.AttributeDescription[0],
                                        members, new org.omg.CORBA.Initializer[0], new String[0], new String[0], false,
                                        bases.length > 0 ? bases[0] : "", type);
    }

    private TypeCode typeCode(Class t)
    {
        TCKind kind = t == boolean.class ? TCKind.tk_boolean : t == char.class ? TCKind.tk_wchar
            : t == byte.class ? TCKind.tk_octet : t == short.class ? TCKind.tk_short : t == int.class ? TCKind.tk_long
            : t == long.class ? TCKind.tk_longlong : t == float.class ? TCKind.tk_float : t == double.class ? TCKind.tk_double : null;
        return kind != null ? orb.get_primitive_tc(kind)
            : orb.create_value_tc(handler.getRMIRepositoryID(t), t.getSimpleName(), org.omg.CORBA.VM_NONE.value, null, new ValueMember[0]);
    }

    public FullValueDescription[] metas(String[] ids)
    {
        FullValueDescription[] metas = new FullValueDescription[ids.length];
        for (int i = 0; i < ids.length; i++)
            metas[i] = meta(ids[i]);
        return metas;
    }
}

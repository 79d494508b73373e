package com.ibm.CORBA.iiop;

/**
 * A container plugin may veto value factory changes by raising NO_PERMISSION.
 */
public interface J2EEContainerPlugin extends Plugin
{
    void checkRegister_value_factory(String repositoryID);

    void checkUnregister_value_factory(String repositoryID);
}

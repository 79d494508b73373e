package com.ibm.rmi.corba;

/**
 * A corbaname: object URL: the naming context at the corbaloc part, then the name after '#'.
 */
public class Corbaname extends Corbaloc
{
    public Corbaname(String url)
    {
        super(url);
    }
}

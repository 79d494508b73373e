/*
 * A Plugin kind that adds nothing beyond init.
 */
package com.ibm.CORBA.iiop;

public interface WLMPlugin extends Plugin
{
}

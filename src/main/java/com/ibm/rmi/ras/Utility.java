package com.ibm.rmi.ras;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Message texts from the ORBMessages bundle; a key it lacks is returned as it is.
 */
public class Utility
{
    private static ResourceBundle messages;

    public static synchronized String getMessage(String key)
    {
        try {
            if (messages == null)
                messages = ResourceBundle.getBundle("com.ibm.rmi.ras.ORBMessages");
            return messages.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }
}

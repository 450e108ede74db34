/*
 * Looks up a key in the "messages" resource bundle, which is loaded when the class is initialized,
 * and fills {0}-style placeholders with MessageFormat. Any failure, including a missing key or a
 * bad pattern, returns the key itself.
 */
package com.garmerel.agent.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class MessageBundle {

    private static ResourceBundle bundle;

    public static String getMessage(String key, String... arguments) {
        try {
            String msg = bundle.getString(key);
            return MessageFormat.format(msg, arguments);
        } catch (Throwable e) {
            return key;
        }
    }
    
    static {
        bundle = ResourceBundle.getBundle("messages");
    }

}

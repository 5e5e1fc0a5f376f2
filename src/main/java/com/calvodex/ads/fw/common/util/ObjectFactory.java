/*
 * Creates an instance of the class named in the ObjectFactory resource bundle under the given key,
 * using its no-argument constructor.
 */
package com.calvodex.ads.fw.common.util;

import java.util.ResourceBundle;

public class ObjectFactory {
    public static ObjectFactory getInstance() {
        return new ObjectFactory();
    }

    public Object getImpl(String key) throws Exception {
        return Class.forName(ResourceBundle.getBundle("ObjectFactory").getString(key)).getDeclaredConstructor().newInstance();
    }
}

package com.platform.compat.os;

// Stands in for the device maker's SDK class of the same name: reads a system property through
// the hidden android.os.SystemProperties, or the Java system properties when that is not
// reachable.

import java.lang.reflect.Method;

public class SystemPropertiesCompat {

    public static boolean getBoolean(String key, boolean def) {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method getBoolean = systemProperties.getMethod("getBoolean", String.class, boolean.class);
            return (Boolean) getBoolean.invoke(null, key, def);
        } catch (ReflectiveOperationException e) {
            String value = System.getProperty(key);
            return value == null ? def : Boolean.parseBoolean(value);
        }
    }
}

// Stand-in for the plugin host's reflection helper: the value of a named field of an object, looked
// for in its class and superclasses.
package com.bytedance.pangle.util;

import java.lang.reflect.Field;

public class FieldUtils {
    public static Object readField(Object target, String fieldName) throws IllegalAccessException, NoSuchFieldException {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(fieldName);
    }
}

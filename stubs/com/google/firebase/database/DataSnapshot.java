// Stand-in for the Firebase Realtime Database, client and server in one: a copy of a node of the
// in-memory tree of FirebaseDatabase, as a listener receives it.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A node's key and a deep copy of its value; the children of a query's node come in the query's
 * order. getValue maps the value to a class: numbers, texts and booleans to their boxed types, a
 * node to an app object made by its no-argument constructor, each child set through the setter
 * named like it (setX for child "x", whatever the case) or else a public field of that name.
 */
public class DataSnapshot {

    private final String key;
    /** Map (LinkedHashMap in child order), String, Long, Double, Boolean, or null if missing. */
    final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<DataSnapshot>();
        if (value instanceof Map) {
            for (Map.Entry<String, Object> child : ((Map<String, Object>) value).entrySet()) {
                children.add(new DataSnapshot(child.getKey(), child.getValue()));
            }
        }
        return children;
    }

    /** The value as the class, or null if the node is missing. */
    public <T> T getValue(Class<T> valueType) {
        return (T) convert(value, valueType);
    }

    private static Object convert(Object value, Class<?> type) {
        if (value == null) {
            return null;
        }
        if (type == Integer.class || type == int.class) {
            // A Long outside the int range wraps here through intValue, where the real getValue
            // throws for a value out of the 32-bit range.
            return number(value, type).intValue();
        }
        if (type == Long.class || type == long.class) {
            return number(value, type).longValue();
        }
        if (type == Double.class || type == double.class) {
            return number(value, type).doubleValue();
        }
        if (type == Float.class || type == float.class) {
            return number(value, type).floatValue();
        }
        if (type == Boolean.class || type == boolean.class) {
            if (value instanceof Boolean) {
                return value;
            }
        } else if (type == String.class) {
            if (value instanceof String) {
                return value;
            }
        } else if (value instanceof Map) {
            return toBean((Map<String, Object>) value, type);
        }
        // Failed conversions here, including those from number(), throw IllegalArgumentException,
        // where the real getValue throws DatabaseException.
        throw new IllegalArgumentException("Can't convert " + value.getClass().getName()
                + " to " + type.getName());
    }

    private static Number number(Object value, Class<?> type) {
        if (value instanceof Number) {
            return (Number) value;
        }
        throw new IllegalArgumentException("Can't convert " + value.getClass().getName()
                + " to " + type.getName());
    }

    private static Object toBean(Map<String, Object> node, Class<?> type) {
        try {
            Object bean = type.getDeclaredConstructor().newInstance();
            for (Map.Entry<String, Object> child : node.entrySet()) {
                Method setter = setterOf(type, child.getKey());
                if (setter != null) {
                    setter.invoke(bean, convert(child.getValue(), setter.getParameterTypes()[0]));
                    continue;
                }
                for (Field field : type.getFields()) {
                    if (!Modifier.isStatic(field.getModifiers())
                            && field.getName().equalsIgnoreCase(child.getKey())) {
                        field.set(bean, convert(child.getValue(), field.getType()));
                        break;
                    }
                }
            }
            return bean;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalArgumentException("Can't make " + type.getName(), e);
        }
    }

    private static Method setterOf(Class<?> type, String property) {
        for (Method method : type.getMethods()) {
            if (method.getParameterTypes().length == 1 && !Modifier.isStatic(method.getModifiers())
                    && method.getName().equalsIgnoreCase("set" + property)) {
                return method;
            }
        }
        return null;
    }

    /**
     * The property that a public getter reads: getImg_name gives "img_name", isShow gives "show";
     * null for any other method.
     */
    static String propertyOf(Method method) {
        String name = method.getName();
        int prefix;
        if (name.startsWith("get") && name.length() > 3 && !name.equals("getClass")) {
            prefix = 3;
        } else if (name.startsWith("is") && name.length() > 2
                && (method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class)) {
            prefix = 2;
        } else {
            return null;
        }
        if (method.getParameterTypes().length != 0 || Modifier.isStatic(method.getModifiers())
                || method.getReturnType() == void.class) {
            return null;
        }
        return Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1);
    }
}

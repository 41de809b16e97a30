package cdata.jdbc.googleapps;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** Reaches the public calls of package-private LorveTia classes; rethrows what they throw. */
final class Hidden {
    /**
     * The first constructor with a matching parameter count wins. Parameter types are not
     * compared, so overloads of equal arity are picked in reflection order.
     */
    static Object make(String cls, Object... args) throws Throwable {
        for (Constructor<?> c : Class.forName("LorveTia." + cls).getDeclaredConstructors())
            if (c.getParameterCount() == args.length) {
                c.setAccessible(true);
                try {
                    return c.newInstance(args);
                } catch (InvocationTargetException e) {
                    // Unwrapping lets tests catch the exception the target actually threw.
                    throw e.getCause();
                }
            }
        throw new NoSuchMethodException(cls);
    }

    static Object call(Object target, String name, Object... args) throws Throwable {
        // Subclass methods are searched before inherited ones; the first match by name and arity
        // is used.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass())
            for (Method m : c.getDeclaredMethods())
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    try {
                        return m.invoke(target, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                }
        throw new NoSuchMethodException(name);
    }
}

/*
 * Attaches one throwable to another as suppressed by calling Throwable.addSuppressed through
 * reflection, using a Method resolved once in the nested holder's static initializer. When no
 * matching method was found the call does nothing, and any failure, including a reflection error,
 * is rethrown unchecked.
 */
package app.throwable;

import java.lang.reflect.Method;

import z2.i_2;

public class ThrowableSuppressor {

    public a3.c_2 getStrategy() {
        return new a3.b_2();
    }

    public void addSuppressed(Throwable th, Throwable exception) {
        try {
            i_2.f(th, "cause");
            i_2.f(exception, "exception");
            // The first read of this field triggers the holder's class initialization, so the
            // method scan runs only once.
            Method method = SuppressedMethods.addSuppressedMethod;

            if (method != null) {
                // Exceptions from invoke propagate as thrown, for example an
                // InvocationTargetException wrapping the target's own error, not unwrapped.
                method.invoke(th, exception);
            }
        } catch (Throwable e) {
            throw rethrowUnchecked(e);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable th) throws T {

        // The cast is erased at run time, so the original throwable escapes unchanged and no
        // return value is ever produced.
        throw (T) th;
    }

    // Looks up Throwable.addSuppressed and Throwable.getSuppressed by reflection.
    private static final class SuppressedMethods {
        public static final SuppressedMethods INSTANCE = new SuppressedMethods();
        public static final Method addSuppressedMethod;
        public static final Method getSuppressedMethod;

        static {
            Method addSuppressed = null;
            Method getSuppressed = null;
            Method[] throwableMethods = Throwable.class.getMethods();

            i_2.e(throwableMethods, "throwableMethods");
            for (Method it : throwableMethods) {
                boolean matches = false;
                String name = it.getName();
                if (i_2.a(name, "addSuppressed")) {
                    Class[] parameterTypes = it.getParameterTypes();
                    i_2.e(parameterTypes, "it.parameterTypes");
                    if (i_2.a(p2.b_2.k(parameterTypes), Throwable.class)) {
                        matches = true;
                    }
                }
                if (matches) {
                    addSuppressed = it;
                    break;
                }
            }
            // Stays null when no method sets matches, which makes addSuppressed do nothing.
            addSuppressedMethod = addSuppressed;
            for (Method it : throwableMethods) {
                String name = it.getName();
                if (i_2.a(name, "getSuppressed")) {
                    getSuppressed = it;
                    break;
                }
            }
            getSuppressedMethod = getSuppressed;
        }
    }
}

package torn.dynamic;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import torn.util.Function;

/**
 * Function that calls a public method of a target object, found by name and number of arguments.
 */
public class MethodInvocation extends Function {

    private final Object target;
    private final Method method;
    private final Object[] arguments;

    /**
     * @param target     object whose method is called
     * @param methodName name of the public method
     * @param arguments  arguments of the call, or <code>null</code> for none
     * @throws IllegalArgumentException if the target has no such public method
     */
    public MethodInvocation(Object target, String methodName, Object[] arguments) {
        // A null argument array counts as zero arguments; findMethod reads the count set here.
        super(arguments == null ? 0 : arguments.length);
        this.target = target;
        this.arguments = arguments;
        this.method = findMethod(target.getClass(), methodName);
    }

    private Method findMethod(Class<?> type, String name) {
        // Only the name and the number of parameters are compared, not their types. Among
        // overloads with the same count, the first one getMethods returns wins, and that order is
        // unspecified.
        for (Method m : type.getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == argumentCount) {
                // The target's class may be a caller's non-public one (nested or anonymous), whose
                // public methods reflection would otherwise refuse to call.
                m.setAccessible(true);
                return m;
            }
        }
        throw new IllegalArgumentException("No public method " + name + " with " + argumentCount
                + " arguments in " + type.getName());
    }

    /**
     * Calls the method and returns its result; what the method throws is thrown on, a checked exception
     * wrapped in a RuntimeException.
     */
    public Object invoke() {
        try {
            // Arguments of the wrong type fail here with IllegalArgumentException, not at
            // construction. A null array calls a method without parameters.
            return method.invoke(target, arguments);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            // Unwrapped so that callers see the method's own exception rather than the reflection
            // wrapper.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new RuntimeException(cause);
        }
    }
}

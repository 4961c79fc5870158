package torn.util;

/**
 * A function object that can be invoked later.
 */
public abstract class Function {

    /**
     * Number of arguments the function is invoked with.
     */
    protected final int argumentCount;

    /**
     * Fixed for the object's life; MethodInvocation matches method parameter counts against it.
     */
    public Function(int argumentCount) {
        this.argumentCount = argumentCount;
    }

    /**
     * Runs the function and returns its result.
     */
    public abstract Object invoke();
}

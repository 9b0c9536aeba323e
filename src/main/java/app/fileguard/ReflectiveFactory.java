/*
 * Creates an instance of a class named at run time, using its public constructor whose parameter
 * types match paramTypes.
 */
package app.fileguard;

public class ReflectiveFactory {

    public Object createInstance(String className, Object[] args, Class[] paramTypes) throws Exception {
        return Class.forName(className).getConstructor(paramTypes).newInstance(args);
    }
}

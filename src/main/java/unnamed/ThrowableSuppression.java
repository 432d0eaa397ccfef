/*
 * Looks up Throwable's addSuppressed(Throwable) method by reflection once, at class load. It scans
 * the public methods for that name with exactly one Throwable parameter and stores the first
 * match, or null when the runtime has no such method.
 */
package unnamed;

import java.lang.reflect.Method;

public abstract class ThrowableSuppression {

    /**
     * Null when the method is absent, so callers must check it before invoking.
     */
    public static final Method addSuppressedMethod;

    static {
        Method throwable_addSuppressed = null;
        Method[] methods = Throwable.class.getMethods();
        int length = methods.length;
        int i = 0;
        while (true) {
            if (i >= length) {
                break;
            }
            Method member = methods[i];
            if (!EqualityUtils.areEqual(member.getName(), "addSuppressed")) {
                i++;
            } else {
                Class[] parameterTypes = member.getParameterTypes();
                // Overloads without exactly one parameter map to null here and so fail the
                // Throwable comparison.
                Object singleParameter = parameterTypes.length == 1 ? parameterTypes[0] : null;
                if (EqualityUtils.areEqual(singleParameter, Throwable.class)) {
                    throwable_addSuppressed = member;
                    break;
                } else {
                    i++;
                }
            }
        }
        addSuppressedMethod = throwable_addSuppressed;
        int methodCount = methods.length;
        int index = 0;
        while (true) {
            if (index >= methodCount) {
                break;
            }
            Method candidate = methods[index];
            if (!EqualityUtils.areEqual(candidate.getName(), "getSuppressed")) {
                index++;
            } else {
                break;
            }
        }
    }
}

package mirevel.context;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Instances by type for the current thread; the last one bound is on top.
 */
public class Context {

    /**
     * Each thread has its own map, so instances bound on one thread are never seen on another.
     * Keys are the exact class passed, not its subtypes.
     */
    private static final ThreadLocal<Map<Class, LinkedList>> stacks = new ThreadLocal<Map<Class, LinkedList>>() {
        protected Map<Class, LinkedList> initialValue() {
            return new HashMap<Class, LinkedList>();
        }
    };

    public static <T> void pushInstance(Class<T> type, T instance) {
        LinkedList stack = stacks.get().get(type);
        if(stack == null) {
            stack = new LinkedList();
            stacks.get().put(type, stack);
        }
        stack.push(instance);
    }

    public static <T> T peekInstance(Class<T> type) {
        LinkedList stack = stacks.get().get(type);
        return stack == null ? null : (T) stack.peek();
    }

    //the last one bound, else a new one bound now
    public static <T> T getInstance(Class<T> type) throws Exception {
        T instance = peekInstance(type);
        if(instance == null) {
            // This needs a no-argument constructor. Later calls on this thread return this same
            // instance.
            instance = type.newInstance();
            pushInstance(type, instance);
        }
        return instance;
    }
}

package mirevel.engine.context;

import mirevel.context.Context;

/**
 * The message's instances: those of the Context.
 */
public class Msg {

    public static <T> T getInstance(Class<T> type) throws Exception {
        // Creates and binds a new instance when none is bound on this thread.
        return Context.getInstance(type);
    }
}

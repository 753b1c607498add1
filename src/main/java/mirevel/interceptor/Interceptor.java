package mirevel.interceptor;

import java.util.concurrent.Callable;

/**
 * A link of the chain; call() runs it, target is the next link.
 */
public interface Interceptor extends Callable {

    /**
     * Any Callable can end the chain, as the tests' anonymous links do.
     */
    void setTarget(Callable callable);
}

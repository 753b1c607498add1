/*
 * Forwards messages to the JDK logger named mirevel; isInfoEnabled lets callers skip composing
 * INFO text it would drop.
 */
package mirevel.engine.context;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {

    private static final Logger logger = Logger.getLogger("mirevel");

    public static boolean isInfoEnabled() {
        return logger.isLoggable(Level.INFO);
    }

    public static void info(String msg) {
        logger.info(msg);
    }
}

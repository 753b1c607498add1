package mirevel.engine.context;

import org.dom4j.Element;

import mirevel.context.Context;

/**
 * The endpoint's configuration, bound on the Context by the engine.
 */
public class Etf {

    private Element config;

    public Etf(Element config) {
        this.config = config;
    }

    public static String getChildValue(String name) {
        // Throws NullPointerException if no Etf is bound on this thread; gives null for a missing
        // child.
        return Context.peekInstance(Etf.class).config.elementTextTrim(name);
    }
}

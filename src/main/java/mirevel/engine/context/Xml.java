/*
 * Builds one XML tree per thread: the first push becomes the root, later pushes are detached from
 * any old parent, as dom4j requires, and appended under it; end returns the tree and clears it.
 */
package mirevel.engine.context;

import org.dom4j.Element;

/**
 * The current thread's localData: the first element pushed is its root.
 */
public class Xml {

    private static final ThreadLocal<Element> root = new ThreadLocal<Element>();

    public static void begin() {
        root.remove();
    }

    public static void push(Element element) {
        if(root.get() == null) {
            root.set(element);
        } else {
            root.get().add(element.detach());
        }
    }

    public static Element end() {
        Element element = root.get();
        root.remove();
        return element;
    }
}

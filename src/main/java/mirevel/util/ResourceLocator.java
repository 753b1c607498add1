package mirevel.util;

/**
 * The resource root: the working directory.
 */
public class ResourceLocator {

    public String getRoot() {
        // Tests bind a subclass on the Context to change this root.
        return System.getProperty("user.dir");
    }
}

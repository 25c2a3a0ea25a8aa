// Part of the host stand-in: creates the plug-in classes that the metadata names.
package standin;

public final class Plugins {
    private Plugins() {
    }

    public static Object create(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + className, e);
        }
    }
}

// Stand-in for the host's type container: creates an instance of a class by its name.
package kd.bos.dataentity;

public class TypesContainer {
    @SuppressWarnings("unchecked")
    public static <T> T createInstance(String className) {
        return (T) standin.Plugins.create(className);
    }
}

// Stand-in for the host's resource texts: the default text, formatted with its arguments.
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String key, String subSystem, Object... args) {
        return args.length == 0 ? text : String.format(text, args);
    }

    public static String loadKDString(String text, String key, SubSystemType subSystem, Object... args) {
        return loadKDString(text, key, subSystem.name(), args);
    }
}

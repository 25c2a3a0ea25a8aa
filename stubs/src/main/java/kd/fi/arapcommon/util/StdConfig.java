// Stand-in for the host's standard configuration: read from system properties.
package kd.fi.arapcommon.util;

public class StdConfig {
    public static String get(String key) {
        return System.getProperty(key);
    }
}

// Stand-in for the host's filter comparison names.
package kd.bos.orm.query;

public class QCP {
    public static final String equals = "=";
}

// Stand-in for the host's settle types.
package kd.fi.arapcommon.enums;

public enum SettleTypeEnum {
    MATCH("match"), AUTO("auto");

    private final String value;

    SettleTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

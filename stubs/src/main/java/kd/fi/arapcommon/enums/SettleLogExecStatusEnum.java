// Stand-in for the host's execution states of a settle log.
package kd.fi.arapcommon.enums;

public enum SettleLogExecStatusEnum {
    DONE("DONE"), FAILED("FAILED");

    private final String value;

    SettleLogExecStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

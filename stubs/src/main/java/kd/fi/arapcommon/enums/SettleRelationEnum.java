// Stand-in for the host's settle relations: each relation's key with the main and assistant bill
// entities its name gives (ar: ar_finarbill, ap: ap_finapbill, rec: cas_recbill, pay: cas_paybill).
package kd.fi.arapcommon.enums;

public enum SettleRelationEnum {
    RECSETTLE("recsettle", "ar_finarbill", "cas_recbill"),
    APPAYSETTLE("appaysettle", "ap_finapbill", "cas_paybill"),
    ARWRITEOFF("arwriteoff", "ar_finarbill", "cas_recbill"),
    APWRITEOFF("apwriteoff", "ap_finapbill", "cas_paybill"),
    ARAPSETTLE("arapsettle", "ar_finarbill", "ap_finapbill"),
    APARSETTLE("aparsettle", "ap_finapbill", "ar_finarbill"),
    PAYRECSETTLE("payrecsettle", "cas_paybill", "cas_recbill"),
    RECPAYSETTLE("recpaysettle", "cas_recbill", "cas_paybill"),
    ARSELF("arself", "ar_finarbill", "ar_finarbill"),
    APSELF("apself", "ap_finapbill", "ap_finapbill"),
    RECSELF("recself", "cas_recbill", "cas_recbill"),
    PAYSELF("payself", "cas_paybill", "cas_paybill"),
    ARTRANSFER("artransfer", "ar_finarbill", "cas_recbill"),
    PAYTRANS("paytrans", "ap_finapbill", "cas_paybill");

    private final String value;
    private final String mainEntity;
    private final String asstEntity;

    SettleRelationEnum(String value, String mainEntity, String asstEntity) {
        this.value = value;
        this.mainEntity = mainEntity;
        this.asstEntity = asstEntity;
    }

    public String getValue() {
        return value;
    }

    public String getMainEntity() {
        return mainEntity;
    }

    public String getAsstEntity() {
        return asstEntity;
    }

    public static SettleRelationEnum of(String value) {
        for (SettleRelationEnum e : values()) {
            if (e.value.equals(value)) {
                return e;
            }
        }
        throw new kd.bos.exception.KDBizException("unknown settle relation: " + value);
    }
}

/*
 * Lists the response codes a payout call can return, each paired with a readable description, and
 * finds an entry by its exact code.
 */
package bip.gwm.scm.settlement.enums;

import java.util.Objects;

public enum PayoutResponseEnum {
    LX11C000("LX11C000", "交易成功"),
    LX11C999("LX11C999", "系统异常,请稍后重试"),
    LX11C997("LX11C997", "数据异常"),
    LX11C996("LX11C996", "系统繁忙,请稍后重试"),
    LX11C995("LX11C995", "签名验证失败"),
    LX11C994("LX11C994", "生成签名失败"),
    LX11C993("LX11C993", "订单不存在"),
    LX11C901("LX11C901", "参数异常"),
    LX11CXXX("LX11CXXX", "失败"),
    LX11C998("LX11C998", "网络连接超时,请稍后重试")
    ;

    public final String code;
    public final String desc;

    PayoutResponseEnum(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }


    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Linear scan over values(); a null or unknown code returns null rather than throwing, so
     * callers must check. LX11CXXX matches only that literal string, not as a pattern.
     */
    public static PayoutResponseEnum getByCode(String codeVal) {
        for (PayoutResponseEnum resultCodeEnum : PayoutResponseEnum.values()) {
            if (Objects.equals(resultCodeEnum.code, codeVal)) {
                return resultCodeEnum;
            }
        }
        return null;
    }
}

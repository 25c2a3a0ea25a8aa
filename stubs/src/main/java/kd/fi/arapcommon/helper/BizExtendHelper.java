// Stand-in for the host's settle extension callbacks: none are registered, so nothing runs.
package kd.fi.arapcommon.helper;

import java.util.List;

import kd.fi.arapcommon.vo.SettleRecordVO;
import kd.fi.arapcommon.vo.SettleSchemeVO;

public class BizExtendHelper {
    public static void invokeAfterSettleCallback(List<SettleRecordVO> records, SettleSchemeVO scheme) {
    }
}

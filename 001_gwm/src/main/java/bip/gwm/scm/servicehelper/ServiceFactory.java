/*
 * Maps service keys to class names in a static map, filled once at class load.
 */
package bip.gwm.scm.servicehelper;

import java.util.HashMap;
import java.util.Map;

public class ServiceFactory {

    private static Map<String,String> serviceMap = new HashMap<>();
    static {

        //审核TCC服务
        serviceMap.put("AuditTCCService","bip.base.common.tcc.audit.AuditTCCService");

    }
}

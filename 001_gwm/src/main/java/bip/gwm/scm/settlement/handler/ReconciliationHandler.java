/*
 * Scheduled task that starts a reconciliation for a date range and merchant taken from the task
 * parameters. Both startTime and endTime must be non-empty strings in yyyy-MM-dd form to be used.
 * If either is missing or empty, both default to the current moment.
 */
package bip.gwm.scm.settlement.handler;

import bip.gwm.scm.settlement.service.ReconciliationService;
import bip.gwm.scm.settlement.utils.BusinessUtils;

import cn.hutool.core.date.DateUtil;

import java.util.Date;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.schedule.executor.AbstractTask;

/**
 *  对账任务
 */
public class ReconciliationHandler extends AbstractTask {
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        Date startTime = null;
        Date endTime = null;

        //  如果没有指定起始时间和结束时间，则对当天的数据进行比对，如果指定了时间,则按照指定的时间范围进行比对
        if (map.get("startTime") != null && !"".equals(map.get("startTime")) &&
                map.get("endTime") != null && !"".equals(map.get("endTime"))) {
            // A value that is not a String fails at the cast with a ClassCastException. A string
            // that does not fit the yyyy-MM-dd pattern fails in DateUtil.parse.
            startTime = DateUtil.parse((String) map.get("startTime"), "yyyy-MM-dd");
            endTime = DateUtil.parse((String) map.get("endTime"), "yyyy-MM-dd");
        } else {
            startTime = new Date();
            endTime = new Date();
        }

        // An absent merchId reaches the service as null.
        String merchId = (String) map.get("merchId");
        ReconciliationService reconciliationService = new ReconciliationService();
        BusinessUtils.getPlatformMerchants(2028462395273249792L);
        reconciliationService.getReconciliation(startTime, endTime, merchId);
    }
}

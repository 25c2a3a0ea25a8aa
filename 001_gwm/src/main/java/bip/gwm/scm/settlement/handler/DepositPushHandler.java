/*
 * Scheduled task that finds approved deposit orders (status C) that are past their invalid time
 * and still have push status N. For each order it adds the settlement rule's day count to the
 * invalid time. If that later date has also passed, it sends a clearing-points order built from
 * the core order number and the order time. Orders are handled one at a time, and a failure on one
 * does not stop the others.
 */
package bip.gwm.scm.settlement.handler;

import bip.gwm.scm.settlement.entity.ClearPoints;
import bip.gwm.scm.settlement.openAPI.DepositClearPoints;

import cn.hutool.core.date.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 定金订单失效后推送清分
 */
public class DepositPushHandler  extends AbstractTask {

    private static final Logger log = LoggerFactory.getLogger(DepositPushHandler.class);
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        this.start();
    }

    private void start(){
        Date today = new Date();
        QFilter qFilter = new QFilter("bip_invalidtime", "<",today).
                and(new QFilter("bip_push_status","=","N")).
                and(new QFilter("billstatus","=","C"));
        DynamicObject[] expiredOrders = BusinessDataServiceHelper.load("bip_deposit_order", "bip_invalidtime,bip_settlement_rule,bip_coreorderno,bip_ordertime", qFilter.toArray());
        for (DynamicObject dynamicObject : expiredOrders) {
            // Any failure for one order, including a rule that is missing, not found or not
            // enabled, is logged and the loop moves on to the next order.
            try {
                long ruleId = (Long) dynamicObject.getDynamicObject("bip_settlement_rule").getPkValue();
                DynamicObject ruleDy = BusinessDataServiceHelper.loadSingle("bip_settlement_rule", new QFilter("id", "=", ruleId).and(new QFilter("enable","=","1")).toArray());

                // bip_integerfield is the number of days added to the invalid time. For example,
                // an order invalid on the 1st with 3 days is pushed by runs after the same clock
                // time on the 4th. A value of 0 leaves only the invalid-time check, and a negative
                // value moves the threshold earlier.
                int bipIntegerfield = ruleDy.getInt("bip_integerfield");
                Date bipInvalidtime = dynamicObject.getDate("bip_invalidtime");
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(bipInvalidtime);
                calendar.add(Calendar.DAY_OF_YEAR, bipIntegerfield);
                Date newDate = calendar.getTime();
                if (newDate.before(today)) {
                    ClearPoints clearPoints = new ClearPoints();
                    clearPoints.setBip_coreorderno(dynamicObject.getString("bip_coreorderno"));
                    Date bipOrdertime = dynamicObject.getDate("bip_ordertime");
                    // DateUtil.formatDateTime renders the order time as yyyy-MM-dd HH:mm:ss.
                    clearPoints.setBip_businesstime(DateUtil.formatDateTime(bipOrdertime));
                    DepositClearPoints depositClearPoints = new DepositClearPoints();
                    // The ClearPoints carries only the core order number and the business time,
                    // and an empty list is passed as the second argument.
                    depositClearPoints.pushingDownClearPointsOrder(clearPoints, new ArrayList<>());

                }

            } catch (Exception e ) {
                log.error("错误日志："+e);
            }
        }

    }
}

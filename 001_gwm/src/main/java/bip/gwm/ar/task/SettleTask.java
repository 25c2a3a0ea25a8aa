/*
 * Scheduled job that runs settlement for one settlement scheme. It reads the scheme number from
 * the job parameters, loads the matching ar_settlescheme record and hands it to
 * ArSchemeSettleService.schemeSettle. The message handler and re-schedule hooks keep the
 * AbstractTask defaults.
 */
package bip.gwm.ar.task;

import bip.gwm.ar.mservice.ArSchemeSettleService;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.MessageHandler;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.arapcommon.service.ISchemeSettleService;

public class SettleTask extends AbstractTask {
    @Override
    public MessageHandler getMessageHandle() {
        return super.getMessageHandle();
    }

    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // A missing number key becomes an empty string, so the job returns without loading
        // anything. Any non-empty value is used as an exact match on the number field.
        String number =map.getOrDefault("number","").toString();
        if(!number.equals("")){
            // 按编号加载结算方案并执行方案结算
            QFilter qFilter = new QFilter("number","=",number);
            DynamicObject bill = BusinessDataServiceHelper.loadSingle("ar_settlescheme",qFilter.toArray());
            ISchemeSettleService schemesettle = new ArSchemeSettleService();
            schemesettle.schemeSettle(bill);
        }
    }

    @Override
    public boolean isSupportReSchedule() {
        return super.isSupportReSchedule();
    }

}

/*
 * Scheduled task that only writes the current time, formatted as yyyy-MM-dd HH:mm:ss, to standard
 * output and to a log. It reads nothing from the context or parameters.
 */
package bip.gwm.synchronize;

import com.alibaba.druid.support.logging.Log;
import com.alibaba.druid.support.logging.LogFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.plugin.sample.schedule.KDFLogTask;
import kd.bos.schedule.executor.AbstractTask;

public class SynchronizeCustomers extends AbstractTask {

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        System.out.println("打印日志测试：" + df.format(new Date()));
        // The logger is fetched on each run and named after KDFLogTask rather than this class.
        Log log = LogFactory.getLog(KDFLogTask.class);
        log.info("打印日志测试：" + df.format(new Date()));
    }
}

// Stand-in for the host's conversion (push) service: copies the fields of the metadata's conversion
// rule from each source bill to a new target bill, sets sourcebillno and sourcebilltype, saves the
// target when asked, and writes the rule's write-back values on the source.
package kd.bos.servicehelper.botp;

import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.botp.runtime.SourceBillReport;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperationResult;
import standin.Operations;
import standin.Store;
import standin.Values;

public class ConvertServiceHelper {

    public static ConvertOperationResult push(PushArgs args) {
        ConvertOperationResult result = new ConvertOperationResult();
        JSONObject rule = standin.Metadata.convertRule(args.getSourceEntityNumber(), args.getTargetEntityNumber());
        for (ListSelectedRow row : args.getSelectedRows()) {
            DynamicObject source = Store.load(args.getSourceEntityNumber(), Values.toLong(row.getPrimaryKeyValue()));
            String fail = rule == null ? "no conversion rule from " + args.getSourceEntityNumber() + " to " + args.getTargetEntityNumber()
                    : source == null ? "source bill " + row.getPrimaryKeyValue() + " does not exist" : null;
            if (fail == null) {
                DynamicObject target = Store.newObject(args.getTargetEntityNumber());
                copy(rule, source, target);
                JSONObject entries = rule.getJSONObject("entries");
                if (entries != null) {
                    for (String targetEntry : entries.keySet()) {
                        JSONObject entryRule = entries.getJSONObject(targetEntry);
                        DynamicObjectCollection rows = target.getDynamicObjectCollection(targetEntry);
                        for (DynamicObject sourceRow : source.getDynamicObjectCollection(entryRule.getString("source"))) {
                            copy(entryRule, sourceRow, rows.addNew());
                        }
                    }
                }
                target.set("sourcebillno", source.getString("billno"));
                target.set("sourcebilltype", args.getSourceEntityNumber());
                if (args.getTargetOrgId() != null && args.getTargetOrgId() != 0L) {
                    target.set("org", args.getTargetOrgId());
                }
                if (args.isAutoSave()) {
                    OperationResult saved = Operations.execute("save", args.getTargetEntityNumber(), new DynamicObject[]{target}, OperateOption.create());
                    if (!saved.isSuccess()) {
                        fail = saved.getMessage() + String.join(";", saved.getErrors());
                    }
                }
                if (fail == null) {
                    result.getTargetBillIds().add(target.getPkValue());
                    JSONObject writeBack = rule.getJSONObject("writeBack");
                    if (writeBack != null) {
                        writeBack.forEach(source::set);
                        Store.save(source);
                    }
                }
            }
            if (fail != null) {
                result.setSuccess(false);
                result.setMessage(fail);
            }
            result.getBillReports().add(new SourceBillReport(row.getPrimaryKeyValue(), fail == null ? "" : fail));
        }
        return result;
    }

    private static void copy(JSONObject rule, DynamicObject from, DynamicObject to) {
        JSONObject fields = rule.getJSONObject("fields");
        if (fields != null) {
            for (Map.Entry<String, Object> e : fields.entrySet()) {
                Object v = from.get((String) e.getValue());
                to.set(e.getKey(), v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v);
            }
        }
        JSONObject values = rule.getJSONObject("values");
        if (values != null) {
            values.forEach(to::set);
        }
    }
}

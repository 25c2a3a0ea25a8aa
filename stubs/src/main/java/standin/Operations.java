// Part of the host stand-in: the operation pipeline shared by OperationServiceHelper and views.
// Registered plugins' onPreparePropertys and onAddValidators, the validators, the operation's own
// action, endOperationTransaction and afterExecuteOperationTransaction. The action and
// endOperationTransaction are one transaction: a plug-in that throws there rolls the stored bills back.
package standin;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;

public final class Operations {
    private Operations() {
    }

    public static DynamicObject[] loadAll(String entity, Object[] pks) {
        List<DynamicObject> list = new ArrayList<>();
        for (Object pk : pks) {
            DynamicObject obj = Store.load(entity, Values.toLong(pk));
            if (obj != null) {
                list.add(obj);
            }
        }
        return list.toArray(new DynamicObject[0]);
    }

    public static OperationResult execute(String op, String entity, DynamicObject[] objs, OperateOption option) {
        OperationResult result = new OperationResult();
        if (objs.length == 0) {
            result.setSuccess(false);
            result.setMessage("no data to " + op + " on " + entity);
            return result;
        }
        List<AbstractOperationServicePlugIn> plugins = new ArrayList<>();
        for (String cls : Metadata.operationPlugins(entity, op)) {
            AbstractOperationServicePlugIn plugin = (AbstractOperationServicePlugIn) Plugins.create(cls);
            plugin.setOption(option == null ? OperateOption.create() : option);
            plugins.add(plugin);
        }
        PreparePropertysEventArgs prepare = new PreparePropertysEventArgs();
        AddValidatorsEventArgs validators = new AddValidatorsEventArgs();
        for (AbstractOperationServicePlugIn plugin : plugins) {
            plugin.onPreparePropertys(prepare);
            plugin.onAddValidators(validators);
        }
        for (AbstractValidator validator : validators.getValidators()) {
            validator.initializeConfiguration();
            validator.prepare(objs);
            validator.validate();
            validator.getErrors().forEach(result::addErrorInfo);
        }
        if (!result.isSuccess()) {
            return result;
        }
        List<DynamicObject> before = new ArrayList<>();
        for (DynamicObject obj : objs) {
            before.add(obj.getPkValue() == null ? null : Store.load(entity, Values.toLong(obj.getPkValue())));
        }
        try {
            for (DynamicObject obj : objs) {
                action(op, entity, obj);
                result.getSuccessPkIds().add(obj.getPkValue());
            }
            EndOperationTransactionArgs end = new EndOperationTransactionArgs(op, objs);
            for (AbstractOperationServicePlugIn plugin : plugins) {
                plugin.endOperationTransaction(end);
            }
        } catch (RuntimeException e) {
            for (int i = 0; i < objs.length; i++) {
                if (before.get(i) != null) {
                    Store.save(before.get(i));
                } else if (objs[i].getPkValue() != null) {
                    Store.delete(entity, objs[i].getPkValue());
                }
            }
            throw e;
        }
        AfterOperationArgs after = new AfterOperationArgs(op, objs);
        for (AbstractOperationServicePlugIn plugin : plugins) {
            plugin.afterExecuteOperationTransaction(after);
        }
        return result;
    }

    private static void action(String op, String entity, DynamicObject obj) {
        switch (op) {
            case "save":
                if ("".equals(obj.get("billstatus"))) {
                    obj.set("billstatus", "A");
                }
                startFields(obj);
                Store.save(obj);
                break;
            case "submit":
                obj.set("billstatus", "B");
                Store.save(obj);
                break;
            case "audit":
                obj.set("billstatus", "C");
                obj.set("auditor", RequestContext.get().getCurrUserId());
                obj.set("auditdate", new Date());
                Store.save(obj);
                break;
            case "unsubmit":
                obj.set("billstatus", "A");
                Store.save(obj);
                break;
            case "unaudit":
                obj.set("billstatus", "B");
                Store.save(obj);
                break;
            case "delete":
                Store.delete(entity, obj.getPkValue());
                break;
            default:
                break;
        }
    }

    /** Entry fields that start from another field of their row on save (metadata "startsFrom"), where still unset. */
    private static void startFields(DynamicObject obj) {
        obj.getDynamicObjectType().entries.forEach((key, entry) -> {
            if (!entry.startsFrom.isEmpty() && obj.values.containsKey(key)) {
                for (DynamicObject row : obj.getDynamicObjectCollection(key)) {
                    entry.startsFrom.forEach((field, from) -> {
                        if (!row.values.containsKey(field)) {
                            row.set(field, row.get(from));
                        }
                    });
                }
            }
        });
    }
}

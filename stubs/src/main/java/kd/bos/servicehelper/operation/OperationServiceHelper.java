// Stand-in for the host's operation service: runs the operation pipeline.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import standin.Operations;

public class OperationServiceHelper {

    public static OperationResult executeOperate(String operationKey, String entity, Object[] pks, OperateOption option) {
        return Operations.execute(operationKey, entity, Operations.loadAll(entity, pks), option);
    }

    public static OperationResult executeOperate(String operationKey, String entity, DynamicObject[] objs, OperateOption option) {
        return Operations.execute(operationKey, entity, objs, option);
    }

    public static OperationResult executeOperate(String operationKey, String entity, DynamicObject[] objs) {
        return Operations.execute(operationKey, entity, objs, OperateOption.create());
    }
}

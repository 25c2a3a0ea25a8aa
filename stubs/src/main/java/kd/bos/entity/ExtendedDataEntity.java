// Stand-in for the host's validated data entity: a bill, or one entry row of it.
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;

public class ExtendedDataEntity {
    private final DynamicObject dataEntity;
    private final DynamicObject bill;

    public ExtendedDataEntity(DynamicObject dataEntity, DynamicObject bill) {
        this.dataEntity = dataEntity;
        this.bill = bill;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public DynamicObject getBill() {
        return bill;
    }

    public Object getValue(String name) {
        return dataEntity.get(name);
    }

    public Object getBillPkId() {
        return bill.getPkValue();
    }
}

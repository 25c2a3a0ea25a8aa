// Stand-in for the host's row data model used by validators.
package kd.bos.entity.formula;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class RowDataModel {
    private final String entityKey;
    private DynamicObject rowContext;

    public RowDataModel(String entityKey, DynamicObjectType type) {
        this.entityKey = entityKey;
    }

    public void setRowContext(DynamicObject row) {
        this.rowContext = row;
    }

    public Object getValue(String name) {
        return rowContext.get(name);
    }
}

// Stand-in for the host's validation context.
package kd.bos.entity.validate;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class ValidateContext {
    private final DynamicObjectType subEntityType;

    public ValidateContext(DynamicObjectType subEntityType) {
        this.subEntityType = subEntityType;
    }

    public DynamicObjectType getSubEntityType() {
        return subEntityType;
    }
}

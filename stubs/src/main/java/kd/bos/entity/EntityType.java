// Stand-in for the host's entity type.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntityType extends DynamicObjectType {
    public EntityType(String name, DynamicObjectType parent) {
        super(name, parent);
    }
}

// Stand-in for the host's metadata service.
package kd.bos.servicehelper;

import kd.bos.entity.EntityType;
import standin.Metadata;

public class MetadataServiceHelper {
    public static EntityType getDataEntityType(String entity) {
        return Metadata.type(entity);
    }
}

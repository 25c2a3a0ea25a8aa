// Stand-in for the host's entity type helper: the entries of an entity, in metadata order.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

public class EntityTypeUtil {
    public static List<EntryEntityDto> getEntryEntities(EntityType type) {
        List<EntryEntityDto> list = new ArrayList<>();
        type.entries.keySet().forEach(k -> list.add(new EntryEntityDto(k)));
        return list;
    }
}

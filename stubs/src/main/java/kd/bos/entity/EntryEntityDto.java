// Stand-in for the host's entry description.
package kd.bos.entity;

public class EntryEntityDto {
    private final String key;

    public EntryEntityDto(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}

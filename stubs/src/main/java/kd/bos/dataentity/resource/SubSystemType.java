// Stand-in for the host's subsystem names of resources.
package kd.bos.dataentity.resource;

public enum SubSystemType {
    BASE
}

// Stand-in for the host's plug-in marker interface.
package kd.sdk.plugin;

public interface Plugin {
}

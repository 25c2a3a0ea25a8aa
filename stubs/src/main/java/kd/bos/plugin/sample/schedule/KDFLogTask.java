// Stand-in for the host's sample log task, used only as a logger name.
package kd.bos.plugin.sample.schedule;

public class KDFLogTask {
}

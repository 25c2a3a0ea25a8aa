// Stand-in for the host's customised execution-control points: none are configured, so nothing runs.
package kd.fi.arapcommon.excecontrol;

public class ExecCtrlHelper {
    public static void execCustomizeCtrlService(String code, Object option, Object[] args) {
    }
}

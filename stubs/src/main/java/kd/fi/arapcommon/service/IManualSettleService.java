// Stand-in for the host's manual settle service interface (only its type is used).
package kd.fi.arapcommon.service;

public interface IManualSettleService {
}

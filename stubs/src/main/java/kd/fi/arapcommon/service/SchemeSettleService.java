// Stand-in for the host's scheme settle service class, used only as a log category.
package kd.fi.arapcommon.service;

public abstract class SchemeSettleService {
}

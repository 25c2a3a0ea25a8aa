// Stand-in for the host's settle template class, used only as a log category.
package kd.fi.arapcommon.service;

public abstract class AbstractSettleTemplate {
}

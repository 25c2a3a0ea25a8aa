// Stand-in for the host's scheme settle service interface.
package kd.fi.arapcommon.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;

public interface ISchemeSettleService {
    void schemeSettle(DynamicObject scheme) throws KDBizException;
}

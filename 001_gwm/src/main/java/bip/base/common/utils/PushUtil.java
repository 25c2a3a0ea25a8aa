/*
 * Pushes one source bill down to a target form through the BOTP conversion service and returns the
 * conversion result for the caller to inspect.
 */
package bip.base.common.utils;

import java.util.Collections;

import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.servicehelper.botp.ConvertServiceHelper;

/**
 * 单据下推工具类
 */
public class PushUtil {

    /**
     * 按转换规则下推单据
     *
     * @param sourceEntity 源单标识
     * @param sourceId     源单id
     * @param targetEntity 目标单标识
     * @param targetOrgId  目标组织id
     * @param ruleId       转换规则id，为空时取默认规则
     * @param autoSave     是否自动保存目标单
     */
    public static ConvertOperationResult DoPush(String sourceEntity, Long sourceId, String targetEntity, Long targetOrgId,
                                                String ruleId, boolean autoSave) {
        PushArgs pushArgs = new PushArgs();
        pushArgs.setSourceEntityNumber(sourceEntity);
        pushArgs.setTargetEntityNumber(targetEntity);
        // Target org, rule id and the auto-save flag are passed through unchanged, so a null
        // ruleId reaches PushArgs as null.
        pushArgs.setTargetOrgId(targetOrgId);
        pushArgs.setRuleId(ruleId);
        pushArgs.setAutoSave(autoSave);
        // Only one selected row is built, from sourceId alone without an entry id, so each call
        // converts a single bill.
        pushArgs.setSelectedRows(Collections.singletonList(new ListSelectedRow(sourceId)));
        return ConvertServiceHelper.push(pushArgs);
    }
}

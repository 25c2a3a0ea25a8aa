/*
 * Exposes GET /businessUnits/query, which looks up one bos_org record whose name equals the given
 * name. It returns that org's name, phone, tax number, bank account, address and deposit bank.
 * When no org matches, it returns a failure with code -1.
 */
package bip.gwm.ar.plugin.webapi;

import bip.gwm.ar.plugin.model.BusinessUnits;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiGetMapping;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiResponseBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.springframework.validation.annotation.Validated;

/**
 * 业务单元查询接口
 */
@ApiController(value = "businessUnits", desc = "业务单元接口")
@ApiMapping("/businessUnits")
public class BusinessUnitsController {

    @ApiGetMapping("/query")
    @Validated
    public CustomApiResult<@ApiResponseBody(value = "返回参数", example = "a") Object> query(
            @ApiParam("name") String name) {
        // The match is on the exact name field; no other field is used to pick the org.
        DynamicObject orgDynamic = BusinessDataServiceHelper.loadSingle("bos_org",new QFilter("name","=",name).toArray());
        BusinessUnits businessUnits = new BusinessUnits();

        // The BusinessUnits object is filled and returned only when an org was found; otherwise it
        // is discarded.
        if(orgDynamic != null){
            businessUnits.setName(orgDynamic.getString("name"));
            businessUnits.setPhone(orgDynamic.getString("phone"));
            businessUnits.setFtaxregnum(orgDynamic.getString("ftaxregnum"));
            businessUnits.setBankaccount(orgDynamic.getString("bankaccount"));
            businessUnits.setFaddress(orgDynamic.getString("faddress"));
            businessUnits.setDepositbank(orgDynamic.getString("depositbank"));
            return CustomApiResult.success(businessUnits);
        }
        return CustomApiResult.fail("-1","未查询到该业务单元！");
    }

}

/*
 * Resolves the internal customer for a sale company. It finds a mapping row by the org name and
 * vehicle model name, loads the mapped business unit, then finds the customer whose internal
 * company is that unit. It returns the customer's id, number and name, with a separate failure
 * message for each step that finds nothing.
 */
package bip.gwm.scm.webapi;

import bip.gwm.ar.plugin.model.SaleOrg;

import java.io.Serializable;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiResponseBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

import org.springframework.validation.annotation.Validated;

/**
 * 销售组织映射接口
 */
@ApiController(value = "bipscm", desc = "销售组织映射接口")
@ApiMapping("/saleorgmapping")
public class SaleOrgMapping implements Serializable {
    @ApiPostMapping("/query")
    @Validated
    // @formatter:off
    public CustomApiResult<@ApiResponseBody("客户（内部销售公司）") SaleOrg> query(
            @ApiParam(value = "智选公司名称", required = true, example = "长城智选（重庆）汽车销售有限公司") String orgName,
            @ApiParam(value = "品牌", required = true,example="坦克 坦克700 Hi4-T") String model) {
        //@formatter:on

        QFilter qFilter = new QFilter("bip_salorgmentryentry.bip_zxorg.name", "=",orgName);
        // The vehicle model is matched by name here and no billstatus condition is applied, unlike
        // QuerySaleCompany in PurIn.
        qFilter.and("bip_salorgmentryentry.bip_vehicle_model.name","=",model);
        //@formatter:off
        DynamicObject obj = QueryServiceHelper.queryOne("bip_sal_org_mapping",
                "bip_salorgmentryentry.bip_bos_org.id",
                qFilter.toArray());
        //@formatter:on

        if (obj == null) {
            return CustomApiResult.fail("-1", "未查询到销售公司映射关系！");
        }

        // obj.get(0) is the selected bip_bos_org id.
        DynamicObject org = BusinessDataServiceHelper.loadSingle(obj.get(0), "bos_org");
        if (org == null) {
            return CustomApiResult.fail("-1", "未查询到销售公司业务单元！");
        }

        // The customer is the one whose internal company is the mapped business unit.
        qFilter = new QFilter("internal_company.id", "=", org.getPkValue());
      //@formatter:off
        DynamicObject customer =
                BusinessDataServiceHelper.loadSingle("bd_customer", qFilter.toArray());
      //@formatter:on
        if (customer == null) {
            return CustomApiResult.fail("-1", "未查询到销售公司对应客户！");
        }
        SaleOrg saleOrg = new SaleOrg();
        // The cast requires the customer's primary key to be a Long.
        saleOrg.setId((Long) customer.getPkValue());
        saleOrg.setNumber(customer.getString("number"));
        saleOrg.setName(customer.getString("name"));
        return CustomApiResult.success(saleOrg);
    }

}

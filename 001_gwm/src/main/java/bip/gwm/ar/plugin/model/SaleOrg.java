/*
 * Carries a customer's id, number and name as an OpenAPI model; the ApiParam texts document the
 * fields for the API description.
 */
package bip.gwm.ar.plugin.model;

import java.io.Serializable;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

/**
 * The customer that stands for an internal sales company, as returned by SaleOrgMapping.query.
 */
@ApiModel
public class SaleOrg implements Serializable {

    /**
     * A boxed Long, so an unset id stays null instead of 0.
     */
    @ApiParam("客户ID")
    private Long id;

    @ApiParam("客户编码")
    private String number;

    @ApiParam("客户名称")
    private String name;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

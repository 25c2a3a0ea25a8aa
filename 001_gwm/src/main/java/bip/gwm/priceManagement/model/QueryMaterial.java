/*
 * Request model for an OpenAPI material query. It holds the factory codes, an optional time window
 * and paging values, all as raw strings described by their @ApiParam annotations.
 */
package bip.gwm.priceManagement.model;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

@ApiModel
public class QueryMaterial {
    /**
     * This is the only required field. Several factory codes arrive as one comma-separated string,
     * which this class stores without splitting.
     */
    @ApiParam(value = "工厂编码，支持多个用‘,’隔开", required = true)
    private String factoryCode;

    /**
     * Both time bounds are optional and are stored unparsed, in the pattern the annotation gives.
     */
    @ApiParam(value = "开始时间 格式：yyyy-MM-dd hh:mm:ss", required = false)
    private String startDateTime;

    @ApiParam(value = "结束时间 格式：yyyy-MM-dd hh:mm:ss", required = false)
    private String endDateTime;

    @ApiParam(value = "页码", required = false)
    private String page;

    /**
     * Page and size are kept as text, and this class itself applies neither the 1000 cap nor the
     * default of 10.
     */
    @ApiParam(value = "每页条数，最大为1000，默认为10", required = false)
    private String size;

    public String getFactoryCode() {
        return factoryCode;
    }

    public void setFactoryCode(String factoryCode) {
        this.factoryCode = factoryCode;
    }

    public String getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(String startDateTime) {
        this.startDateTime = startDateTime;
    }

    public String getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(String endDateTime) {
        this.endDateTime = endDateTime;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }
}

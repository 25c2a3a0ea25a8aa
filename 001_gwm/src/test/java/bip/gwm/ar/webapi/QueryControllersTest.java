/*
 * Exercises two lookup endpoints over HTTP through the shared runner helpers: a business-unit
 * query by name that returns invoicing details, and a sales-organization mapping query keyed by
 * organization name and vehicle model. Each test checks a found case and a not-found case, reading
 * the answer's data, status, errorCode and message fields.
 */
package bip.gwm.ar.webapi;

import static bip.gwm.RunnerTestSupport.get;
import static bip.gwm.RunnerTestSupport.postObject;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

/** BusinessUnitsController.query and SaleOrgMapping.query. */
class QueryControllersTest {

    /**
     * Query values are percent-encoded as UTF-8 so the Chinese names and the spaces inside model
     * names survive in the query string.
     */
    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    @Test
    void businessUnitGivesInvoicingDetailsOrFails() {
        JSONObject ok = (JSONObject) get("/kapi/businessUnits/query?name=" + enc("长城汽车股份有限公司"));
        assertEquals("91130000104565012H", ok.getJSONObject("data").getString("ftaxregnum"));
        assertEquals("中国银行保定分行", ok.getJSONObject("data").getString("depositbank"));
        // A name that matches no business unit still gets a JSON answer, with status false and
        // errorCode "-1".
        JSONObject missing = (JSONObject) get("/kapi/businessUnits/query?name=" + enc("1000"));
        assertFalse(missing.getBooleanValue("status"));
        assertEquals("-1", missing.getString("errorCode"));
    }

    @Test
    void saleOrgMappingGivesCustomerOfMappedCompany() {
        // The mapping endpoint is called by POST with an empty body; both parameters travel in the
        // query string.
        JSONObject ok = postObject("/kapi/saleorgmapping/query?orgName=" + enc("长城智选（重庆）汽车销售有限公司")
                + "&model=" + enc("坦克 坦克700 Hi4-T"), "");
        assertEquals("C0002", ok.getJSONObject("data").getString("number"));
        // Same organization with a model that has no mapping, so the answer carries the not-found
        // message checked below.
        JSONObject unmapped = postObject("/kapi/saleorgmapping/query?orgName=" + enc("长城智选（重庆）汽车销售有限公司")
                + "&model=" + enc("哈弗H6"), "");
        assertEquals("未查询到销售公司映射关系！", unmapped.getString("message"));
    }
}

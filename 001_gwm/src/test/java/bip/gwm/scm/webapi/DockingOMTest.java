/*
 * Checks the vehicle data that a storage-type 1 PurIn save attaches to a material, and the
 * signature check of the service that supplies it. The first two tests store materials, save a
 * purchase inbound bill for each through PurInTest's helpers, and read back the material's
 * references and the bip_product_archives row for its model. The last test calls the URL from the
 * bip_urldz row URL_XJH directly, signing with SignUtils and that row's secret id and key.
 * Materials are matched by number in shared data, so each test uses its own numbers.
 */
package bip.gwm.scm.webapi;

import static bip.gwm.RunnerTestSupport.data;
import static bip.gwm.RunnerTestSupport.store;
import static bip.gwm.scm.webapi.PurInTest.ZX_ORG;
import static bip.gwm.scm.webapi.PurInTest.purin;
import static bip.gwm.scm.webapi.PurInTest.savedBill;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bravobex.dtc.sign.utils.SignUtils;

import org.junit.jupiter.api.Test;

/** DockingOM.OM reached from PurIn's storage type 1, and SignUtils headers checked by the OM service. */
class DockingOMTest {

    /**
     * Uses orElseThrow, so a material missing from the store fails the test at once with
     * NoSuchElementException.
     */
    private static JSONObject material(String number) {
        return data("bd_material").stream().filter(m -> number.equals(m.getString("number"))).findFirst().orElseThrow();
    }

    /**
     * Counts rows of an entity by number, to prove basic data was reused rather than created
     * again.
     */
    private static long count(String entity, String number) {
        return data(entity).stream().filter(o -> number.equals(o.getString("number"))).count();
    }

    /**
     * Collects the referenced numbers from each row of an entry list into a set, so the order of
     * rows and duplicates don't matter.
     */
    private static Set<String> numbers(JSONArray rows, String field) {
        return rows.stream().map(r -> ((JSONObject) r).getJSONObject(field).getString("number")).collect(Collectors.toSet());
    }

    @Test
    void vehicleDataCreatesBasicDataArchiveAndMaterialReferencesThenIsReused() {
        // Both materials are stored before any bill, so the second save can find the archive and
        // basic data that the first one created.
        store("bd_material", Map.of("number", "WEY-001", "name", "蓝山 星河蓝", "baseunit", 520));
        store("bd_material", Map.of("number", "WEY-002", "name", "蓝山 月光白", "baseunit", 520));
        savedBill(purin("1", ZX_ORG, "F3001", "WEY-001"));

        JSONObject first = material("WEY-001");
        assertEquals(30010L, first.getJSONObject("bip_vehicle_model").getLongValue("id"));
        assertEquals("CC6481BH01", first.getJSONObject("bip_car_model").getString("number"));
        assertEquals("CC6481BH01-LS", first.getJSONObject("bip_comvehicle_model").getString("number"));
        assertEquals("2024款-黑色内饰", first.getJSONObject("bip_vehiclestyle").getString("number"));
        assertEquals("蓝山 DHT-PHEV 四驱旗舰版", first.getJSONObject("bip_vehicleallocation").getString("name"));
        assertEquals("GW4N20", first.getJSONObject("bip_engine_type").getString("number"));
        assertEquals("星河蓝", first.getJSONObject("bip_vehiclecolour").getString("number"));
        // Multi-select optionals are a list of rows whose fbasedataid holds the referenced item.
        assertEquals(Set.of("全景天窗", "智能座舱"), numbers(first.getJSONArray("bip_vehicleoptional"), "fbasedataid"));

        // a second material of the same model: the basic data and the archive are reused, the archive extended
        savedBill(purin("1", ZX_ORG, "F3001", "WEY-002"));
        JSONObject second = material("WEY-002");
        assertEquals(first.getJSONObject("bip_car_model").getLongValue("id"), second.getJSONObject("bip_car_model").getLongValue("id"));
        assertEquals("月光白", second.getJSONObject("bip_vehiclecolour").getString("number"));
        // Each pair is an entity and a number. Exactly one row of each after both saves means none
        // was created twice.
        for (String[] basic : new String[][]{{"bip_vehicle_model", "魏牌"}, {"bip_car_model", "CC6481BH01"}, {"bip_vehiclestyle", "2024款-黑色内饰"},
                {"bip_engine_type", "GW4N20"}, {"bip_vehicleoptional", "全景天窗"}}) {
            assertEquals(1, count(basic[0], basic[1]), basic[0]);
        }
        List<JSONObject> archives = data("bip_product_archives").stream()
                .filter(a -> "CC6481BH01-LS".equals(a.getJSONObject("bip_comvehicle_model").getString("number"))).collect(Collectors.toList());
        assertEquals(1, archives.size());
        // The single archive holds both materials' colours. Its optionals gain 激光雷达, which the
        // first material lacks, so the second save extends the archive's entries rather than
        // replacing them.
        assertEquals(Set.of("星河蓝", "月光白"), numbers(archives.get(0).getJSONArray("bip_entryentity1"), "bip_color"));
        assertEquals(Set.of("全景天窗", "智能座舱", "激光雷达"), numbers(archives.get(0).getJSONArray("bip_entryentity"), "bip_optional"));
    }

    @Test
    void vehicleWithoutOptionalsStillUpdatesMaterialAndArchiveColours() {
        // no optional keys at all, then an optional code without its list
        for (String number : new String[]{"WEY-003", "WEY-004"}) {
            // Each material still gets its car model even though its vehicle data has no usable
            // optionals.
            store("bd_material", Map.of("number", number, "name", "摩卡", "baseunit", 520));
            savedBill(purin("1", ZX_ORG, "F3001", number));
            assertEquals("CC6483BH05", material(number).getJSONObject("bip_car_model").getString("number"));
        }
        List<JSONObject> archives = data("bip_product_archives").stream()
                .filter(a -> "CC6483BH05-MK".equals(a.getJSONObject("bip_comvehicle_model").getString("number"))).collect(Collectors.toList());
        assertEquals(1, archives.size());
        // One archive holding both colours shows that the archive is found and extended on the
        // second save even without optionals.
        assertEquals(Set.of("天青", "极光绿"), numbers(archives.get(0).getJSONArray("bip_entryentity1"), "bip_color"));
    }

    @Test
    void omServiceAnswersOnlyRequestsSignedWithTheAppSecret() {
        JSONObject urldz = data("bip_urldz").stream().filter(u -> "URL_XJH".equals(u.getString("number"))).findFirst().orElseThrow();
        // The "Ex" path suffix and the query parameters are part of the signed URL, so the check
        // covers a query string as well as the path.
        String url = urldz.getString("bip_url") + "Ex?channel=bip&batch=7";
        Map<String, String> body = Map.of("materialNumber", "WEY-002");

        Map<String, String> signed = SignUtils.createSignHeader(urldz.getString("bip_secretid"), urldz.getString("bip_secretkey"), url, "post");
        assertEquals("月光白", HttpSKUtils.sendPost(signed, body, url).getJSONObject("data").getString("vehicleColor"));
        // a value with an encoded space, a plus sign and an encoded ampersand and equals sign
        String encoded = url + "&note=a%20b+c%26d%3De";
        // The header is built over the encoded URL exactly as sent. The request must still be
        // answered, so the service's check has to match a signature made over the encoded query.
        Map<String, String> encodedSigned = SignUtils.createSignHeader(urldz.getString("bip_secretid"), urldz.getString("bip_secretkey"), encoded, "post");
        assertEquals("月光白", HttpSKUtils.sendPost(encodedSigned, body, encoded).getJSONObject("data").getString("vehicleColor"));

        // Only the key differs, so a 401 code with no data shows that the secret itself is
        // verified, not merely that the headers are present.
        Map<String, String> wrongSecret = SignUtils.createSignHeader(urldz.getString("bip_secretid"), "not-the-secret", url, "post");
        JSONObject refused = HttpSKUtils.sendPost(wrongSecret, body, url);
        assertEquals(401, refused.getIntValue("code"));
        assertNull(refused.get("data"));
    }
}

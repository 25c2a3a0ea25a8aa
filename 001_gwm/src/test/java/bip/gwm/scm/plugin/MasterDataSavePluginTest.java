/*
 * Saves customers and materials through the host's save API and reads them back to check the
 * fields the save plugins derive. A company customer gets its tax register number from the social
 * credit code, create org 1000 and group Z001 under standard JBFLBZ, while a personal customer
 * gets no register number. A material gets a default base unit, material type, group standard and
 * service attribute, and keeps a group or unit that was sent.
 */
package bip.gwm.scm.plugin;

import static bip.gwm.RunnerTestSupport.find;
import static bip.gwm.RunnerTestSupport.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

/** CustomerPlugin on bd_customer and MaterialPlugin on bd_material, through the host's save API. */
class MasterDataSavePluginTest {

    @Test
    void companyCustomerGetsRegisterNumberOrgAndGroup() {
        // Type 1 is the company case, so its social credit code is copied into tx_register_no.
        long id = save("bd_customer", Map.of("number", "C1301", "name", "保定新车贸易有限公司", "type", "1",
                "societycreditcode", "91130600MA0000013B"));
        JSONObject customer = find("bd_customer", id);
        assertEquals("91130600MA0000013B", customer.getString("tx_register_no"));
        assertEquals("1000", customer.getJSONObject("createorg").getString("number"));
        // The group-standard row is added by the save, since the sent customer has none.
        JSONObject group = customer.getJSONArray("entry_groupstandard").getJSONObject(0);
        assertEquals("JBFLBZ", group.getJSONObject("standardid").getString("number"));
        assertEquals("Z001", group.getJSONObject("groupid").getString("number"));
    }

    @Test
    void personalCustomerHasNoRegisterNumber() {
        // With type 4 the credit code is not copied, even though one is given.
        JSONObject customer = find("bd_customer", save("bd_customer", Map.of("number", "C1302", "name", "李四", "type", "4",
                "societycreditcode", "X")));
        assertNull(customer.get("tx_register_no"));
    }

    @Test
    void materialGetsDefaultsAndKeepsItsGroup() {
        // The sent group CL01 is kept while standard JBFLBZ is filled in beside it; base unit
        // vehicle, material type 1 and service attribute 1001 come from the save.
        JSONObject material = find("bd_material", save("bd_material", Map.of("number", "CAR01401", "name", "坦克500",
                "entry_groupstandard", List.of(Map.of("groupid", Map.of("number", "CL01"))))));
        assertEquals("vehicle", material.getJSONObject("baseunit").getString("number"));
        assertEquals("1", material.getString("materialtype"));
        JSONObject group = material.getJSONArray("entry_groupstandard").getJSONObject(0);
        assertEquals("JBFLBZ", group.getJSONObject("standardid").getString("number"));
        assertEquals("CL01", group.getJSONObject("groupid").getString("number"));
        assertEquals("1001", material.getJSONArray("serviceattribute").getJSONObject(0).getJSONObject("serviceattribute").getString("number"));

        // A baseunit_number sent at the top level becomes the base unit in place of the vehicle
        // default, and an empty group row still saves.
        JSONObject withUnit = find("bd_material", save("bd_material", Map.of("number", "CAR01402", "name", "配件",
                "baseunit_number", "pcs", "entry_groupstandard", List.of(Map.of()))));
        assertEquals("pcs", withUnit.getJSONObject("baseunit").getString("number"));
    }
}

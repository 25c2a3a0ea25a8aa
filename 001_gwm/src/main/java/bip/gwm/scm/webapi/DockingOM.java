/*
 * Pulls vehicle attributes for one material number from a remote HTTP service and mirrors them
 * into the platform's base data. OM reads the endpoint and keys from a configuration record, signs
 * one POST per matching material, and walks the returned data map through a nested chain: brand,
 * vehicle model, small model, style, configuration, engine and colour. Each level is looked up by
 * its text, created and pushed through save, submit and audit when absent, and only reached when
 * the previous field is non-empty. Once colour is reached, OM splits the optional list, maintains
 * a product archive keyed by six of those references, and writes every reference onto the material
 * through fillData and saveBasicData. The three static fields are shared by all instances and
 * rewritten at the start of each OM call.
 */
package bip.gwm.scm.webapi;

import com.alibaba.fastjson.JSONObject;
import com.bravobex.dtc.sign.utils.SignUtils;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;

import org.apache.commons.lang3.ObjectUtils;

/**
 * OM接口对接：按物料编码拉取整车信息并同步基础资料
 */
public class DockingOM {
    /**
     * These three static fields are shared by every instance of the class; OM overwrites all of
     * them from the configuration record before any request is signed or sent, so their values
     * only mean something once an OM call has started.
     */
    private static String getDailyPlanByKingDee= "";
    private static String appid= "";
    private static String appsecret = "";
    /**
     * Runs the whole sync for materials whose number equals the argument and returns nothing.
     * There is no try block here, so an exception from the configuration lookup, the HTTP call or
     * any persistence call ends the method and leaves the remaining materials unprocessed. Failed
     * save, submit or audit results, by contrast, are not raised or returned.
     */
    public void OM(String number) {
        // The configuration is found by the fixed number "URL_XJH", and only the URL and the two
        // key fields are selected.
        DynamicObject bip_urldz = BusinessDataServiceHelper.loadSingle("bip_urldz",
                "bip_url,bip_secretid,bip_secretkey",
                new QFilter[]{new QFilter("number", "=", "URL_XJH")});
        // This is the base URL; the request address is this value with "Ex" appended at both use
        // sites below.
        getDailyPlanByKingDee = bip_urldz.getString("bip_url");
        appid = bip_urldz.getString("bip_secretid");
        appsecret = bip_urldz.getString("bip_secretkey");

        // The filter is an exact match on number, so an empty or partial argument matches only
        // materials numbered exactly that way.
        QFilter qFilter = new QFilter("number","=",number);
        // Only the number property is selected, so these objects serve as keys for the loop. With
        // zero matches no request is sent at all, and several materials with the same number each
        // get their own request and update.
        DynamicObject[] materialObjs = BusinessDataServiceHelper.load("bd_material","number", qFilter.toArray());
        for (DynamicObject materialObj : materialObjs) {
            // The number sent is the one read back from the stored record, not the raw argument.
            String materialNumber = materialObj.get("number").toString();
            // The signature is computed for the configured URL with "Ex" appended and for method
            // "post". That is the same URL sendPost receives, so the two must change together.
            Map<String, String> signHeader = SignUtils.createSignHeader(appid, appsecret, getDailyPlanByKingDee+"Ex", "post");
            // The request body carries a single field, materialNumber; everything else the service
            // needs must come from the signed headers.
            Map<String, String> requestBody = new HashMap<>();
            requestBody.put("materialNumber",materialNumber);
            // HttpSKUtils.sendPost receives the same signed headers and URL; its JSON reply is
            // expected to carry the vehicle attributes under "data".
            JSONObject jsonObject = HttpSKUtils.sendPost(signHeader, requestBody, getDailyPlanByKingDee+"Ex");
            // The cast relies on "data" being a JSON object, which fastjson exposes as a
            // JSONObject implementing Map; when the key is absent the result is null and the check
            // below skips this material.
            Map<String, Object> materialMap = (Map<String, Object>) jsonObject.get("data");
            // When the data map is empty or lacks materialNumber, nothing is created or saved for
            // this material and the loop moves on.
            if (ObjectUtils.isNotEmpty(materialMap) && (materialMap.get("materialNumber") != null)) {
                // materialSave gathers the resolved references under the same keys fillData later
                // copies onto the material, so the keys here and in fillData must match.
                Map<String, Object> materialSave = new HashMap<>();
                //品牌
                DynamicObject bip_vehicle_model = null;
                // Brand gates everything else: every later level is nested inside this block, so a
                // reply without carBrandName creates nothing and leaves the material unchanged.
                if (!ObjectUtils.isEmpty(materialMap.get("carBrandName"))){
                    // The brand text is used both as the lookup number and, below, as number and
                    // name of the record, so one text maps to one record.
                    bip_vehicle_model = BusinessDataServiceHelper.loadSingle("bip_vehicle_model",
                            new QFilter("number", "=", materialMap.get("carBrandName")).toArray());
                    if (bip_vehicle_model != null) {
                        // For an existing record number and name are only set in memory; they
                        // reach storage through saveBasicData near the end, which only runs when
                        // the chain gets as far as vehicleColor.
                        bip_vehicle_model.set("number", materialMap.get("carBrandName"));
                        bip_vehicle_model.set("name", materialMap.get("carBrandName"));
                    }else {
                        bip_vehicle_model = BusinessDataServiceHelper.newDynamicObject("bip_vehicle_model");
                        // setDyobj returns the first org numbered "1000", or null when none
                        // exists, in which case createorg is set to null.
                        bip_vehicle_model.set("createorg", setDyobj("1000", "bos_adminorg"));
                        // The creator is the user running this call, read fresh for each new
                        // record.
                        long currentUserId = UserServiceHelper.getCurrentUserId();
                        bip_vehicle_model.set("creator", currentUserId);
                        bip_vehicle_model.set("name", materialMap.get("carBrandName"));
                        bip_vehicle_model.set("number", materialMap.get("carBrandName"));
                        bip_vehicle_model.set("enable", "1");
                        bip_vehicle_model.set("status", "A");
                        //保存
                        OperationResult save = OperationServiceHelper.executeOperate("save", bip_vehicle_model.getDynamicObjectType().getName(), new DynamicObject[]{bip_vehicle_model}, OperateOption.create());
                        if (save.isSuccess()) {
                            OperationResult submit = OperationServiceHelper.executeOperate("submit", bip_vehicle_model.getDynamicObjectType().getName(), new DynamicObject[]{bip_vehicle_model}, OperateOption.create());
                            if (submit.isSuccess()) {
                                OperationServiceHelper.executeOperate("audit", bip_vehicle_model.getDynamicObjectType().getName(), new DynamicObject[]{bip_vehicle_model}, OperateOption.create());
                            }
                        }
                    }
                    materialSave.put("bip_vehicle_model",bip_vehicle_model);
                    //整车型号
                    DynamicObject bip_car_model = null;
                    // Vehicle model is the second level; without vehicleModel the brand is still
                    // put into materialSave, but nothing is persisted for the brand's in-memory
                    // changes and the material is not saved.
                    if (!ObjectUtils.isEmpty(materialMap.get("vehicleModel"))){
                        bip_car_model = BusinessDataServiceHelper.loadSingle("bip_car_model",
                                new QFilter("number", "=", materialMap.get("vehicleModel")).toArray());
                        if (bip_car_model != null) {
                            bip_car_model.set("number", materialMap.get("vehicleModel"));
                            bip_car_model.set("name", materialMap.get("vehicleModel"));
                        }else {
                            bip_car_model = BusinessDataServiceHelper.newDynamicObject("bip_car_model");
                            // This entity keeps its organisation in bip_orgfield rather than
                            // createorg; the field name differs per entity and must stay as
                            // written when copying this block.
                            bip_car_model.set("bip_orgfield", setDyobj("1000", "bos_adminorg"));
                            long currentUserId = UserServiceHelper.getCurrentUserId();
                            bip_car_model.set("creator", currentUserId);
                            bip_car_model.set("name", materialMap.get("vehicleModel"));
                            bip_car_model.set("number", materialMap.get("vehicleModel"));
                            bip_car_model.set("enable", "1");
                            bip_car_model.set("status", "A");
                            //保存
                            OperationResult save = OperationServiceHelper.executeOperate("save", bip_car_model.getDynamicObjectType().getName(), new DynamicObject[]{bip_car_model}, OperateOption.create());
                            if (save.isSuccess()) {
                                OperationResult submit = OperationServiceHelper.executeOperate("submit", bip_car_model.getDynamicObjectType().getName(), new DynamicObject[]{bip_car_model}, OperateOption.create());
                                if (submit.isSuccess()) {
                                    OperationServiceHelper.executeOperate("audit", bip_car_model.getDynamicObjectType().getName(), new DynamicObject[]{bip_car_model}, OperateOption.create());
                                }
                            }
                        }
                        materialSave.put("bip_car_model",bip_car_model);
                        //小车型号
                        DynamicObject bip_comvehicle_model = null;
                        // Small model is the third level and follows the same load-or-create
                        // pattern, keyed by vehicleModelNo.
                        if (!ObjectUtils.isEmpty(materialMap.get("vehicleModelNo"))){
                            bip_comvehicle_model = BusinessDataServiceHelper.loadSingle("bip_comvehicle_model",
                                    new QFilter("number", "=", materialMap.get("vehicleModelNo")).toArray());
                            if (bip_comvehicle_model != null) {
                                bip_comvehicle_model.set("number", materialMap.get("vehicleModelNo"));
                                bip_comvehicle_model.set("name", materialMap.get("vehicleModelNo"));
                            }else {
                                bip_comvehicle_model = BusinessDataServiceHelper.newDynamicObject("bip_comvehicle_model");
                                bip_comvehicle_model.set("createorg", setDyobj("1000", "bos_adminorg"));
                                long currentUserId = UserServiceHelper.getCurrentUserId();
                                bip_comvehicle_model.set("creator", currentUserId);
                                bip_comvehicle_model.set("name", materialMap.get("vehicleModelNo"));
                                bip_comvehicle_model.set("number", materialMap.get("vehicleModelNo"));
                                bip_comvehicle_model.set("enable", "1");
                                bip_comvehicle_model.set("status", "A");
                                //保存
                                OperationResult save = OperationServiceHelper.executeOperate("save", bip_comvehicle_model.getDynamicObjectType().getName(), new DynamicObject[]{bip_comvehicle_model}, OperateOption.create());
                                if (save.isSuccess()) {
                                    OperationResult submit = OperationServiceHelper.executeOperate("submit", bip_comvehicle_model.getDynamicObjectType().getName(), new DynamicObject[]{bip_comvehicle_model}, OperateOption.create());
                                    if (submit.isSuccess()) {
                                        OperationServiceHelper.executeOperate("audit", bip_comvehicle_model.getDynamicObjectType().getName(), new DynamicObject[]{bip_comvehicle_model}, OperateOption.create());
                                    }
                                }
                            }
                            materialSave.put("bip_comvehicle_model",bip_comvehicle_model);
                            //汽车款型
                            DynamicObject bip_vehiclestyle = null;
                            // The style is entered when at least one of yearStyle and
                            // vehicleInterior is present, and its number is built from them in one
                            // of three forms chosen by which one is empty.
                            if (!ObjectUtils.isEmpty(materialMap.get("yearStyle")) || !ObjectUtils.isEmpty(materialMap.get("vehicleInterior"))){
                                if(ObjectUtils.isEmpty(materialMap.get("yearStyle"))){
                                    // Only interior present: the number is the interior text
                                    // followed by 内饰, so vehicleInterior "Black" gives "Black内饰".
                                    bip_vehiclestyle = BusinessDataServiceHelper.loadSingle("bip_vehiclestyle",
                                            new QFilter("number", "=", materialMap.get("vehicleInterior")+"内饰").toArray());
                                    if (bip_vehiclestyle != null) {
                                        bip_vehiclestyle.set("number", materialMap.get("vehicleInterior")+"内饰");
                                        bip_vehiclestyle.set("name", materialMap.get("vehicleInterior")+"内饰");
                                    }else {
                                        bip_vehiclestyle = BusinessDataServiceHelper.newDynamicObject("bip_vehiclestyle");
                                        bip_vehiclestyle.set("createorg", setDyobj("1000", "bos_adminorg"));
                                        long currentUserId = UserServiceHelper.getCurrentUserId();
                                        bip_vehiclestyle.set("creator", currentUserId);
                                        bip_vehiclestyle.set("name", materialMap.get("vehicleInterior")+"内饰");
                                        bip_vehiclestyle.set("number", materialMap.get("vehicleInterior")+"内饰");
                                        bip_vehiclestyle.set("enable", "1");
                                        bip_vehiclestyle.set("status", "A");
                                        //保存
                                        OperationResult save = OperationServiceHelper.executeOperate("save", bip_vehiclestyle.getDynamicObjectType().getName(), new DynamicObject[]{bip_vehiclestyle}, OperateOption.create());
                                        if (save.isSuccess()) {
                                            OperationResult submit = OperationServiceHelper.executeOperate("submit", bip_vehiclestyle.getDynamicObjectType().getName(), new DynamicObject[]{bip_vehiclestyle}, OperateOption.create());
                                            if (submit.isSuccess()) {
                                                OperationServiceHelper.executeOperate("audit", bip_vehiclestyle.getDynamicObjectType().getName(), new DynamicObject[]{bip_vehiclestyle}, OperateOption.create());
                                            }
                                        }
                                    }
                                }else if (ObjectUtils.isEmpty(materialMap.get("vehicleInterior"))){
                                    // Only yearStyle present: the number is the year style, a
                                    // hyphen and 内饰, so yearStyle "Y1" gives "Y1-内饰".
                                    bip_vehiclestyle = BusinessDataServiceHelper.loadSingle("bip_vehiclestyle",
                                            new QFilter("number", "=", materialMap.get("yearStyle")+"-内饰").toArray());
                                    if (bip_vehiclestyle != null) {
                                        bip_vehiclestyle.set("number", materialMap.get("yearStyle")+"-内饰");
                                        bip_vehiclestyle.set("name", materialMap.get("yearStyle")+"-内饰");
                                    }else {
                                        bip_vehiclestyle = BusinessDataServiceHelper.newDynamicObject("bip_vehiclestyle");
                                        bip_vehiclestyle.set("createorg", setDyobj("1000", "bos_adminorg"));
                                        long currentUserId = UserServiceHelper.getCurrentUserId();
                                        bip_vehiclestyle.set("creator", currentUserId);
                                        bip_vehiclestyle.set("name", materialMap.get("yearStyle")+"-内饰");
                                        bip_vehiclestyle.set("number", materialMap.get("yearStyle")+"-内饰");
                                        bip_vehiclestyle.set("enable", "1");
                                        bip_vehiclestyle.set("status", "A");
                                        //保存
                                        OperationResult save = OperationServiceHelper.executeOperate("save", bip_vehiclestyle.getDynamicObjectType().getName(), new DynamicObject[]{bip_vehiclestyle}, OperateOption.create());
                                        if (save.isSuccess()) {
                                            OperationResult submit = OperationServiceHelper.executeOperate("submit", bip_vehiclestyle.getDynamicObjectType().getName(), new DynamicObject[]{bip_vehiclestyle}, OperateOption.create());
                                            if (submit.isSuccess()) {
                                                OperationServiceHelper.executeOperate("audit", bip_vehiclestyle.getDynamicObjectType().getName(), new DynamicObject[]{bip_vehiclestyle}, OperateOption.create());
                                            }
                                        }
                                    }
                                }else if (ObjectUtils.isNotEmpty(materialMap.get("yearStyle")) && ObjectUtils.isNotEmpty(materialMap.get("vehicleInterior"))){
                                    // Both present: year style, hyphen, interior and 内饰, so "Y1"
                                    // and "Black" give "Y1-Black内饰". The same string is used for
                                    // the lookup and for number and name, so all three must stay
                                    // in step.
                                    bip_vehiclestyle = BusinessDataServiceHelper.loadSingle("bip_vehiclestyle",
                                            new QFilter("number", "=", materialMap.get("yearStyle")+"-"+materialMap.get("vehicleInterior")+"内饰").toArray());
                                    if (bip_vehiclestyle != null) {
                                        bip_vehiclestyle.set("number", materialMap.get("yearStyle")+"-"+materialMap.get("vehicleInterior")+"内饰");
                                        bip_vehiclestyle.set("name", materialMap.get("yearStyle")+"-"+materialMap.get("vehicleInterior")+"内饰");
                                    }else {
                                        bip_vehiclestyle = BusinessDataServiceHelper.newDynamicObject("bip_vehiclestyle");
                                        bip_vehiclestyle.set("createorg", setDyobj("1000", "bos_adminorg"));
                                        long currentUserId = UserServiceHelper.getCurrentUserId();
                                        bip_vehiclestyle.set("creator", currentUserId);
                                        bip_vehiclestyle.set("name", materialMap.get("yearStyle")+"-"+materialMap.get("vehicleInterior")+"内饰");
                                        bip_vehiclestyle.set("number", materialMap.get("yearStyle")+"-"+materialMap.get("vehicleInterior")+"内饰");
                                        bip_vehiclestyle.set("enable", "1");
                                        bip_vehiclestyle.set("status", "A");
                                        //保存
                                        OperationResult save = OperationServiceHelper.executeOperate("save", bip_vehiclestyle.getDynamicObjectType().getName(), new DynamicObject[]{bip_vehiclestyle}, OperateOption.create());
                                        if (save.isSuccess()) {
                                            OperationResult submit = OperationServiceHelper.executeOperate("submit", bip_vehiclestyle.getDynamicObjectType().getName(), new DynamicObject[]{bip_vehiclestyle}, OperateOption.create());
                                            if (submit.isSuccess()) {
                                                OperationServiceHelper.executeOperate("audit", bip_vehiclestyle.getDynamicObjectType().getName(), new DynamicObject[]{bip_vehiclestyle}, OperateOption.create());
                                            }
                                        }
                                    }
                                }
                                // Inside this block one of the three branches has run, so the
                                // style put here is not null.
                                materialSave.put("bip_vehiclestyle",bip_vehiclestyle);
                                //配置描述
                                DynamicObject bip_vehicleallocation = null;
                                if (!ObjectUtils.isEmpty(materialMap.get("configurationName"))) {
                                    // Unlike the other levels, configuration is looked up by name,
                                    // not number; a found record then has its number overwritten
                                    // with the configuration name as well.
                                    bip_vehicleallocation = BusinessDataServiceHelper.loadSingle("bip_vehicleallocation",
                                            new QFilter("name", "=", materialMap.get("configurationName")).toArray());
                                    if (bip_vehicleallocation != null) {
                                        bip_vehicleallocation.set("number", materialMap.get("configurationName"));
                                        bip_vehicleallocation.set("name", materialMap.get("configurationName"));
                                    } else {
                                        bip_vehicleallocation = BusinessDataServiceHelper.newDynamicObject("bip_vehicleallocation");
                                        bip_vehicleallocation.set("createorg", setDyobj("1000", "bos_adminorg"));
                                        long currentUserId = UserServiceHelper.getCurrentUserId();
                                        bip_vehicleallocation.set("creator", currentUserId);
                                        bip_vehicleallocation.set("name", materialMap.get("configurationName"));
                                        bip_vehicleallocation.set("number", materialMap.get("configurationName"));
                                        bip_vehicleallocation.set("enable", "1");
                                        bip_vehicleallocation.set("status", "A");
                                        //保存
                                        OperationResult save = OperationServiceHelper.executeOperate("save", bip_vehicleallocation.getDynamicObjectType().getName(), new DynamicObject[]{bip_vehicleallocation}, OperateOption.create());
                                        if (save.isSuccess()) {
                                            OperationResult submit = OperationServiceHelper.executeOperate("submit", bip_vehicleallocation.getDynamicObjectType().getName(), new DynamicObject[]{bip_vehicleallocation}, OperateOption.create());
                                            if (submit.isSuccess()) {
                                                OperationServiceHelper.executeOperate("audit", bip_vehicleallocation.getDynamicObjectType().getName(), new DynamicObject[]{bip_vehicleallocation}, OperateOption.create());
                                            }
                                        }
                                    }
                                    materialSave.put("bip_vehicleallocation",bip_vehicleallocation);
                                    //发动机型号
                                    DynamicObject bip_engine_type = null;
                                    // Engine type is the sixth reference, and it is the last one
                                    // needed to identify a product archive.
                                    if (!ObjectUtils.isEmpty(materialMap.get("engineModelNo"))) {
                                        bip_engine_type = BusinessDataServiceHelper.loadSingle("bip_engine_type",
                                                new QFilter("number", "=", materialMap.get("engineModelNo")).toArray());
                                        if (bip_engine_type != null) {
                                            bip_engine_type.set("number", materialMap.get("engineModelNo"));
                                            bip_engine_type.set("name", materialMap.get("engineModelNo"));
                                        } else {
                                            bip_engine_type = BusinessDataServiceHelper.newDynamicObject("bip_engine_type");
                                            // This entity stores its organisation in
                                            // bip_createorg, another per-entity field name to keep
                                            // as written.
                                            bip_engine_type.set("bip_createorg", setDyobj("1000", "bos_adminorg"));
                                            long currentUserId = UserServiceHelper.getCurrentUserId();
                                            bip_engine_type.set("creator", currentUserId);
                                            bip_engine_type.set("name", materialMap.get("engineModelNo"));
                                            bip_engine_type.set("number", materialMap.get("engineModelNo"));
                                            bip_engine_type.set("enable", "1");
                                            bip_engine_type.set("status", "A");
                                            //保存
                                            OperationResult save = OperationServiceHelper.executeOperate("save", bip_engine_type.getDynamicObjectType().getName(), new DynamicObject[]{bip_engine_type}, OperateOption.create());
                                            if (save.isSuccess()) {
                                                OperationResult submit = OperationServiceHelper.executeOperate("submit", bip_engine_type.getDynamicObjectType().getName(), new DynamicObject[]{bip_engine_type}, OperateOption.create());
                                                if (submit.isSuccess()) {
                                                    OperationServiceHelper.executeOperate("audit", bip_engine_type.getDynamicObjectType().getName(), new DynamicObject[]{bip_engine_type}, OperateOption.create());
                                                }
                                            }
                                        }
                                        materialSave.put("bip_engine_type",bip_engine_type);
                                        //车身颜色
                                        DynamicObject bip_vehiclecolour = null;
                                        // Colour is the last gate: the optional list, the product
                                        // archive and every final save of references and the
                                        // material happen only inside this block.
                                        if (!ObjectUtils.isEmpty(materialMap.get("vehicleColor"))) {
                                            bip_vehiclecolour = BusinessDataServiceHelper.loadSingle("bip_vehiclecolour",
                                                    new QFilter("number", "=", materialMap.get("vehicleColor")).toArray());
                                            if (bip_vehiclecolour != null) {
                                                bip_vehiclecolour.set("number", materialMap.get("vehicleColor"));
                                                bip_vehiclecolour.set("name", materialMap.get("vehicleColor"));
                                            } else {
                                                bip_vehiclecolour = BusinessDataServiceHelper.newDynamicObject("bip_vehiclecolour");
                                                bip_vehiclecolour.set("createorg", setDyobj("1000", "bos_adminorg"));
                                                long currentUserId = UserServiceHelper.getCurrentUserId();
                                                bip_vehiclecolour.set("creator", currentUserId);
                                                bip_vehiclecolour.set("name", materialMap.get("vehicleColor"));
                                                bip_vehiclecolour.set("number", materialMap.get("vehicleColor"));
                                                bip_vehiclecolour.set("enable", "1");
                                                bip_vehiclecolour.set("status", "A");
                                                //保存
                                                OperationResult save = OperationServiceHelper.executeOperate("save", bip_vehiclecolour.getDynamicObjectType().getName(), new DynamicObject[]{bip_vehiclecolour}, OperateOption.create());
                                                if (save.isSuccess()) {
                                                    OperationResult submit = OperationServiceHelper.executeOperate("submit", bip_vehiclecolour.getDynamicObjectType().getName(), new DynamicObject[]{bip_vehiclecolour}, OperateOption.create());
                                                    if (submit.isSuccess()) {
                                                        OperationServiceHelper.executeOperate("audit", bip_vehiclecolour.getDynamicObjectType().getName(), new DynamicObject[]{bip_vehiclecolour}, OperateOption.create());
                                                    }
                                                }
                                            }
                                            materialSave.put("bip_vehiclecolour",bip_vehiclecolour);
                                            //物料 bd_material
                                            DynamicObject material = BusinessDataServiceHelper.loadSingle(materialObj.getPkValue(), "bd_material");
                                            //车辆精选列表；没有选装时为一个空项，下面照样走一遍，维护产品档案和车身颜色
                                            List<String> optional = Arrays.asList((ObjectUtils.isEmpty(materialMap.get("optionalCode")) ? "" : ObjectUtils.defaultIfNull(materialMap.get("optional"), "").toString()).split(";"));
                                            // The material was reloaded in full by primary key
                                            // just above, since the earlier load selected only
                                            // number. The list comes from "optional" only when
                                            // "optionalCode" is non-empty and is split on
                                            // semicolons: "A;B" gives two entries, "A;" gives one
                                            // because Java drops trailing empty parts, and ";"
                                            // alone gives none, which skips this block.
                                            if(!optional.isEmpty()){
                                                // Declared outside the loop but reassigned on every
                                                // pass by the ternary below, so no value carries
                                                // over from one entry to the next.
                                                DynamicObject bip_vehicleoptional = null;
                                                // Rows for the material's multi-select optional
                                                // field are built here, each pointing at a record
                                                // through fbasedataid.
                                                DynamicObjectCollection bip_vehicleoptionals = new DynamicObjectCollection();
                                                // The material's existing collection is used only
                                                // for its row type; its current rows are neither
                                                // read nor kept here.
                                                DynamicObjectCollection materialOptionals = material.getDynamicObjectCollection("bip_vehicleoptional");
                                                for (int i = 0; i < optional.size(); i++) {
                                                    String optionalNumber = optional.get(i);
                                                    QFilter optionalFilter = new QFilter("number","=",optionalNumber);
                                                    // An empty entry skips the lookup and creation
                                                    // entirely and leaves the reference null.
                                                    bip_vehicleoptional = optionalNumber.isEmpty() ? null : BusinessDataServiceHelper.loadSingle("bip_vehicleoptional",optionalFilter.toArray());
                                                    if(ObjectUtils.isNotEmpty(bip_vehicleoptional)){
                                                        // A found record keeps its number; only its name is
                                                        // set to the same text.
                                                        bip_vehicleoptional.set("name", optional.get(i));
                                                    }else if (!optionalNumber.isEmpty()) {
                                                        bip_vehicleoptional = BusinessDataServiceHelper.newDynamicObject("bip_vehicleoptional");
                                                        bip_vehicleoptional.set("createorg", setDyobj("1000", "bos_adminorg"));
                                                        long currentUserId = UserServiceHelper.getCurrentUserId();
                                                        bip_vehicleoptional.set("creator", currentUserId);
                                                        bip_vehicleoptional.set("name", optional.get(i));
                                                        bip_vehicleoptional.set("number", optional.get(i));
                                                        bip_vehicleoptional.set("enable", "1");
                                                        bip_vehicleoptional.set("status", "A");
                                                        //保存
                                                        OperationResult save = OperationServiceHelper.executeOperate("save", bip_vehicleoptional.getDynamicObjectType().getName(), new DynamicObject[]{bip_vehicleoptional}, OperateOption.create());
                                                        if (save.isSuccess()) {
                                                            OperationResult submit = OperationServiceHelper.executeOperate("submit", bip_vehicleoptional.getDynamicObjectType().getName(), new DynamicObject[]{bip_vehicleoptional}, OperateOption.create());
                                                            if (submit.isSuccess()) {
                                                                OperationServiceHelper.executeOperate("audit", bip_vehicleoptional.getDynamicObjectType().getName(), new DynamicObject[]{bip_vehicleoptional}, OperateOption.create());
                                                            }
                                                        }
                                                    }
                                                    // Only a resolved record adds a row, so the empty
                                                    // entry of a vehicle without optionals contributes
                                                    // nothing to the material's list.
                                                    if(ObjectUtils.isNotEmpty(bip_vehicleoptional)){
                                                        DynamicObject base = new DynamicObject(materialOptionals.getDynamicObjectType());
                                                        base.set("fbasedataid", bip_vehicleoptional.getPkValue());
                                                        bip_vehicleoptionals.add(base);
                                                    }


                                                    // This block runs once per optional entry, after
                                                    // that entry's record has been loaded or created, so
                                                    // bip_vehicleoptional is the current entry on each
                                                    // pass; the empty entry of a vehicle without
                                                    // optionals leaves it null, and the archive still
                                                    // gets the colour. The archive is only touched when all six
                                                    // references are present. bip_vehiclecolour is not
                                                    // one of them; it is kept in the archive's entry
                                                    // rows instead.
                                                    if( ObjectUtils.isNotEmpty(bip_vehicle_model) && ObjectUtils.isNotEmpty(bip_car_model) && ObjectUtils.isNotEmpty(bip_comvehicle_model) && ObjectUtils.isNotEmpty(bip_vehicleallocation) && ObjectUtils.isNotEmpty(bip_engine_type) && ObjectUtils.isNotEmpty(bip_vehiclestyle)){
                                                        //产品档案：按品牌、整车型号、小车型号、汽车款型、配置描述、发动机型号查询
                                                        QFilter qFilter_da = new QFilter("bip_brand.id", "=", bip_vehicle_model.getPkValue());
                                                        // The archive is identified by brand, vehicle model,
                                                        // small model, configuration, engine and style
                                                        // together; colour and optionals are not part of the
                                                        // key, so one archive collects several of each.
                                                        qFilter_da.and("bip_car_model.id","=",bip_car_model.getPkValue());
                                                        qFilter_da.and("bip_comvehicle_model.id","=",bip_comvehicle_model.getPkValue());
                                                        qFilter_da.and("bip_vehicleallocation.id","=",bip_vehicleallocation.getPkValue());
                                                        qFilter_da.and("bip_engine_type.id","=",bip_engine_type.getPkValue());
                                                        qFilter_da.and("bip_style.id","=",bip_vehiclestyle.getPkValue());

                                                        // The selected fields include both entry collections
                                                        // and their reference fields so they can be read and
                                                        // extended before the save.
                                                        DynamicObject bip_product_archives = BusinessDataServiceHelper.loadSingle("bip_product_archives","id,name,number,bip_vehicleallocation,bip_engine_type,bip_brand,bip_car_model,bip_style,bip_comvehicle_model,bip_entryentity1,bip_color,bip_entryentity,bip_optional",qFilter_da.toArray());
                                                        if(ObjectUtils.isNotEmpty(bip_product_archives)){
                                                            //已存在，把没有的车身颜色 车辆优选列表叠加上去
                                                            if(ObjectUtils.isNotEmpty(bip_vehiclecolour)){
                                                                // Colour rows are de-duplicated by primary key: the
                                                                // colour is appended only when no existing row
                                                                // already points at it.
                                                                DynamicObjectCollection bip_entryentity1s = bip_product_archives.getDynamicObjectCollection("bip_entryentity1");
                                                                boolean found = false;
                                                                for (DynamicObject bip_entryentity1 : bip_entryentity1s) {
                                                                    DynamicObject bip_color = bip_entryentity1.getDynamicObject("bip_color");
                                                                    if(bip_vehiclecolour.getPkValue().equals(bip_color.getPkValue())){
                                                                        found = true;
                                                                        break;
                                                                    }
                                                                }
                                                                if(!found){
                                                                    DynamicObject newRow = bip_entryentity1s.addNew();
                                                                    newRow.set("bip_color",bip_vehiclecolour);
                                                                }
                                                            }
                                                            // Only the current pass's optional is added. For
                                                            // "A;B" the first pass creates the archive with the
                                                            // colour and A; the second pass, if that save
                                                            // succeeded, finds it by the same six keys, skips
                                                            // the colour already present and appends B.
                                                            if(ObjectUtils.isNotEmpty(bip_vehicleoptional)){
                                                                DynamicObjectCollection bip_entryentitys = bip_product_archives.getDynamicObjectCollection("bip_entryentity");
                                                                boolean found = false;
                                                                for (DynamicObject bip_entryentity : bip_entryentitys) {
                                                                    DynamicObject bip_optional = bip_entryentity.getDynamicObject("bip_optional");
                                                                    if(bip_vehicleoptional.getPkValue().equals(bip_optional.getPkValue())){
                                                                        found = true;
                                                                        break;
                                                                    }
                                                                }
                                                                if(!found){
                                                                    DynamicObject newRow = bip_entryentitys.addNew();
                                                                    newRow.set("bip_optional",bip_vehicleoptional);
                                                                }
                                                            }
                                                            // An existing archive is saved directly, without the
                                                            // save, submit and audit chain used for the lookup
                                                            // records.
                                                            SaveServiceHelper.save(new DynamicObject[]{bip_product_archives});
                                                        }else {
                                                            //不存在的话 新建
                                                            bip_product_archives = BusinessDataServiceHelper.newDynamicObject("bip_product_archives");
                                                            // Number and name are both "CPDA-" followed by the
                                                            // current time in milliseconds.
                                                            long time = new Date().getTime();
                                                            bip_product_archives.set("number", "CPDA-" + time);
                                                            bip_product_archives.set("name", "CPDA-" + time);
                                                            //品牌
                                                            bip_product_archives.set("bip_brand", bip_vehicle_model);
                                                            //整车型号
                                                            bip_product_archives.set("bip_car_model", bip_car_model);
                                                            //小车型号
                                                            bip_product_archives.set("bip_comvehicle_model", bip_comvehicle_model);
                                                            //汽车款型
                                                            bip_product_archives.set("bip_style", bip_vehiclestyle);
                                                            //配置
                                                            bip_product_archives.set("bip_vehicleallocation", bip_vehicleallocation);
                                                            //发动机
                                                            bip_product_archives.set("bip_engine_type", bip_engine_type);
                                                            long currentUserId = UserServiceHelper.getCurrentUserId();
                                                            bip_product_archives.set("creator", currentUserId);
                                                            bip_product_archives.set("enable","1");
                                                            // A new archive is written with status "C" straight
                                                            // away rather than going through submit and audit.
                                                            bip_product_archives.set("status","C");

                                                            // Same colour de-duplication as for an existing
                                                            // archive, applied to the new object's rows before
                                                            // its first save.
                                                            if(ObjectUtils.isNotEmpty(bip_vehiclecolour)){
                                                                DynamicObjectCollection bip_entryentity1s = bip_product_archives.getDynamicObjectCollection("bip_entryentity1");
                                                                boolean found = false;
                                                                for (DynamicObject bip_entryentity1 : bip_entryentity1s) {
                                                                    DynamicObject bip_color = bip_entryentity1.getDynamicObject("bip_color");
                                                                    if(bip_vehiclecolour.getPkValue().equals(bip_color.getPkValue())){
                                                                        found = true;
                                                                        break;
                                                                    }
                                                                }
                                                                if(!found){
                                                                    DynamicObject newRow = bip_entryentity1s.addNew();
                                                                    newRow.set("bip_color",bip_vehiclecolour);
                                                                }
                                                            }
                                                            // The new archive receives the current pass's
                                                            // optional; later passes of the same material add
                                                            // theirs through the existing-archive branch.
                                                            if(ObjectUtils.isNotEmpty(bip_vehicleoptional)){
                                                                DynamicObjectCollection bip_entryentitys = bip_product_archives.getDynamicObjectCollection("bip_entryentity");
                                                                boolean found = false;
                                                                for (DynamicObject bip_entryentity : bip_entryentitys) {
                                                                    DynamicObject bip_optional = bip_entryentity.getDynamicObject("bip_optional");
                                                                    if(bip_vehicleoptional.getPkValue().equals(bip_optional.getPkValue())){
                                                                        found = true;
                                                                        break;
                                                                    }
                                                                }
                                                                if(!found){
                                                                    DynamicObject newRow = bip_entryentitys.addNew();
                                                                    newRow.set("bip_optional",bip_vehicleoptional);
                                                                }
                                                            }
                                                            //保存
                                                            SaveServiceHelper.save(new DynamicObject[]{bip_product_archives}, OperateOption.create());
                                                        }
                                                    }
                                                }
                                                // The collection is stored even when empty; fillData
                                                // skips an empty collection, so the material then
                                                // keeps whatever optional rows it already had.
                                                materialSave.put("bip_vehicleoptional",bip_vehicleoptionals);
                                            }
                                            // Every reference is saved again here: found records
                                            // persist their refreshed number and name, and records
                                            // created above are saved a second time after their
                                            // chain.
                                            saveBasicData(bip_vehicle_model);
                                            saveBasicData(bip_car_model);
                                            saveBasicData(bip_comvehicle_model);
                                            saveBasicData(bip_vehiclestyle);
                                            saveBasicData(bip_vehicleallocation);
                                            saveBasicData(bip_engine_type);
                                            saveBasicData(bip_vehiclecolour);

                                            //物料资料处理
                                            materialSave.put("modifytime",material.getDate("modifytime"));
                                            //fillData填充数据后保存
                                            material = fillData(material, materialSave);
                                            // The material is saved last, after fillData has
                                            // copied the resolved references onto it.
                                            saveBasicData(material);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 按编码加载资料，取第一条
     * */
    public static DynamicObject setDyobj(String number,String entityName){
        DynamicObject result = null;
        // A null or empty number returns null without querying.
        if (number != null && !number.equals("")) {
            QFilter qFilter = new QFilter("number", "=", number);
            // Only the number property is selected, so the result is suitable as a reference value
            // but not for reading other fields.
            DynamicObject[] matches = BusinessDataServiceHelper.load(entityName, "number", qFilter.toArray());
            if (matches.length > 0) {
                // With several matches the first element of the loaded array is returned; with
                // none the result stays null.
                result = matches[0];
            }
        }
        return result;
    }

    /**
     * 保存资料
     *
     * @param dynamicObject 待保存对象
     */
    private void saveBasicData(DynamicObject dynamicObject) {
        // The object is wrapped in a one-element array, and the save result is not inspected, so a
        // failed save goes unnoticed by callers.
        SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
    }

    /**
     * 填充物料信息
     *
     * @param dynamicObject 填充对象
     * @param materialSave  基础资料
     * @return 填充后的物料对象
     */
    private DynamicObject fillData(DynamicObject dynamicObject, Map<String, Object> materialSave) {
        // Each key is copied only when its value is non-empty, so a missing or empty entry leaves
        // the material's current value untouched; for a map holding only a brand, only
        // bip_vehicle_model changes. The same object is changed in place and returned.
        if (ObjectUtils.isNotEmpty(materialSave.get("bip_comvehicle_model"))) {
            dynamicObject.set("bip_comvehicle_model", materialSave.get("bip_comvehicle_model"));
        }
        if (ObjectUtils.isNotEmpty(materialSave.get("bip_car_model"))) {
            dynamicObject.set("bip_car_model", materialSave.get("bip_car_model"));
        }
        if (ObjectUtils.isNotEmpty(materialSave.get("bip_vehicleallocation"))) {
            dynamicObject.set("bip_vehicleallocation", materialSave.get("bip_vehicleallocation"));
        }
        if (ObjectUtils.isNotEmpty(materialSave.get("bip_vehiclecolour"))) {
            dynamicObject.set("bip_vehiclecolour", materialSave.get("bip_vehiclecolour"));
        }
        if (ObjectUtils.isNotEmpty(materialSave.get("bip_vehicle_model"))) {
            dynamicObject.set("bip_vehicle_model", materialSave.get("bip_vehicle_model"));
        }
        // ObjectUtils.isNotEmpty treats an empty collection as empty, so an optional list with no
        // rows does not replace the material's existing rows.
        if (ObjectUtils.isNotEmpty(materialSave.get("bip_vehicleoptional"))) {
            dynamicObject.set("bip_vehicleoptional", materialSave.get("bip_vehicleoptional"));
        }
        if (ObjectUtils.isNotEmpty(materialSave.get("bip_vehiclestyle"))) {
            dynamicObject.set("bip_vehiclestyle", materialSave.get("bip_vehiclestyle"));
        }
        if (ObjectUtils.isNotEmpty(materialSave.get("bip_engine_type"))) {
            dynamicObject.set("bip_engine_type", materialSave.get("bip_engine_type"));
        }
        if (ObjectUtils.isNotEmpty(materialSave.get("bip_getom"))) {
            dynamicObject.set("bip_getom", materialSave.get("bip_getom"));
        }
        if (ObjectUtils.isNotEmpty(materialSave.get("bip_ommessage"))) {
            dynamicObject.set("bip_ommessage", materialSave.get("bip_ommessage"));
        }
        if (ObjectUtils.isNotEmpty(materialSave.get("bip_ommessage_tag"))) {
            dynamicObject.set("bip_ommessage_tag", materialSave.get("bip_ommessage_tag"));
        }
        return dynamicObject;
    }
}

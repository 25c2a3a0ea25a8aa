/*
 * Open API save hook for payment slips that fills fixed defaults on the first request record, then
 * resolves the payee, the buyer and the payer account. The collection type picks the settlement
 * path: "1" or "2" set one settle type, and any other value needs the payee bank account and bank
 * number and takes the bank name from bd_bebank. The payee is the buyer named on the first entry,
 * unless a bank account number comes with a different payee name; then a customer numbered by that
 * account is looked up or created. The order-check record then gives the buyer number, the
 * personal pay flag and the fallback payee id, and the payer account is defaulted from the org's
 * accounts when it is not fully given.
 */
package bip.gwm.scm.plugin.openApi.paymentSlips;

import bip.base.common.utils.MapUtils;
import bip.base.common.utils.OperationResultUtil;
import bip.gwm.feishu.kd.ABillServiceHelper;

import cn.hutool.core.convert.Convert;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.IBillView;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.openapi.api.plugin.ApiSavePlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PaymentSlipsPlugin implements ApiSavePlugin {
    private static final Logger log = LoggerFactory.getLogger(PaymentSlipsPlugin.class);

    @Override
    public List<Map<String, Object>> preHandleRequestData(List<Map<String, Object>> list) {

        list.get(0).put("payeetype", "bd_customer");
        list.get(0).put("paymenttype", MapUtils.getMap("number", "204"));
        list.get(0).put("currency", MapUtils.getMap("number", "CNY"));
        // 收/付款类型
        String bipCollectionType = (String) list.get(0).get("bip_collection_type");
        // Types "1" and "2" skip all payee bank checks. Any other value, null included, needs
        // payeebanknum, payeebank and its number, and each missing one stops the save with its own
        // message.
        if ("1".equals(bipCollectionType) || "2".equals(bipCollectionType)) {
            list.get(0).put("settletype", MapUtils.getMap("number", "JSFS13"));
            list.get(0).put("paymentidentify", MapUtils.getMap("number", "FKBS02"));
        } else {
            //1.	收款方银行账号：payeebanknum
            //2.	收款方银行：payeebank
            //2.1 银行名称 默认取档案上的银行名称：payeebankname
            //3.联行号：recbanknumber  直接写入联行号字段
            if (list.get(0).get("payeebanknum") == null) {
                throw new RuntimeException("收款方银行账号不能为空！");
            }
            HashMap<String, Object> payeebank = (HashMap<String, Object>) list.get(0).get("payeebank");
            if (payeebank == null) {
                throw new RuntimeException("收款银行不能为空！");
            }
            String number = (String) payeebank.get("number");
            if (number == null) {
                throw new RuntimeException("收款银行联行号不能为空！");
            }
            // The given bank number must match a bd_bebank record, and that record's name
            // overwrites any payeebankname the caller sent.
            DynamicObject bank = BusinessDataServiceHelper.loadSingle("bd_bebank", new QFilter("number", "=", number).toArray());
            if (bank == null) {
                throw new RuntimeException("未找到收款银行信息！");
            }
            list.get(0).put("payeebankname", bank.getString("name"));
            // If reading the bank number fails, it is only logged, and the save goes on without
            // recbanknumber.
            try {
                list.get(0).put("recbanknumber", bank.getString("number"));
            } catch (Exception e) {
                log.info("【银行行号输入有误！");
            }
            //结算方式转账
            list.get(0).put("settletype", MapUtils.getMap("number", "JSFS04"));
            list.get(0).put("paymentidentify", MapUtils.getMap("number", "FKBS01"));
        }
        //收款方类型：bd_customer
        list.get(0).put("itempayeetype", "bd_customer");
        // Bill type is given by id, while the other defaults here are given by number.
        list.get(0).put("billtype", MapUtils.getMap("id", 326564972232466432L));
        list.get(0).put("bip_paymentnature", MapUtils.getMap("number", "62"));
        // expectdate is the server time at the moment the request is handled.
        list.get(0).put("expectdate", new Date());
        // itempayee and the first entry's bip_basedatafield2kehu must both be present. Their names
        // decide the payee path below.
        HashMap<String, Object> itemPayeeMap = (HashMap<String, Object>) list.get(0).get("itempayee");
        String itemPayeeName = (String) itemPayeeMap.get("name");
        ArrayList<HashMap<String, Object>> entrymaps = (ArrayList<HashMap<String, Object>>) list.get(0).get("entry");
        Map<String, Object> bip_basedatafield2kehuMap = (Map<String, Object>) entrymaps.get(0).get("bip_basedatafield2kehu");
        String buyCarName = (String) bip_basedatafield2kehuMap.get("name");
        String payeebanknum = (String) list.get(0).get("payeebanknum");
        // payeeNumber stays empty unless a differing payee name comes with a bank account number.
        // Empty means the buyer's customer number from order-check is used later.
        String payeeNumber = "";
        if (payeebanknum != null) {
            // With equal names the payee is the buyer. A null itempayee name throws here.
            if (itemPayeeName.equals(buyCarName)) {
                itemPayeeMap.put("name", buyCarName);
                itemPayeeName = buyCarName;
            } else {
                payeeNumber = payeebanknum;
                // The bank account number serves as both the number and the idno of the payee
                // customer.
                QFilter qFilter = new QFilter("number", "=", payeebanknum);
                DynamicObject existingCustomer = BusinessDataServiceHelper.loadSingle("bd_customer", qFilter.toArray());
                if (existingCustomer == null) {
                    // 实际付款人不存在时新建客户
                    IBillView view = (IBillView) ABillServiceHelper.createAddView("bd_customer");
                    view.getModel().setValue("number", payeebanknum);
                    view.getModel().setValue("name", itemPayeeName);
                    view.getModel().setValue("type", "4");
                    view.getModel().setItemValueByNumber("createorg", "1000");
                    view.getModel().setValue("idno", payeebanknum);
                    OperationResult res = ABillServiceHelper.saveOperate(view);

                    if (res.isSuccess()) {
                        view.invokeOperation("submit");
                        view.invokeOperation("audit");
                        log.info("新增返回结果{}", res);
                    } else {
                        // The view is closed before throwing, so it is not left open when the save
                        // fails.
                        view.close();
                        String errorMsg = OperationResultUtil.handleErrorMsg(res);
                        throw new RuntimeException("新增实际付款人" + itemPayeeName + "客户失败:" + errorMsg);
                    }
                    view.close();
                }
            }
        } else {
            // Without a bank account number, the payee name is forced to the buyer name and
            // payeeNumber stays empty.
            itemPayeeMap.put("name", buyCarName);
            itemPayeeName = buyCarName;
        }
        // The resolved payee name fills the receiving account name and both payee name fields.
        list.get(0).put("recaccbankname", itemPayeeName);
        list.get(0).put("payeename", itemPayeeName);
        list.get(0).put("payeenamev", itemPayeeName);
        // Each entry's payable amount is set to its actual amount. Convert.toBigDecimal accepts
        // numbers or numeric strings, so "1500.00" becomes 1500.00.
        for (HashMap<String, Object> entrymap : entrymaps
        ) {
            BigDecimal e_actamt = Convert.toBigDecimal(entrymap.get("e_actamt"));
            entrymap.put("e_payableamt", e_actamt);
        }
        String e_corebillno = (String) entrymaps.get(0).get("e_corebillno");
        // The buyer is confirmed through bip_ordercheck by the first entry's e_corebillno and the
        // buyer name, and a miss stops the save.
        DynamicObject orderCheck = BusinessDataServiceHelper.loadSingle("bip_ordercheck", new QFilter("billno", "=", e_corebillno).and(new QFilter("bip_customer.name", "=", buyCarName)).toArray());
        if (orderCheck == null) {
            throw new RuntimeException("未查询到购买方！" + buyCarName);
        }
        String itemPayeeNumber = (String) orderCheck.get("bip_customer.number");
        // With payee A and buyer B plus an account number, payeeNumber keeps the account number.
        // With equal names or no account number, it becomes the buyer's customer number.
        if (payeeNumber.isEmpty()) {
            payeeNumber = itemPayeeNumber;
        }
        // The buyer entry's number always comes from order-check, not from the request.
        bip_basedatafield2kehuMap.put("number", itemPayeeNumber);
        itemPayeeMap.put("number", payeeNumber);
        list.get(0).put("payeenumber", payeeNumber);
        // orderCheck is non-null here because a null result threw above, so this block runs for
        // every request that reaches it.
        if (orderCheck != null) {
            String itemType = (String) orderCheck.get("bip_customer.type");
            // Customer type "1" sets ispersonpay to false, and any other type, null included, sets
            // it to true.
            if ("1".equals(itemType)) {
                list.get(0).put("ispersonpay", false);
            } else {
                list.get(0).put("ispersonpay", true);
            }
            // A customer numbered by payeebanknum wins as payee, whether it was found, just
            // created, or already existed when the names matched. Otherwise the order-check
            // buyer's id is used.
            QFilter qFilter = new QFilter("number", "=", payeebanknum);
            DynamicObject customer = BusinessDataServiceHelper.loadSingle("bd_customer", qFilter.toArray());
            if (customer != null) {
                list.get(0).put("payee", customer.get("id"));
            } else {
                list.get(0).put("payee", orderCheck.get("bip_customer.id"));
            }
            // org must be present with a name. That name is matched to a bos_adminorg, which gives
            // the first entry's settlement org number and the org id for the account lookup.
            HashMap<String, Object> org = (HashMap<String, Object>) list.get(0).get("org");
            String adminOrgName = (String) org.get("name");
            DynamicObject[] bankaccounts = null;
            String bankaccountnumber = null;
            HashMap<String, Object> payeracctbankMap = (HashMap<String, Object>) list.get(0).get("payeracctbank");
            // A blank account number or bank name counts as not given. If either is missing, both
            // are replaced from the org's accounts below.
            if (payeracctbankMap != null && StringUtils.isNotBlank((String) payeracctbankMap.get("bankaccountnumber"))) {
                bankaccountnumber = (String) payeracctbankMap.get("bankaccountnumber");
            }
            String bankname = null;
            HashMap<String, Object> payerbank = (HashMap<String, Object>) list.get(0).get("payerbank");
            if (payerbank != null && StringUtils.isNotBlank((String) payerbank.get("name"))) {
                bankname = (String) payerbank.get("name");
            }
            DynamicObject payerAdminOrg = BusinessDataServiceHelper.loadSingle("bos_adminorg", new QFilter("name", "=", adminOrgName).toArray());
            if (payerAdminOrg == null) {
                throw new RuntimeException("未查询到对应组织！" + adminOrgName);
            }
            Long payerAdminOrgId = (Long) payerAdminOrg.get("id");
            String payerAdminOrgNumber = (String) payerAdminOrg.get("number");
            entrymaps.get(0).put("settleorg", MapUtils.getMap("number", payerAdminOrgNumber));
            // The description is the fixed prefix followed by the payee name.
            String description = "超额退款" + itemPayeeName;
            list.get(0).put("description", description);
            if (bankaccountnumber == null || bankname == null) {
                DynamicObject payer = null;
                // 未传付款账户时，取付款组织下的默认付款账户，没有默认则取第一个
                bankaccounts = BusinessDataServiceHelper.load("bd_accountbanks", "bankaccountnumber,bank.name,isdefaultpay", new QFilter("openorg", "=", payerAdminOrgId).and(new QFilter("acctstatus", "=", "normal")).toArray());
                // Only accounts opened by the payer org with status normal are loaded, and only
                // the three listed fields are read.
                if (bankaccounts != null && bankaccounts.length > 0) {
                    for (int i = 0; i < bankaccounts.length; i++) {
                        boolean isdefaultpay = bankaccounts[i].getBoolean("isdefaultpay");
                        if (isdefaultpay) {
                            payer = bankaccounts[i];
                            break;
                        }
                    }
                    // With accounts A (not default) and B (default), B is picked. If no account is
                    // flagged, A, the first one returned, is used.
                    if (payer == null) {
                        payer = bankaccounts[0];
                    }
                    bankaccountnumber = (String) payer.get("bankaccountnumber");
                    list.get(0).put("payeracctbank", MapUtils.getMap("bankaccountnumber", bankaccountnumber));
                    // The bank name is read in the zh_CN locale.
                    OrmLocaleValue bankNameValue = (OrmLocaleValue) payer.get("bank.name");
                    bankname = bankNameValue.get("zh_CN");
                    list.get(0).put("payerbank", MapUtils.getMap("name", bankname));
                } else {
                    // If the org has no usable account, the save stops.
                    throw new RuntimeException("未找到付款人银行信息！");
                }
            }
        }
        return list;
    }

}

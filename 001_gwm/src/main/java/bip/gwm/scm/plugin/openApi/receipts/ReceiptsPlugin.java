/*
 * Rewrites an open API save request for receipt bills before it is saved, reading and changing
 * only the first map in the request. It may set both dates to tomorrow and rejects a trade serial
 * already used on a cas_recbill entry. It then resolves the org by name and fills the collecting
 * account and its bank through putInneraccountInfo. For each entry whose e_corebillno matches a
 * bip_ordercheck bill, it copies that bill's customer into the header payer fields. The same list
 * is returned, changed in place.
 */
package bip.gwm.scm.plugin.openApi.receipts;

import bip.base.common.utils.MapUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.openapi.api.plugin.ApiSavePlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 收款单保存插件
 *
 */
public class ReceiptsPlugin implements ApiSavePlugin {

	/**
	 * 保存前预处理请求数据
	 */
	public List<Map<String, Object>> preHandleRequestData(List<Map<String, Object>> reqData) {
		//收款类型为1时，业务日期和收款日期默认为明天
		String collectionType = (String) reqData.get(0).get("bip_collection_type");
		// Calendar.getInstance starts from the current time in the default time zone, and adding
		// one day rolls over month and year, e.g. 31 Dec becomes 1 Jan.
		if ("1".equals(collectionType)) {
			Calendar calendar = Calendar.getInstance();
			// 在当前日期上加一天以获取未来日期
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			// 获取加一天后的日期
			Date tomorrow = calendar.getTime();
			reqData.get(0).put("bizdate", tomorrow);
			reqData.get(0).put("payeedate",tomorrow);
		}
		ArrayList<HashMap<String, Object>> entries = (ArrayList<HashMap<String, Object>>) reqData.get(0).get("entry");
		// Only the first entry's serial is checked, and an empty or missing entry list throws an
		// exception here.
		String bipTradeSerial = (String) entries.get(0).get("bip_trade_serial");

		if (bipTradeSerial != null) {
			//查询交易流水号是否已存在
			DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(
					"cas_recbill",
					new QFilter("entry.bip_trade_serial", "=", bipTradeSerial).toArray()
			);
			// Any existing receipt bill with this serial on an entry stops the save, so one serial
			// cannot produce a second bill.
			if (dynamicObject != null) {
				throw new RuntimeException("交易流水号:" + bipTradeSerial + "已存在,无法生成收款单！");
			}
		}

		String bipSnnumber = (String) entries.get(0).get("bip_snnumber");
		HashMap<String,Object> orgMap = (HashMap<String,Object>) reqData.get(0).get("org");
		String orgName = (String) orgMap.get("name");
		String inneraccountNumber = null;
		HashMap<String,Object> inneraccountMap = (HashMap<String,Object>) reqData.get(0).get("inneraccount");
		if (inneraccountMap != null && inneraccountMap.get("number")!=null) {
			inneraccountNumber = (String) inneraccountMap.get("number");
		}
		String payeebankName = null;

		// The org is matched by its name, not by its number.
		DynamicObject orgDynamic = BusinessDataServiceHelper.loadSingle("bos_adminorg", new QFilter("name", "=",orgName).toArray());
		//组织不存在时直接返回原请求数据
		if (orgDynamic == null) {
			// With no matching org nothing below runs, so the account, bank and payer fields stay
			// as the caller sent them.
			return reqData;
		}
		Long orgId = (Long) orgDynamic.get("id");
		//未传银行账户时，取组织的默认收款账户
		if (inneraccountNumber == null) {
			DynamicObject bankAccount = null;
			// Only accounts opened by this org that are in normal status are candidates.
			DynamicObject[] bankAccounts = BusinessDataServiceHelper.load("bd_accountbanks", "bankaccountnumber,isdefaultrec,bank.name", new QFilter("openorg", "=", orgId).and(new QFilter("acctstatus", "=", "normal")).toArray());
			if (bankAccounts == null || bankAccounts.length <= 0 ) {
				throw new RuntimeException("未找到收款人银行信息！");
			}else {
				for (DynamicObject account : bankAccounts) {
					boolean isdefaultrec = account.getBoolean("isdefaultrec");
					if (isdefaultrec) {
						//获取默认的银行账户
						bankAccount = account;
						break;
					}
				}
				// If no account is flagged as the default for receipts, the first one loaded is
				// used, e.g. accounts [A, B] with neither flagged gives A.
				if (bankAccount == null) {
					bankAccount = bankAccounts[0];
				}
			}
			inneraccountNumber = (String) bankAccount.get("bankaccountnumber");
			putInneraccountInfo(inneraccountNumber, payeebankName, reqData, bankAccount);
		}else{
			//传了银行账户时，按账号查询收款银行
			DynamicObject bankAccount = BusinessDataServiceHelper.loadSingle("bd_accountbanks",
					new QFilter("bankaccountnumber", "=", inneraccountNumber).and(new QFilter("acctstatus", "=", "normal")).toArray());
			// An unknown account number, or one not in normal status, leaves inneraccount and
			// payeebank as sent.
			if (bankAccount != null) {
				putInneraccountInfo(inneraccountNumber, payeebankName, reqData, bankAccount);
			}
		}
		ArrayList<HashMap<String, Object>> entryList = (ArrayList<HashMap<String, Object>>) reqData.get(0).get("entry");
		for (int i = 0; i < entryList.size(); i++) {
			String coreBilNo = (String)entryList.get(i).get("e_corebillno");
			entryList.get(i).put("bip_textfield",bipSnnumber);
			// Entries with no matching order check bill get only bip_textfield set.
			DynamicObject payer = BusinessDataServiceHelper.loadSingle("bip_ordercheck", new QFilter("billno","=",coreBilNo).toArray());
			if(payer!=null) {
				String payerName = payer.getString("bip_customer.name");
				//结算组织settleorg
				entryList.get(i).put("e_settleorg", MapUtils.getMap("name",orgName));
				Long payerId = (Long) payer.get("bip_customer.id");
				String payerNumber = (String) payer.get("bip_customer.number");
				//结算方式
				reqData.get(0).put("settletype", MapUtils.getMap("number","JSFS04"));
				//收款银行账号
				reqData.get(0).put("accountbank", MapUtils.getMap("number",inneraccountNumber));
				//付款人名称
				reqData.get(0).put("payername", payerName);
				//往来单位f7
				reqData.get(0).put("customerf7", MapUtils.getMap("name",payerName));
				reqData.get(0).put("payeenamev", payerNumber);
				//付款人类型
				reqData.get(0).put("payertype", "bd_customer");
				//付款单位itempayer
				Map<String,Object> itemPayerMap = new HashMap<>();
				itemPayerMap.put("name", payerName);
				itemPayerMap.put("number", payerNumber);
				reqData.get(0).put("itempayer", itemPayerMap);
				//付款单位类型itempayertype
				reqData.get(0).put("itempayertype", "bd_customer");
				//付款人payer
				reqData.get(0).put("payer", payerId);
				//客户简称customerf7
				Map<String, Object> customerf7Map = new HashMap<>();
				customerf7Map.put("number", payerNumber);
				customerf7Map.put("name", payerName);
				// This replaces the name-only customerf7 map put above with one that carries both
				// number and name.
				reqData.get(0).put("customerf7", customerf7Map);
				//币别
				reqData.get(0).put("currency", MapUtils.getMap("number", "CNY"));
				//收款类型
				Object receivingtype = reqData.get(0).get("receivingtype");
				// A receiving type sent by the caller is kept, and only a missing one gets the
				// default.
				if(receivingtype == null){
					reqData.get(0).put("receivingtype", MapUtils.getMap("number", "101"));
				}
			}
		}
		return reqData;
	}

	/**
	 * Writes the account number as inneraccount and the bank's zh_CN name as payeebank into the
	 * first request map. Assigning payeebankName here does not change the caller's variable.
	 */
	private void putInneraccountInfo(String inneraccountNumber, String payeebankName, List<Map<String, Object>> reqData, DynamicObject bankAccount) {
		//银行账户inneraccount
		reqData.get(0).put("inneraccount", MapUtils.getMap("number",inneraccountNumber));
		OrmLocaleValue bankNameValue = (OrmLocaleValue) bankAccount.get("bank.name");
		payeebankName = bankNameValue.get("zh_CN");
		//收款银行payeebank
		reqData.get(0).put("payeebank", MapUtils.getMap("name",payeebankName));
	}
}

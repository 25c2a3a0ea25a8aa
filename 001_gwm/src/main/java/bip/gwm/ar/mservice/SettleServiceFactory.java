/*
 * Maps settlement relation keys to implementation class names and creates services from them. Two
 * static tables are filled once in the static block: one for ordinary services, returned as
 * AbstractSettleTemplate, and one for manual services, returned as IManualSettleService.
 * Afterwards they are only read, and an unknown key throws.
 */
package bip.gwm.ar.mservice;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;
import kd.fi.arapcommon.service.IManualSettleService;

public class SettleServiceFactory {
	
	private static Map<String,String> serviceMap = new HashMap<String, String>();
	private static Map<String,String> manualServiceMap = new HashMap<>();
	static{
		// Only "recsettle" points to the class in this package; every other key resolves to a
		// class outside it.
		serviceMap.put("recsettle", "bip.gwm.ar.mservice.ArReceiveSettleService");        		//收款单-应收结算
		serviceMap.put("arself", "kd.fi.ar.mservice.ArSelfSettleService");              				//应收单-应收自身抵扣结算
		serviceMap.put("recself", "kd.fi.ar.mservice.RecSelfSettleService");            				//收款单-收款自身抵扣结算/收款预收抵扣
		serviceMap.put("artransfer", "kd.fi.ar.mservice.ArFinTransferSettleService");   				//其他应收单收款/转让组织-预收结算
		serviceMap.put("arapsettle", "kd.fi.ar.mservice.ArApSettleService");                   		//应收单-应付结算
		serviceMap.put("arwriteoff", "kd.fi.ar.mservice.ArFinWriteOffSettleService");          		//其他应收单/多部门应收结转-生成收款单并收款核销
		serviceMap.put("recpaysettle", "kd.fi.ar.mservice.RecPaySettleService");                	//收款单-付款结算
		serviceMap.put("payrecsettle", "kd.fi.ar.mservice.PayRec4UnAutoSettleService");         				//付款单——收款结算
		serviceMap.put("arpaysettle", "kd.fi.ar.mservice.ArPay4UnAutoSettleService");           		//应收单-付款结算（创建付款单并核销，是否自动结算）
		serviceMap.put("arpaymentsettle", "kd.fi.ar.mservice.ArPaySettleService");                			//应收单-付款结算（创建付款单并核销，付款单是否审核结算）
		serviceMap.put("aparsettle", "kd.fi.ar.mservice.ApAr4UnAutoSettleService");       			//应付单-应收结算（创建收款单并核销，是否自动结算）
		serviceMap.put("aprecsettle", "kd.fi.ar.mservice.ApRec4UnAutoSettleService");             			//应付单-收款结算（创建收款单并核销，是否自动结算）
		serviceMap.put("baddebtloss", "kd.fi.ar.mservice.BaddebtLossSettleService");        			//坏账逾期损失结算
		serviceMap.put("baddebtrecovery", "kd.fi.ar.mservice.BaddebtRecoverySettleService");               	//坏账收款确认结算
		serviceMap.put("arliqsettle", "kd.fi.ar.mservice.LiquidationSettleService"); 					//清算
		serviceMap.put("recclearing", "kd.fi.ar.mservice.RecClearingSettleService"); 						//清算业务-收款结算
		
		// Manual services exist only for these seven keys. getManualService throws for any other
		// key, even one that serviceMap has.
		manualServiceMap.put("recsettle", "kd.fi.ar.mservice.ArRecManualSettleService");
		manualServiceMap.put("arapsettle", "kd.fi.ar.mservice.ArApManualSettleService");
		manualServiceMap.put("recpaysettle", "kd.fi.ar.mservice.RecPayManualSettleService");
		manualServiceMap.put("baddebtrecovery", "kd.fi.ar.mservice.BaddebtRecoveryManualSettleService");
		// Although it sits among the manual entries, this goes into serviceMap, so "liqsettle" and
		// "arliqsettle" create the same class, and neither has a manual counterpart.
		serviceMap.put("liqsettle", "kd.fi.ar.mservice.LiquidationSettleService");
		manualServiceMap.put("arpaysettle", "kd.fi.ar.mservice.ArPayManualSettleService");
		manualServiceMap.put("arself", "kd.fi.ar.mservice.ArSelfManualSettleService");
		manualServiceMap.put("recself", "kd.fi.ar.mservice.RecSelfManualSettleService");
	}
	/**
	 * Each call creates the named class by name through TypesContainer and casts it. A key missing
	 * from serviceMap, including null, raises a RuntimeException whose localized message names the
	 * key.
	 */
	public static AbstractSettleTemplate getService(String serviceName){
		String className = serviceMap.get(serviceName);
		if(className == null){
			throw new RuntimeException(String.format(ResManager.loadKDString("%s对应的服务实现未找到","SettleServiceFactory_0","fi-ar-mservice"), serviceName));
		}
		return (AbstractSettleTemplate)TypesContainer.createInstance(className);
	}
	
	/**
	 * Same lookup against manualServiceMap; the result is cast to IManualSettleService.
	 */
	public static IManualSettleService getManualService(String serviceName){
		String className = manualServiceMap.get(serviceName);
		if(className == null){
			throw new RuntimeException(String.format(ResManager.loadKDString("%s对应的服务实现未找到","SettleServiceFactory_0","fi-ar-mservice"), serviceName));
		}
		return (IManualSettleService)TypesContainer.createInstance(className);
	}
	
}

/*
 * Exposes a POST endpoint at /invoice/save that turns one Invoice request into a saved and
 * submitted ar_invoice bill, then audits it and pushes it to ar_finarbill in the background. The
 * save method fills one bill view step by step: red-invoice checks, buyer data from a
 * bip_ordercheck record, seller data from an accounting bos_org record, and an invoice type number
 * taken from the request or the organisation. Every early rejection closes the view before
 * returning a failure with code -1. After save and submit succeed, a pooled task carries the
 * caller's RequestContext, audits the bill and polls for the invoice number and code. For material
 * ZFW00001 it then pushes and completes the receivable bills, and the HTTP reply does not wait for
 * that task.
 */
package bip.gwm.ar.plugin.webapi;

import bip.base.common.utils.BillViewUtil;
import bip.base.common.utils.OperationResultUtil;
import bip.base.common.utils.PushUtil;
import bip.gwm.ar.plugin.model.Invoice;
import bip.gwm.feishu.kd.ABillServiceHelper;

import java.math.BigDecimal;
import java.util.List;
import java.util.Set;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import kd.bos.bill.IBillView;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;
import kd.bos.openapi.common.custom.annotation.ApiResponseBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.threads.ThreadPools;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.validation.annotation.Validated;

/**
 * Registers the controller in the bipscm open-API group; it keeps no per-request fields, only the
 * constants below.
 */
@ApiController(value = "bipscm", desc = "开票单接口")
@ApiMapping(value = "/invoice")

public class InvoiceController {

    /**
     * Form id that the view is built on and that submit, audit, unsubmit, delete and the push all
     * address.
     */
    private static final String _formId = "ar_invoice";
    private static final String _billTypeId = null;

    private static final Logger log = LoggerFactory.getLogger(InvoiceController.class);

    /**
     * Target form of the background push, created from the audited invoice.
     */
    private static final String _formIdSale = "ar_finarbill";

    /**
     * Only requests whose invoicetypef7 is "4" or that carry an snnumber reach the save; all
     * others fall through to the vin failure at the end of the method.
     */
    @ApiPostMapping(value = "/save")
    @Validated
    public CustomApiResult<@ApiResponseBody("响应") OperationResult> save (
            @ApiRequestBody(value = "保存数据",required = true) @NotNull @Valid Invoice data)
    {
        BillViewUtil billViewUtil = new BillViewUtil();
        // The view is opened before any check, so each return path below closes it first.
        IBillView view = billViewUtil.CreateBillView(_formId, _billTypeId);

        // Only a red-invoice value of 1 runs these checks and fields; any other value skips them.
        if (data.getRedinvoice() == 1){
            // 1：是红字发票
            if (data.getBlueinvoicecode() == null || data.getBlueinvoiceno() == null){
                view.close();
                return CustomApiResult.fail("-1", "红字发票蓝字发票代码和号码不能为空！");
            }
            if (data.getBip_chyy() == null){
                view.close();
                return CustomApiResult.fail("-1", "红字发票冲红原因不能为空！");
            }
            // The total must be strictly negative: 0.00 compares equal to zero and is rejected,
            // -100.50 passes.
            if (data.getE_recamount().compareTo(BigDecimal.ZERO) >= 0){
                view.close();
                return CustomApiResult.fail("-1", "红字发票价税合计金额必须为负数！");
            }
            // A fixed quantity of -1 goes with the negative total checked above.
            view.getModel().setValue("e_quantity", -1);

            view.getModel().setValue("bip_chyy", data.getBip_chyy());
            // 是否红冲转蓝 传true
            view.getModel().setValue("redflushblue", true);
            view.getModel().setValue("redinvoice", true);
            view.getModel().setValue("blueinvoicecode", data.getBlueinvoicecode());
            view.getModel().setValue("blueinvoiceno", data.getBlueinvoiceno());
        }

        // The serial number is written only when supplied; otherwise the view keeps its own value.
        if (data.getBip_invoiceserialno() != null){
            view.getModel().setValue("bip_invoiceserialno", data.getBip_invoiceserialno());
        }

        view.getModel().setValue("bip_kpfs", "0");
        // 业务类型
        view.getModel().setValue("biztype", "SAL");
        //开票日期
        view.getModel().setValue("bizdate", data.getApplydate());

        view.getModel().setValue("drawer", data.getDrawer());

        // The buyer must match both the order-check bill number (e_corebillno) and the customer
        // name; a null result ends the request.
        DynamicObject orderCheckDynamic = BusinessDataServiceHelper.loadSingle("bip_ordercheck", new QFilter("billno", "=",data.getE_corebillno()).and(new QFilter("bip_customer.name","=",data.getAsstact_name())).toArray());
        if (orderCheckDynamic == null){
            view.close();
            return CustomApiResult.fail("-1", "未查询到购买方！"+data.getAsstact_name());
        }

        // 如果购买方类型为企业 带出纳税登记号
        String asstactType = (String) orderCheckDynamic.get("bip_customer.type");
        // The buyer tax id depends on customer type: "1" copies tx_register_no, "4" copies idno,
        // and any other type leaves buyertin unset.
        if ("1".equals(asstactType)){
            String registerNo = (String) orderCheckDynamic.get("bip_customer.tx_register_no");
            view.getModel().setValue("buyertin",registerNo);
        }
        // 自然人则带出证件号码
        else if("4".equals(asstactType)){
            String idCard = (String) orderCheckDynamic.get("bip_customer.idno");
            view.getModel().setValue("buyertin",idCard);
        }

        // asstact and buyer both get the customer primary key, and buyername comes from the stored
        // customer, not from the request.
        view.getModel().setItemValueByID("asstact",orderCheckDynamic.getDynamicObject("bip_customer").getPkValue());
        view.getModel().setValue("buyername",orderCheckDynamic.get("bip_customer.name"));
        view.getModel().setValue("buyer",orderCheckDynamic.getDynamicObject("bip_customer").getPkValue());
        // The material is set by number on entry row 0, the row that every later indexed setValue
        // fills.
        view.getModel().setItemValueByNumber("e_material",data.getE_material(),0);
        view.getModel().setValue("applydate",data.getApplydate());

        // A missing flag defaults to true, so the total amount path is taken below.
        if (data.getIsincludetax() == null){
            //是否含税
            data.setIsincludetax(true);
        }

        //票面类型为4或传入了vin号时才生成开票单
        if (("4".equals(data.getInvoicetypef7()) && !"3".equals(data.getInvoicetypef7())) || (data.getSnnumber()!=null)){
            // The block is entered when invoicetypef7 is "4" or an snnumber is present; for
            // example type "1" with an snnumber enters, type "1" without one falls through to the
            // vin failure.
            view.getModel().setValue("bip_snnumber", data.getSnnumber(),0);
            if(data.getBip_cars_type()==null){ data.setBip_cars_type("1"); }//默认车辆类型
            view.getModel().setValue("bip_cars_type", data.getBip_cars_type(),0);
            // Runs after snnumber and car type are on row 0; its OperationResult is not checked.
            view.invokeOperation("getitemname");//获取货物或应税服务名称

            // With tax included only the total e_recamount is written, otherwise only e_unitprice.
            if(data.getIsincludetax()){
                view.getModel().setValue("e_recamount",data.getE_recamount(),0);//价税合计
            }
            else{
                view.getModel().setValue("e_unitprice",data.getE_unitprice(),0);//单价
            }
            // A supplied tax amount also sets isfx to true before e_tax is written on row 0.
            if(data.getE_tax()!=null){
                view.getModel().setValue("isfx",true);
                view.getModel().setValue("e_tax", data.getE_tax(),0);//税额
            }

            view.getModel().setValue("e_corebillno", data.getE_corebillno(),0);

            //按组织名称查询开票主体
            QFilter qFilter = new QFilter("name","=",data.getOrg_name()).and("fisaccounting","=",true);//开票主体必须是财务组织
            // The seller must match the request's org name and have fisaccounting true; no match
            // returns the organisation failure.
            DynamicObject sellerDynamic = BusinessDataServiceHelper.loadSingle("bos_org", qFilter.toArray());
            if (sellerDynamic == null){
                view.close();
                return CustomApiResult.fail("-1", "未查询到对应组织！"+data.getOrg_name());
            }

            String invoiceTypeNumber = "12" ;
            // A null, empty or "2" type uses the organisation's bip_typeofsd, mapped "1" to "12",
            // "2" to "085", "3" to "003", and anything else or blank to "12"; an organisation
            // holding "2" yields "085".
            if((data.getInvoicetypef7()==null||data.getInvoicetypef7().isEmpty()||("2".equals(data.getInvoicetypef7())))){
                //开票方式为空或者为2，则取财务组织上维护的类型（没有维护则默认12）
                if (sellerDynamic.containsProperty("bip_typeofsd") && !sellerDynamic.getString("bip_typeofsd").isEmpty()){
                //如果财务组织维护了，就转换成发票类型编码进行赋值
                invoiceTypeNumber = sellerDynamic.getString("bip_typeofsd") ;
                switch (invoiceTypeNumber ){
                    case "1":
                        invoiceTypeNumber = "12";
                        break;
                    case "2":
                        invoiceTypeNumber = "085";
                        break;
                    case "3":
                        invoiceTypeNumber = "003";
                        break;
                    default:
                        invoiceTypeNumber = "12";
                        break;
                }
            }else {invoiceTypeNumber = "12";}
                }else {

                //按传入的票面类型转换发票类型编码
                invoiceTypeNumber = data.getInvoicetypef7() ;
                // Otherwise the request value is mapped "1" to "4", "3" to "2", "4" to "27" and
                // any other value to "12"; a request with "3" yields "2".
                switch (invoiceTypeNumber ){
                    case "1":
                        invoiceTypeNumber = "4";
                        break;
                    case "3":
                        invoiceTypeNumber = "2";
                        break;
                    case "4":
                        invoiceTypeNumber = "27";
                        break;
                    default:
                        invoiceTypeNumber = "12";
                        break;
                }

                // Mapped numbers "4" and "2" need all four buyer bank, account, address and phone
                // values; one null rejects. This check runs only in the request-type branch.
                if ((("4".equals(invoiceTypeNumber) || "2".equals(invoiceTypeNumber)) && (data.getBuyerbank() == null || data.getBuyeracct() == null || data.getBuyeraddr() == null || data.getBuyertel() == null))){
                    view.close();
                    return CustomApiResult.fail("-1", "当为增值税专票时，购买方信息必填！");
                }
            }

            //按编码查询购方开户行名称
            if (data.getBuyerbank() != null){
                // The buyer bank arrives as a number and its name is stored; a missing record and
                // a blank name both reject with the same message.
                DynamicObject bankDynamic = BusinessDataServiceHelper.loadSingle("bd_bebank", new QFilter("number", "=", data.getBuyerbank()).toArray());
                if (bankDynamic == null){
                    view.close();
                    return CustomApiResult.fail("-1", "该开户行不存在！"+data.getBuyerbank());
                }
                if (bankDynamic.getString("name") == null || bankDynamic.getString("name").isEmpty()){
                    view.close();
                    return CustomApiResult.fail("-1", "该开户行不存在！"+data.getBuyerbank());
                }
                view.getModel().setValue("buyerbank", bankDynamic.getString("name"));
            }

            // Account, address and phone are copied only when non-null.
            if (data.getBuyeracct() != null){
                view.getModel().setValue("buyeracct", data.getBuyeracct());
            }

            if (data.getBuyeraddr() != null){
                view.getModel().setValue("buyeraddr", data.getBuyeraddr());
            }

            if (data.getBuyertel() != null){
                view.getModel().setValue("buyertel", data.getBuyertel());
            }

            // The seller's number fills org, salesorg, seller and recorg, and the chosen invoice
            // type is set by number.
            view.getModel().setItemValueByNumber("org",sellerDynamic.get("number").toString());
            view.getModel().setItemValueByNumber("salesorg", sellerDynamic.get("number").toString());
            view.getModel().setItemValueByNumber("invoicetypef7", invoiceTypeNumber );
            //销售方名称取组织名称
            String orgName = sellerDynamic.getString("name");
            view.getModel().setValue("sellername", orgName);
            // Currency is fixed to CNY with rate 1.
            view.getModel().setItemValueByNumber("currency", "CNY");
            view.getModel().setItemValueByNumber("exratetable", "ERT-01");
            view.getModel().setValue("exchangerate", 1);
            view.getModel().setItemValueByNumber("seller", sellerDynamic.get("number").toString());
            view.getModel().setValue("sellertin",sellerDynamic.getString("ftaxregnum"));
            view.getModel().setValue("selleraddr",sellerDynamic.getString("faddress"));
            view.getModel().setValue("sellertel",sellerDynamic.getString("phone"));
            view.getModel().setValue("selleracct",sellerDynamic.getString("bankaccount"));
            view.getModel().setValue("sellerbank",sellerDynamic.getString("depositbank"));
            view.getModel().setItemValueByNumber("recorg", sellerDynamic.get("number").toString());
            //发货组织
            view.getModel().setValue("bip_delivery_name",data.getBip_deliveryorg_name());
            view.getModel().setValue("bip_delivery_number",data.getBip_deliveryorg_no());

            //开票方式为空或者值为2时，赋值补充信息
            if(data.getInvoicetypef7()==null||data.getInvoicetypef7().isEmpty()||("2".equals(data.getInvoicetypef7()))){
                //补充信息：车辆信息
                view.getModel().setValue("bip_cartype", data.getBip_cartype(),0);// 车辆类型bip_cartype
                view.getModel().setValue("bip_brandmodel", data.getBip_brandmodel(),0);// 厂牌型号bip_brandmodel
                view.getModel().setValue("bip_producer", data.getBip_producer(),0);// 厂家bip_producer
                view.getModel().setValue("bip_inspeno", data.getBip_inspeno(),0);// 商检单号bip_inspeno
                view.getModel().setValue("bip_certificateno", data.getBip_certificateno(),0);// 合格证号bip_certificateno
                view.getModel().setValue("bip_engineno", data.getBip_engineno(),0);// 发动机号bip_engineno
                view.getModel().setValue("bip_vehidenno", data.getBip_vehidenno(),0);// 车辆识别代码bip_vehidenno
                view.getModel().setValue("bip_tonnage", data.getBip_tonnage(),0);// 吨位bip_tonnage
                view.getModel().setValue("bip_limpassno", data.getBip_limpassno(),0);// 限乘人数bip_limpassno
                view.getModel().setValue("bip_impcerno", data.getBip_impcerno(),0);// 进口证书号bip_impcerno
            }

            // The org id and the data entity are read now because the view is closed before the
            // background task uses them for the push.
            Long tarOrgId = (Long) ((DynamicObject) view.getModel().getValue("org")).getPkValue();
            DynamicObject dataEntity = view.getModel().getDataEntity();
            OperateOption operateOption = OperateOption.create();
            // successPkIds is read once from the save result and reused by submit, audit and the
            // rollback in the catch block.
            OperationResult opResult = view.invokeOperation("save",operateOption);
            OperationResult submitResult = new OperationResult();
            List<Object> successPkIds = opResult.getSuccessPkIds();
            boolean submitFailed = false;
            try {
                // A failed save closes the view and jumps to the catch block, which returns the
                // save message and undoes nothing.
                if (!opResult.isSuccess()){
                    view.close();
                    throw new Exception(OperationResultUtil.handleErrorMsg(opResult));
                }
                // The view is refreshed and closed, and submit then runs through the service
                // helper by primary keys instead of through the view.
                view.updateView();
                view.close();
                //执行提交操作
                submitResult =  OperationServiceHelper.executeOperate("submit", _formId, successPkIds.toArray(), operateOption);
                if (!opResult.isSuccess()){
                    throw new Exception(OperationResultUtil.handleErrorMsg(opResult));
                }
                // A failed submit sets the flag and replaces opResult, so the catch block rolls
                // back and reports the submit message.
                if (!submitResult.isSuccess()){
                    submitFailed = true;
                    opResult = submitResult;
                    throw new Exception(OperationResultUtil.handleErrorMsg(submitResult));
                }
                // The pool thread has no context of its own, so the caller's context is captured
                // here, set inside the task and cleared in finally.
                RequestContext requestContext = RequestContext.get();
                //后台异步审核，取到发票号码后下推应收单
                ThreadPools.executeOnce("executeOperateTask",()->{
                    try {
                        RequestContext.set(requestContext);
                        // The audit runs after the caller has already received success, so an
                        // audit failure only reaches the log.
                        OperationResult auditResult =  OperationServiceHelper.executeOperate("audit", _formId, successPkIds.toArray(), operateOption);
                        if (!auditResult.isSuccess()){
                            throw new Exception(OperationResultUtil.handleErrorMsg(auditResult));
                        }

                        //审核成功的单据id
                        List<Object> auditPkIds = auditResult.getSuccessPkIds();
                        String invoiceno = "";
                        String invoicecode = "";
                        // The loop polls up to 20 times with a 30000 ms sleep each, up to 600
                        // seconds in all. Only material ZFW00001 loads the first audited bill; for
                        // any other material each round only sleeps.
                        for (int i = 0;i<20; i++){
                            Thread.sleep(30000);
                            if (data.getE_material().equals("ZFW00001") && auditPkIds != null && !auditPkIds.isEmpty()){
                                DynamicObject invoiceObj = BusinessDataServiceHelper.loadSingle((Long) auditPkIds.get(0),_formId);
                                // Both values must be non-null to be kept; empty strings still
                                // stop the push at the check below.
                                if (invoiceObj.getString("invoiceno") != null && invoiceObj.getString("invoicecode") != null){
                                    invoiceno = invoiceObj.getString("invoiceno");
                                    invoicecode = invoiceObj.getString("invoicecode");
                                }
                                log.info("开票单单据id为{}的发票号码是{}", auditPkIds.get(0), invoiceno);

                                if (!"".equals(invoiceno) && !"".equals(invoicecode)){
                                    //下推生成应收单
                                    ConvertOperationResult pushResult = PushUtil.DoPush(_formId, (Long) dataEntity.getPkValue(), _formIdSale, tarOrgId,null,true);
                                    if (!pushResult.isSuccess()){
                                        throw new RuntimeException("生成暂估应收单失败" + pushResult.getMessage());
                                    }
                                    Set<Object> tarIds = pushResult.getTargetBillIds();
                                    for(Object tarId : tarIds){
                                        // Each target bill gets payproperty BD-0006, then save,
                                        // submit and audit, each only if the step before it
                                        // succeeded; only the last result is logged.
                                        IBillView billView = (IBillView) ABillServiceHelper.createModifyView(_formIdSale, (Long) tarId);
                                        billView.getModel().setItemValueByNumber("payproperty", "BD-0006"); //付款属性
                                        OperationResult tarResult = ABillServiceHelper.saveOperate(billView);
                                        if (tarResult.isSuccess()){
                                            tarResult = billView.invokeOperation("submit");
                                            if (tarResult.isSuccess()){
                                                tarResult = billView.invokeOperation("audit");
                                            }
                                        }
                                        log.info("下推单据结果为{}", OperationResultUtil.handleErrorMsg(tarResult));
                                    }
                                    // One successful push ends polling.
                                    break;
                                }
                            }
                        }
                        assert auditPkIds != null;
                        // After the loop, a ZFW00001 bill still lacking number or code is logged
                        // with its first audited id.
                        if (("".equals(invoiceno) || "".equals(invoicecode)) && data.getE_material().equals("ZFW00001")){
                            log.error("单据id为{}超时一分钟没有获取到发票号码无法下退单据",auditPkIds.get(0));
                        }
                    }
                    //记录异常
                    catch (Exception ex){
                        // Failures from audit, push or the sleep are only logged, never returned.
                        log.error("审核失败！", ex);
                    }
                    finally {
                        RequestContext.set(null);
                    }
                });

                // 返回新建单据的信息opResult
                return CustomApiResult.success(opResult);
            } catch (Exception e) {
                // submitFailed is set only when submit fails. The saved bill is then unsubmitted and
                // deleted so no saved invoice is left behind. When save fails there is nothing to
                // undo.
                if (submitFailed){
                    OperationServiceHelper.executeOperate("unsubmit", _formId, successPkIds.toArray(), operateOption);
                    OperationServiceHelper.executeOperate("delete", _formId, successPkIds.toArray(), operateOption);
                }
                // opResult holds the save or the submit result, whichever step failed.
                return CustomApiResult.fail("-1", OperationResultUtil.handleErrorMsg(opResult));
            }

        }
        // Reached when the type is not "4" and no snnumber was sent.
        view.close();
        return CustomApiResult.fail("-1", "vin号不能为空！");
    }
}

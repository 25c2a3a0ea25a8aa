/*
 * Exposes a POST endpoint that turns an incoming estimated receivable payload into a bill that is
 * saved, submitted and audited. It opens a new bill view, then finds organisations, the
 * counterparty and materials by name or number through single-record lookups. It writes the header
 * fields into the view's model, then one entry row per payload line, and finally runs save, submit
 * and audit in that order. Any failed lookup or operation closes the view and returns a failure
 * result with code -1, so the view is closed before every return.
 */
package bip.gwm.ar.plugin.webapi;

import bip.base.common.utils.OperationResultUtil;
import bip.gwm.ar.plugin.model.EstimatedReceivable;
import bip.gwm.feishu.kd.ABillServiceHelper;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import kd.bos.bill.IBillView;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;
import kd.bos.openapi.common.custom.annotation.ApiResponseBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.validation.annotation.Validated;

@ApiController(value = "bipscm", desc = "暂估应收单接口")
@ApiMapping(value = "/estimatedReceivable")
public class EstimatedReceivableController{
    /**
     * Form identifier of the bill each request creates, passed to createAddView.
     */
    private static final String _formId = "ar_busbill";
    private static final String _billTypeId = null;
    /**
     * Key of the entry collection that each payload line is appended to.
     */
    private static final String _entryKey = "entry";
    private static final Logger log = LoggerFactory.getLogger(EstimatedReceivableController.class);
    @ApiPostMapping(value = "/save")
    @Validated
    public CustomApiResult<@ApiResponseBody(value = "响应") OperationResult> save(@ApiRequestBody(value = "保存数据", required = true) @NotNull @Valid EstimatedReceivable data){
        // A fresh add view per request holds all of the bill's state, which is why each exit path
        // closes it.
        IBillView view = (IBillView) ABillServiceHelper.createAddView(_formId);

        //销售组织
        DynamicObject orgDynamic = BusinessDataServiceHelper.loadSingle("bos_org",new QFilter("name","=",data.getOrg_name()).toArray());
        // The organisation is matched by name, not by number; loadSingle yields null when nothing
        // matches, which ends the request before any field is set.
        if (orgDynamic == null) {
            view.close();
            return CustomApiResult.fail("-1", "未查询到对应组织！"+data.getOrg_name());
        }
        // The org field is filled through the number read from the loaded record.
        view.getModel().setItemValueByNumber("org", orgDynamic.get("number").toString());

        //单据类型id
        Long otherBilltype = 665765867887304704L;
        Long saleBilltype = 742021390374306816L;
        Long sersalBilltype = 735343193591146496L;
        Long standardBilltype = 676495785168226304L;

        //单据类型
        if(data.getBilltype() == null){
            // A missing type falls back to the same id as code "3"; a code other than "1" to "4"
            // leaves the bill type unset.
            view.getModel().setValue("billtype",sersalBilltype);
        }else if(data.getBilltype().equals("1")){
            view.getModel().setValue("billtype",otherBilltype);
        }else if(data.getBilltype().equals("2")){
            view.getModel().setValue("billtype",saleBilltype);
        }else if(data.getBilltype().equals("3")){
            view.getModel().setValue("billtype",sersalBilltype);
        }else if(data.getBilltype().equals("4")){
            view.getModel().setValue("billtype",standardBilltype);
        }
        //日期
        view.getModel().setValue("bizdate",data.getBizdate());
        //到期日
        if(data.getDuedate() == null){
            // Without a due date the business date is reused, so the due date then equals the
            // business date.
            view.getModel().setValue("duedate",data.getBizdate());
        }else {
            view.getModel().setValue("duedate", data.getDuedate());
        }

        //往来类型
        String cusAsstacttype = "bd_customer";
        String supAsstacttype = "bd_supplier";
        String userAsstacttype = "bos_user";
        // Only code "1" writes a counterparty type, and only that code requires a non-empty
        // asstacttype; a value other than "1" to "3" leaves the field unset.
        if("1".equals(data.getBilltype())){
            if(data.getAsstacttype() == null || data.getAsstacttype().isEmpty()){
                view.close();
                return CustomApiResult.fail("-1", "其他暂估应收单请填写往来类型！");
            }
            if(data.getAsstacttype().equals("1")){
                view.getModel().setValue("asstacttype",cusAsstacttype);
            }else if(data.getAsstacttype().equals("2")){
                view.getModel().setValue("asstacttype",supAsstacttype);
            }else if(data.getAsstacttype().equals("3")){
                view.getModel().setValue("asstacttype",userAsstacttype);
            }
        }
        //往来户
        DynamicObject orderCheckDynamic = BusinessDataServiceHelper.loadSingle("bip_ordercheck",new QFilter("billno","=",data.getBillentry().get(0).getE_corebillno()).and(new QFilter("bip_customer.name","=",data.getAsstact_name())).toArray());
        // The counterparty comes from an order check record whose bill number equals the first
        // entry's source bill number and whose customer name matches, so billentry must hold at
        // least one row before this point.
        if (orderCheckDynamic == null) {
            view.close();
            return CustomApiResult.fail("-1", "未查询到对应往来户！"+data.getAsstact_name());
        }
        // The customer referenced by that record, not the order check itself, becomes the
        // counterparty, set by primary key.
        view.getModel().setItemValueByID("asstact", orderCheckDynamic.getDynamicObject("bip_customer").getPkValue());

        //收款组织
        DynamicObject reciveOrgDynamic = BusinessDataServiceHelper.loadSingle("bos_org",new QFilter("name","=",data.getRecorg()).toArray());
        // The receiving organisation is found by name in the same way as the sales organisation.
        if (reciveOrgDynamic == null) {
            view.close();
            return CustomApiResult.fail("-1", "未查询到对应收款组织！"+data.getRecorg());
        }
        view.getModel().setItemValueByNumber("recorg", reciveOrgDynamic.get("number").toString());
        //收款性质
        view.getModel().setItemValueByNumber("payproperty", "BD-0006");
        //总金额
        view.getModel().setValue("recamount",data.getRecamount());
        //单据行
        int i = 0;
        // i follows the index of the row just created, and every per-row setter below uses it, so
        // each new row is expected at position i.
        for(EstimatedReceivable.SaveEntryModel entryModel:data.getBillentry()){
            view.getModel().createNewEntryRow(_entryKey);

            //未传物料时使用默认物料
            if(entryModel.getE_material() == null){
                // A null material falls back to the fixed number used here; a given number must
                // exist, or the whole request fails.
                view.getModel().setItemValueByNumber("e_material", "ZFW00001",i);
            }else {
                QFilter qFilter = new QFilter("number", "=", entryModel.getE_material());
                DynamicObject material = BusinessDataServiceHelper.loadSingle("bd_material",qFilter.toArray());
                if (material==null){
                    view.close();
                    return CustomApiResult.fail("-1", "物料不存在！"+entryModel.getE_material());
                }
                //物料
                view.getModel().setItemValueByNumber("e_material",material.getString("number"),i);

            }

            //源单号
            view.getModel().setValue("e_corebillno",entryModel.getE_corebillno(),i);
            //源单类型
            String orderCorebilltype = "sm_salorder";
            String contractCorebilltype = "conm_salcontract";

            // Null and "1" both map to the sales order type and "2" maps to the sales contract
            // type; any other code leaves the source type unset.
            if(entryModel.getE_corebilltype() == null) {
                view.getModel().setValue("e_corebilltype",orderCorebilltype,i);
            }else if(entryModel.getE_corebilltype().equals("1")) {
                view.getModel().setValue("e_corebilltype",orderCorebilltype,i);
            }else if(entryModel.getE_corebilltype().equals("2")){
                view.getModel().setValue("e_corebilltype",contractCorebilltype,i);
            }

            //单价
            if(entryModel.getE_unitprice() != null ){
                // The tax-inclusion flag is a header field written inside the row loop, so with
                // several rows the last row decides it; a net price sets it to false.
                view.getModel().setValue("isincludetax","false");
                view.getModel().setValue("e_unitprice",entryModel.getE_unitprice(),i);

            }
            //税码
            view.getModel().setItemValueByNumber("taxrateid","V6",i);
            //含税单价
            if(entryModel.getE_unitprice() == null){
                // Without a net price the row is priced from its tax-inclusive price, and the flag
                // is set to true.
                view.getModel().setValue("isincludetax","true");
                view.getModel().setValue("e_taxunitprice",entryModel.getE_taxunitprice(),i);
            }
            //小票单号
            view.getModel().setValue("bip_tickets_number",entryModel.getBip_tickets_number(),i);



            i = i + 1;
        }
        //保存、提交并审核
        OperationResult saveResult = ABillServiceHelper.saveOperate(view);
        // Save must succeed before submit, and submit before audit; the first failure stops the
        // chain, and handleErrorMsg formats its messages.
        if(!saveResult.isSuccess()){
            view.close();
            return CustomApiResult.fail("-1",OperationResultUtil.handleErrorMsg(saveResult));
        }
        OperationResult submitResult = view.invokeOperation("submit");
        if(!submitResult.isSuccess()){
            view.close();
            return CustomApiResult.fail("-1",OperationResultUtil.handleErrorMsg(submitResult));
        }
        OperationResult auditResult = view.invokeOperation("audit");
        if(!auditResult.isSuccess()){
            view.close();
            return CustomApiResult.fail("-1",OperationResultUtil.handleErrorMsg(auditResult));
        }

        // On success the view is refreshed and closed, and the submit result, not the audit
        // result, is returned.
        view.updateView();
        view.close();
        return CustomApiResult.success(submitResult);
    }
}

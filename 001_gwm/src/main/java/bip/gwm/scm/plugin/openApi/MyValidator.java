/*
 * Validator bound to the bip_fyggsentity entry. It rejects any row whose tax item is manuscriptfee
 * or labor but whose bip_idnumber is null or empty, and it adds an error message that quotes the
 * row's seq.
 */
package bip.gwm.scm.plugin.openApi;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.entity.validate.AbstractValidator;

public class MyValidator extends AbstractValidator {

    @Override
    public void initializeConfiguration() {
        super.initializeConfiguration();
        // 将校验器与标单体分录关联
        this.entityKey = "bip_fyggsentity";
    }

    @Override
    public void validate() {
        // 逐行取出数据包,按分录循环
        RowDataModel rowDataModel = new RowDataModel(entityKey, getValidateContext().getSubEntityType());
        //获取扩展实体
        for(ExtendedDataEntity rowDataEntity : this.getDataEntities()) {
            //设置行上下文，传递给公式
            rowDataModel.setRowContext(rowDataEntity.getDataEntity());
            String bip_idnumber = (String) rowDataEntity.getValue("bip_idnumber");
            String bip_ptitems = (String) rowDataEntity.getValue("bip_ptitems");
            // The literals are compared first, so a null tax item skips the check instead of
            // throwing. Any other item also skips it.
            if("manuscriptfee".equals(bip_ptitems) || "labor".equals(bip_ptitems)) {
                // An ID number made only of spaces is not empty, so it passes.
                if(bip_idnumber ==null || bip_idnumber.isEmpty()){
                    // 取当前的行号
                    Integer seq = (Integer) rowDataEntity.getValue("seq");
                    // 当前分录行校验不通过，添加错误信息
                    addErrorMessage(rowDataEntity,"非员工个税缴纳明细" +"  第"+seq+"行出现错误："+"当个人税目为“劳务报酬所得”或者“稿酬所得”时，身份证号不能为空");
                }
            }
        }
    }

}

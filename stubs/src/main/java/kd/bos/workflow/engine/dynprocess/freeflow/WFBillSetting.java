// Stand-in for the host's workflow API: the forms a task opens the bill in.
package kd.bos.workflow.engine.dynprocess.freeflow;

public class WFBillSetting {
    private String formKey;
    private String mobilFormKey;

    public String getFormKey() {
        return formKey;
    }

    public void setFormKey(String formKey) {
        this.formKey = formKey;
    }

    public String getMobilFormKey() {
        return mobilFormKey;
    }

    public void setMobilFormKey(String mobilFormKey) {
        this.mobilFormKey = mobilFormKey;
    }
}

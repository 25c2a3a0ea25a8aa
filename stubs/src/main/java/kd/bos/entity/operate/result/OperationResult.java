// Stand-in for the host's operation result: success flag, successful primary keys and messages.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.annotation.JSONField;

public class OperationResult {
    private boolean success = true;
    private String message = "";
    private final List<Object> successPkIds = new ArrayList<>();
    private final List<IOperateInfo> errors = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    @JSONField(serialize = false)
    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return errors;
    }

    public List<String> getErrors() {
        return errors.stream().map(IOperateInfo::getMessage).toList();
    }

    public void addErrorInfo(String message) {
        errors.add(new OperateErrorInfo(message));
        success = false;
    }

    public InteractionContext getInteractionContext() {
        // Always null in this stub; the host's result gives a context when the operation asks for
        // confirmation.
        return null;
    }
}

// Stand-in for the host's validator base: validates the bills, or the rows of the entry named by
// entityKey; each error message fails the operation.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractValidator {
    protected String entityKey;
    private ExtendedDataEntity[] dataEntities = new ExtendedDataEntity[0];
    private ValidateContext validateContext;
    private final List<String> errors = new ArrayList<>();

    public void initializeConfiguration() {
    }

    public abstract void validate();

    /** Binds the bills to validate: their entry rows when entityKey names an entry of them. */
    public void prepare(DynamicObject[] bills) {
        List<ExtendedDataEntity> list = new ArrayList<>();
        DynamicObjectType sub = null;
        for (DynamicObject bill : bills) {
            sub = bill.getDynamicObjectType().entries.get(entityKey);
            if (sub != null) {
                bill.getDynamicObjectCollection(entityKey).forEach(row -> list.add(new ExtendedDataEntity(row)));
            } else {
                list.add(new ExtendedDataEntity(bill));
            }
        }
        dataEntities = list.toArray(new ExtendedDataEntity[0]);
        validateContext = new ValidateContext(sub);
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public ValidateContext getValidateContext() {
        return validateContext;
    }

    public void addErrorMessage(ExtendedDataEntity entity, String message) {
        errors.add(message);
    }

    public List<String> getErrors() {
        return errors;
    }
}

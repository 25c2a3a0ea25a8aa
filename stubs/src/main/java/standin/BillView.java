// Part of the host stand-in: a bill view over one data object with its data model. A new bill starts
// with the entry rows the metadata gives and runs its form plugins' afterCreateNewData.
package standin;

import java.util.EventObject;

import kd.bos.bill.IBillView;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.plugin.AbstractFormPlugin;

public class BillView implements IBillView, IDataModel {
    private final String entity;
    private final DynamicObject data;

    private BillView(String entity, DynamicObject data) {
        this.entity = entity;
        this.data = data;
    }

    public static BillView newBill(String entity, String billTypeId) {
        return newBill(entity, java.util.Map.of());
    }

    /** A new bill with the given initial values, before its form plugins run. */
    public static BillView newBill(String entity, java.util.Map<?, ?> initial) {
        DynamicObject data = Store.newObject(entity);
        Store.fill(data, initial);
        data.getDynamicObjectType().entries.forEach((key, type) -> {
            for (int i = 0; i < type.newRows; i++) {
                data.getDynamicObjectCollection(key).addNew();
            }
        });
        BillView view = new BillView(entity, data);
        for (String cls : Metadata.plugins("formPlugins", entity)) {
            AbstractFormPlugin plugin = (AbstractFormPlugin) Plugins.create(cls);
            plugin.setView(view);
            plugin.afterCreateNewData(new EventObject(view));
        }
        return view;
    }

    public static BillView open(String entity, Object pk) {
        DynamicObject data = Store.load(entity, Values.toLong(pk));
        if (data == null) {
            throw new IllegalArgumentException(entity + " " + pk + " does not exist");
        }
        return new BillView(entity, data);
    }

    @Override
    public IDataModel getModel() {
        return this;
    }

    @Override
    public String getEntityId() {
        return entity;
    }

    @Override
    public OperationResult invokeOperation(String operationKey) {
        return invokeOperation(operationKey, OperateOption.create());
    }

    @Override
    public OperationResult invokeOperation(String operationKey, OperateOption option) {
        return Operations.execute(operationKey, entity, new DynamicObject[]{data}, option);
    }

    /**
     * Empty in this stub, so nothing is refreshed, while the host's form view pushes the model's
     * changed values to the page on the client.
     */
    @Override
    public void updateView() {
    }

    /**
     * Empty in this stub, so the bill stays open and usable, while the host's form view closes its
     * page.
     */
    @Override
    public void close() {
    }

    /** The object that holds a field: the bill, or the given row (the first without one) of its entry. */
    private DynamicObject holder(String name, int row) {
        DynamicObjectType entry = data.getDynamicObjectType().entryOf(name);
        if (entry == null) {
            return data;
        }
        DynamicObjectCollection rows = data.getDynamicObjectCollection(entry.getName());
        while (rows.size() <= Math.max(row, 0)) {
            rows.addNew();
        }
        return rows.get(Math.max(row, 0));
    }

    @Override
    public void setValue(String name, Object value) {
        setValue(name, value, -1);
    }

    @Override
    public void setValue(String name, Object value, int row) {
        DynamicObject holder = holder(name, row);
        String target = holder.getDynamicObjectType().refs.get(name);
        if (target != null && value != null && !(value instanceof DynamicObject)) {
            value = Store.load(target, Values.toLong(value));
        }
        holder.set(name, value);
    }

    @Override
    public void setItemValueByID(String name, Object id) {
        setItemValueByID(name, id, -1);
    }

    @Override
    public void setItemValueByID(String name, Object id, int row) {
        setValue(name, id, row);
    }

    @Override
    public void setItemValueByNumber(String name, String number) {
        setItemValueByNumber(name, number, -1);
    }

    @Override
    public void setItemValueByNumber(String name, String number, int row) {
        DynamicObject holder = holder(name, row);
        String target = holder.getDynamicObjectType().refs.get(name);
        holder.set(name, target == null ? null : Store.resolveRef(target, java.util.Map.of("number", String.valueOf(number))));
    }

    @Override
    public Object getValue(String name) {
        return getValue(name, -1);
    }

    @Override
    public Object getValue(String name, int row) {
        return holder(name, row).get(name);
    }

    @Override
    public int createNewEntryRow(String entry) {
        DynamicObjectCollection rows = data.getDynamicObjectCollection(entry);
        rows.addNew();
        return rows.size() - 1;
    }

    @Override
    public int getEntryRowCount(String entry) {
        return data.getDynamicObjectCollection(entry).size();
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }
}

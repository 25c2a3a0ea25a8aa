// Stand-in for the host's data model of a view.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;

public interface IDataModel {
    void setValue(String name, Object value);

    void setValue(String name, Object value, int row);

    void setItemValueByID(String name, Object id);

    void setItemValueByID(String name, Object id, int row);

    void setItemValueByNumber(String name, String number);

    void setItemValueByNumber(String name, String number, int row);

    Object getValue(String name);

    Object getValue(String name, int row);

    int createNewEntryRow(String entry);

    int getEntryRowCount(String entry);

    DynamicObject getDataEntity();
}

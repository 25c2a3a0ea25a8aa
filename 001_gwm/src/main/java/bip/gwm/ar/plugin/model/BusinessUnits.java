/*
 * Holds six string values in a serializable model marked @ApiModel. Plain getters and setters read
 * and write them. Equality, hashing and text output each read the same six fields.
 */
package bip.gwm.ar.plugin.model;

import java.io.Serializable;
import java.util.Objects;

import kd.bos.openapi.common.custom.annotation.ApiModel;

@ApiModel
public class BusinessUnits implements Serializable {
    private String name;
    private String phone;
    private String ftaxregnum;
    private String bankaccount;
    private String faddress;
    private String depositbank;

    /**
     * Compares the fields one by one with Objects.equals, so two nulls count as equal. The
     * getClass test means a subclass instance never equals an instance of this class.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BusinessUnits that = (BusinessUnits) o;
        return Objects.equals(name, that.name) && Objects.equals(phone, that.phone) && Objects.equals(ftaxregnum, that.ftaxregnum) && Objects.equals(bankaccount, that.bankaccount) && Objects.equals(faddress, that.faddress) && Objects.equals(depositbank, that.depositbank);
    }

    /**
     * Wraps each value in single quotes, so a null field prints as 'null', which looks the same as
     * the literal text null.
     */
    @Override
    public String toString() {
        return "BusinessUnits{" +
                "name='" + name + '\'' +
                ", phone='" + phone + '\'' +
                ", ftaxregnum='" + ftaxregnum + '\'' +
                ", bankaccount='" + bankaccount + '\'' +
                ", faddress='" + faddress + '\'' +
                ", depositbank='" + depositbank + '\'' +
                '}';
    }

    /**
     * Uses the same six fields as equals, so equal objects get equal hashes. Every setter changes
     * one of these fields, so an instance must not be modified while it is a key in a hash-based
     * collection.
     */
    @Override
    public int hashCode() {
        return Objects.hash(name, phone, ftaxregnum, bankaccount, faddress, depositbank);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDepositbank() {
        return depositbank;
    }

    public void setDepositbank(String depositbank) {
        this.depositbank = depositbank;
    }

    public String getFaddress() {
        return faddress;
    }

    public void setFaddress(String faddress) {
        this.faddress = faddress;
    }

    public String getBankaccount() {
        return bankaccount;
    }

    public void setBankaccount(String bankaccount) {
        this.bankaccount = bankaccount;
    }

    public String getFtaxregnum() {
        return ftaxregnum;
    }

    public void setFtaxregnum(String ftaxregnum) {
        this.ftaxregnum = ftaxregnum;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}

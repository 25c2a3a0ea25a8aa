// Stand-in for the host's workflow API: one participant rule of a task.
package kd.bos.workflow.engine.dynprocess.freeflow;

public class WFParticipantEntity {
    private String type;
    private String value;
    private String referencePerson;
    private String personRelation;
    private String reportType;
    private String roleId;
    private String businessOrgField;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getReferencePerson() {
        return referencePerson;
    }

    public void setReferencePerson(String referencePerson) {
        this.referencePerson = referencePerson;
    }

    public String getPersonRelation() {
        return personRelation;
    }

    public void setPersonRelation(String personRelation) {
        this.personRelation = personRelation;
    }

    public String getReportType() {
        return reportType;
    }

    public void setReportType(String reportType) {
        this.reportType = reportType;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getBusinessOrgField() {
        return businessOrgField;
    }

    public void setBusinessOrgField(String businessOrgField) {
        this.businessOrgField = businessOrgField;
    }
}

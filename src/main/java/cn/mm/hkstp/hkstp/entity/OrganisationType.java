package cn.mm.hkstp.hkstp.entity;

/**
 * A type of organisation the visitor picks from (JSON keys id, typeName).
 */
public class OrganisationType {
    private int id;
    private String typeName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}

/*
 * Relation and illness name of one family illness entry, read-only.
 */
package com.tortenix.common.bean;

public class FamilyIllBean {

    private String relation, illName;

    public String getRelation() { return relation; }
    public String getIllName() { return illName; }
}

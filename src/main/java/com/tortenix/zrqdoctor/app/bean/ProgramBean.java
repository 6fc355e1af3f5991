package com.tortenix.zrqdoctor.app.bean;

/**
 * A row of the plan screen: a section header or an item (obj, a Pro*Bean, at index of its list).
 * type: 1 drug, 2 examine, 3 revisit, 5 other.
 */
public class ProgramBean {
    private boolean section;
    private String name;
    private int type;
    private Object obj;
    private int index;

    public boolean isSection() {
        return section;
    }

    public void setSection(boolean section) {
        this.section = section;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}

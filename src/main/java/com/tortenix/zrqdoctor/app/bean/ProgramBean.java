package com.tortenix.zrqdoctor.app.bean;

/**
 * A row of the plan screen: a section header or an item (obj, a Pro*Bean, at index of its list).
 * type: 1 drug, 2 examine, 3 revisit, 5 other.
 */
public class ProgramBean extends ProgramListBean {
    private int type;
    private int index;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}

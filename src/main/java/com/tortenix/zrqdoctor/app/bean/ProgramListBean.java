package com.tortenix.zrqdoctor.app.bean;

/**
 * A row of the plan list: a section header or a plan (obj, a ProBean).
 */
public class ProgramListBean {
    private boolean section;
    private String name;
    private Object obj;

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

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }
}

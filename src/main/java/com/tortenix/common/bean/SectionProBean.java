/*
 * Mutable list row carrying a section flag, a current flag, a text and a ProBean. A new row has
 * both flags false and the text and bean null.
 */
package com.tortenix.common.bean;

public class SectionProBean {

    private boolean section, current;
    private String text;
    private ProBean proBean;

    public boolean isSection() { return section; }
    public void setSection(boolean section) { this.section = section; }
    public boolean isCurrent() { return current; }
    public void setCurrent(boolean current) { this.current = current; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public ProBean getProBean() { return proBean; }
    public void setProBean(ProBean proBean) { this.proBean = proBean; }
}

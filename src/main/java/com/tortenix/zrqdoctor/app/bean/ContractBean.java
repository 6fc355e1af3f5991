/*
 * Holds a phone contact's name and its list of mobile numbers, which SystemContractAdapter
 * renders.
 */
package com.tortenix.zrqdoctor.app.bean;

import java.util.List;

/**
 * A phone contact: name and mobile numbers.
 */
public class ContractBean {
    private String name;
    /**
     * May hold several numbers; SystemContractAdapter joins all of them, so this should be set
     * before the bean is shown.
     */
    private List<String> mobiles;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getMobiles() {
        return mobiles;
    }

    public void setMobiles(List<String> mobiles) {
        this.mobiles = mobiles;
    }
}

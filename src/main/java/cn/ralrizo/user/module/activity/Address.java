/*
 * Pairs a parent label with a list of BaoJianType children. toString returns the parent, so
 * anything that displays this object through toString shows that label, and shows null until
 * setParent is called.
 */
package cn.ralrizo.user.module.activity;

import java.util.List;

public class Address {
    private String parent;
    private List<BaoJianType> list;

    public void setParent(String parent) {
        this.parent = parent;
    }

    public List<BaoJianType> getList() {
        return list;
    }

    public void setList(List<BaoJianType> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return parent;
    }
}

/*
 * Holds a key and a list of BaoJIanTimeValue entries; toString returns only the key, so converting
 * one to text yields just that key (or null when unset).
 */
package cn.ralrizo.user.module.shop.entity;

import java.util.List;

public class BaoJianTime {
    private String id;
    private String key;
    private List<BaoJIanTimeValue> mList;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public List<BaoJIanTimeValue> getmList() {
        return mList;
    }

    public void setmList(List<BaoJIanTimeValue> mList) {
        this.mList = mList;
    }

    @Override
    public String toString() {
        return key;
    }
}

/*
 * Mutable holder pairing a title with a list of strings; getList returns the very ArrayList passed
 * to setList, so changes through either reference are shared.
 */
package cn.ralrizo.user.module.shop.entity;

import java.util.ArrayList;

public class Photo {
    private String title;
    private ArrayList<String> list;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<String> getList() {
        return list;
    }

    public void setList(ArrayList<String> list) {
        this.list = list;
    }
}

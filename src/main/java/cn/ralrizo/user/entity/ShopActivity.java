/*
 * Plain holder for one shop entry: an id, an icon, an evaluate score, a name and a list of tags,
 * all private and reachable only through the getters and setters. setTag stores the list reference
 * it is given, so later changes to that list show through getTag.
 */
package cn.ralrizo.user.entity;

import java.util.List;

public class ShopActivity {
    private String id;
    private String icon;
    private double evaluate;
    private String name;
    private List<String> tag;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public double getEvaluate() {
        return evaluate;
    }

    public void setEvaluate(double evaluate) {
        this.evaluate = evaluate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getTag() {
        return tag;
    }

    public void setTag(List<String> tag) {
        this.tag = tag;
    }
}

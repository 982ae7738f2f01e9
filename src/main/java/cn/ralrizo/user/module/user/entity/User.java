/*
 * Mutable bean for one user entry: id, image path and user name as strings, plus the fanZhu,
 * gouGou and select flags. select is a plain boolean the caller toggles, and nothing here keeps
 * only one user selected at a time; all flags start false.
 */
package cn.ralrizo.user.module.user.entity;

public class User {
    private String id;
    private String imagePath;
    private String userName;
    private boolean fanZhu;
    private boolean gouGou;
    private boolean select;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean isFanZhu() {
        return fanZhu;
    }

    public void setFanZhu(boolean fanZhu) {
        this.fanZhu = fanZhu;
    }

    public boolean isGouGou() {
        return gouGou;
    }

    public void setGouGou(boolean gouGou) {
        this.gouGou = gouGou;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}

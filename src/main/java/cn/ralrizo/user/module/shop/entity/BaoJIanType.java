/*
 * Record that ActivityShopInfo.getData fills from each ParlorList entry. It holds id, image and
 * name, the integers num, price, activityPrice and type, and four flags. Every setter stores its
 * value without checks, so values arrive exactly as parsed. Keys missing from the JSON leave empty
 * strings, 0 or false, because getData reads them with optString, optInt and optBoolean.
 */
package cn.ralrizo.user.module.shop.entity;

public class BaoJIanType {
    private String id;
    private String image;
    private String name;
    private int num;
    /**
     * Filled from Money, while activityPrice comes from ActivityMoney. Both are read with optInt,
     * so a fractional JSON value such as 9.5 is stored as 9.
     */
    private int price;
    private int activityPrice;
    private int type;
    private boolean activity;
    private boolean wc;
    private boolean window;
    /**
     * Set from the shop's IsOpen rather than the entry, so every entry parsed from the same reply
     * shares one value.
     */
    private boolean open;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getActivityPrice() {
        return activityPrice;
    }

    public void setActivityPrice(int activityPrice) {
        this.activityPrice = activityPrice;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isActivity() {
        return activity;
    }

    public void setActivity(boolean activity) {
        this.activity = activity;
    }

    public boolean isWc() {
        return wc;
    }

    public void setWc(boolean wc) {
        this.wc = wc;
    }

    public boolean isWindow() {
        return window;
    }

    public void setWindow(boolean window) {
        this.window = window;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }
}

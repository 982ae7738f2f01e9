/*
 * Mutable bean for one order record: string ids id and mId, an int state, the image path, time,
 * shop name and name strings, the wc, window, finish and evaluate flags, and an int baoJianType.
 * The class gives no meaning to the state or baoJianType numbers and checks no ranges, so any int
 * a caller stores is kept as is. Strings start null and flags false until their setters run. The
 * getter and setter for mId are spelled getmId and setmId, and finish can be written through
 * setFinish but is not read anywhere in this class.
 */
package cn.ralrizo.user.module.user.entity;

public class Order {
    private String id;
    private String mId;
    private int state;
    private String imagePath;
    private String time;
    private String shopName;
    private String name;
    private boolean wc;
    private boolean window;
    private boolean finish;
    private boolean evaluate;
    private int baoJianType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    public boolean isEvaluate() {
        return evaluate;
    }

    public void setEvaluate(boolean evaluate) {
        this.evaluate = evaluate;
    }

    public int getBaoJianType() {
        return baoJianType;
    }

    public void setBaoJianType(int baoJianType) {
        this.baoJianType = baoJianType;
    }
}

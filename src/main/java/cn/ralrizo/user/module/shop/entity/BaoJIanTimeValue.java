/*
 * Holds an id, a time label, startPrice, overTimePrice and surplus. Only the three numbers can be
 * read back through getters. toString returns the time, so a list showing this object through
 * toString displays the time label, or null if setTime was never called.
 */
package cn.ralrizo.user.module.shop.entity;

public class BaoJIanTimeValue {
    private String id;
    private String time;
    private int startPrice;
    private int overTimePrice;
    private int surplus;

    public void setId(String id) {
        this.id = id;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getStartPrice() {
        return startPrice;
    }

    public void setStartPrice(int startPrice) {
        this.startPrice = startPrice;
    }

    public int getOverTimePrice() {
        return overTimePrice;
    }

    public void setOverTimePrice(int overTimePrice) {
        this.overTimePrice = overTimePrice;
    }

    public int getSurplus() {
        return surplus;
    }

    public void setSurplus(int surplus) {
        this.surplus = surplus;
    }

    @Override
    public String toString() {
        return time;
    }
}

/*
 * Mutable bean for one shop as listed on screen, holding plain values with no checks or derived
 * fields. The collect list fills only id, name, address, star level and image from each server
 * item, so distance, price and tag stay at zero or null on those objects.
 */
package cn.ralrizo.user.module.shop.entity;

import java.util.List;

public class Shop {
    private String id;
    private String shopName;
    private int distance;
    private int price;
    private String address;
    /**
     * Star rating as a double; when it comes from optDouble, a missing or non-numeric value
     * arrives as NaN.
     */
    private double evaluate;
    private String image;
    /**
     * Returned as the same list that was set, not a copy.
     */
    private List<String> tag;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getEvaluate() {
        return evaluate;
    }

    public void setEvaluate(double evaluate) {
        this.evaluate = evaluate;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public List<String> getTag() {
        return tag;
    }

    public void setTag(List<String> tag) {
        this.tag = tag;
    }
}

/*
 * Mutable bean for a shop's promotion data: a time string, the manJiuSong and tag strings, and the
 * xiangZheKou list of strings. Nothing here parses or validates them; each stays null until set,
 * and the list getter returns the list that was passed in.
 */
package cn.ralrizo.user.module.shop.entity;

import java.util.List;

public class ShopActivity {
    private String time;
    private String manJiuSong;
    private List<String> xiangZheKou;
    private String tag;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getManJiuSong() {
        return manJiuSong;
    }

    public void setManJiuSong(String manJiuSong) {
        this.manJiuSong = manJiuSong;
    }

    public List<String> getXiangZheKou() {
        return xiangZheKou;
    }

    public void setXiangZheKou(List<String> xiangZheKou) {
        this.xiangZheKou = xiangZheKou;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}

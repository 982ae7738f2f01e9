/*
 * Id and text pair whose toString yields the text, so a display relying on toString shows the text
 * rather than the id.
 */
package cn.ralrizo.user.module.activity;

public class BaoJianType {
    private String id;
    private String text;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}

/*
 * Mutable holder for one image entry with a string id, a path string and a select flag; the
 * strings start null and the flag false until set.
 */
package cn.ralrizo.user.module.shop.entity;

public class Image {
    private String id;
    private String path;
    private boolean select;

    public void setId(String id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}

/*
 * Receives a Model.send outcome: response text, or a bare failure.
 */
package cn.ralrizo.user.module;

public interface OnRequestCallBack {
    public void onResult(String json);
    public void onFailure();
}

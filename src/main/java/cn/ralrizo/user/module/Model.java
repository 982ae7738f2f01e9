/*
 * Sends a map of parameters to a URL as a signed JSON POST and hands the outcome to an
 * OnRequestCallBack. Each call builds its own HttpUtils and reads the clock once, so the timestamp
 * header and the timestamp fed into the HMAC-SHA256 sign header always match. Callers in this code
 * pass TreeMaps, so the map's keys iterate in sorted order.
 */
package cn.ralrizo.user.module;

import cn.ralrizo.user.util.AppUtil;
import cn.ralrizo.user.util.HMAC;
import cn.ralrizo.user.util.LogUtil;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class Model {

    public void send(Map map, final OnRequestCallBack requestCallBack, String url){
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        String timestamp = System.currentTimeMillis() + "";
        params.setContentType("application/json");
        params.addHeader("certificateid", HMAC.CERTIFICATEID);
        params.addHeader("timestamp", timestamp);
        // The signature covers AppUtil.getValue(map) plus the same timestamp string sent in the
        // header.
        params.addHeader("sign",HMAC.HMACSHA256(AppUtil.getValue(map),timestamp));

        try {
            params.setBodyEntity(new StringEntity(AppUtil.getJson(map), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        httpUtils.send(HttpRequest.HttpMethod.POST,url,params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The raw response text goes to the caller unparsed; each caller checks its own
                // "code" field.
                requestCallBack.onResult(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Error details are only logged; the caller's onFailure gets no arguments.
                LogUtil.d("TAG","错误=="+e.toString());
                requestCallBack.onFailure();
            }
        });
    }
}

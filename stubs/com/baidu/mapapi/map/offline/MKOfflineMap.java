// Stand-in for Baidu map's MKOfflineMap (com.baidu.mapapi.map.offline): there are no offline maps, so
// init only keeps the listener.
package com.baidu.mapapi.map.offline;

public class MKOfflineMap {
    private MKOfflineMapListener listener;

    public void init(MKOfflineMapListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        listener = null;
    }
}

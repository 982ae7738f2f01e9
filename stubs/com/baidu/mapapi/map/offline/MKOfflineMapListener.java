// Stand-in for Baidu map's MKOfflineMapListener (com.baidu.mapapi.map.offline): offline map events (none are sent).
package com.baidu.mapapi.map.offline;

public interface MKOfflineMapListener {
    void onGetOfflineMapState(int type, int state);
}

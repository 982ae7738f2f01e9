// Stand-in for Baidu map's BitmapDescriptorFactory (com.baidu.mapapi.map): makes icons from resources.
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}

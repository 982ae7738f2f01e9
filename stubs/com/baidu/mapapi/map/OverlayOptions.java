// Stand-in for Baidu map's OverlayOptions (com.baidu.mapapi.map): describes an overlay to add.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}

// Stand-in for Huawei HMS Map Kit's TileProvider.
package com.huawei.hms.maps.model;

public interface TileProvider {

    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}

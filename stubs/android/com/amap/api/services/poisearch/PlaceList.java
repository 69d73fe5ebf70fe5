// Stand-in data for the AMap place search (online service, not usable here): made-up places around one village centre (30.0, 120.0), searched by keyword and distance.
package com.amap.api.services.poisearch;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class PlaceList {
    /** title, address, latitude, longitude */
    private static final Object[][] PLACES = {
            {"村委会", "幸福村中心路1号", 30.0000, 120.0000},
            {"卫生室", "幸福村中心路3号", 30.0006, 120.0004},
            {"文化广场", "幸福村中心路东侧", 30.0002, 120.0015},
            {"小学", "幸福村学堂路8号", 30.0030, 120.0010},
            {"便民超市", "幸福村中心路12号", 29.9994, 120.0008},
            {"老年活动中心", "幸福村南街2号", 29.9985, 119.9995},
            {"篮球场", "幸福村文体路5号", 30.0012, 119.9986},
            {"公交站", "幸福村村口", 29.9972, 120.0020},
            {"农贸市场", "幸福村北街15号", 30.0055, 120.0025},
            {"停车场", "幸福村南街10号", 29.9960, 119.9970},
    };

    private PlaceList() {
    }

    /**
     * Places whose title or address contains the keyword (any place for an empty keyword). With a
     * centre, only those within radius metres, nearest first, each with its distance set.
     */
    public static List<PoiItem> search(String keyword, LatLonPoint center, int radius) {
        List<PoiItem> found = new ArrayList<>();
        for (Object[] p : PLACES) {
            String title = (String) p[0];
            String address = (String) p[1];
            if (keyword != null && !keyword.isEmpty() && !title.contains(keyword) && !address.contains(keyword)) {
                continue;
            }
            PoiItem item = new PoiItem(title, address, new LatLonPoint((Double) p[2], (Double) p[3]));
            if (center != null) {
                int distance = (int) Math.round(distance(center, item.getLatLonPoint()));
                if (distance > radius) {
                    continue;
                }
                item.setDistance(distance);
            }
            found.add(item);
        }
        if (center != null) {
            Collections.sort(found, new Comparator<PoiItem>() {
                @Override
                public int compare(PoiItem a, PoiItem b) {
                    return a.getDistance() - b.getDistance();
                }
            });
        }
        return found;
    }

    /** Great-circle distance in metres. */
    private static double distance(LatLonPoint a, LatLonPoint b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}

// Stand-in for the AMap location SDK listener (native SDK, not usable here).
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}

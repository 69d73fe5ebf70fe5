// Stand-in for the AMap location SDK fix (native SDK, not usable here): an Android Location with an error code and the nearest known place name.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    /** No fix: location permission missing. */
    public static final int ERROR_CODE_NO_PERMISSION = 12;
    /** No fix: no provider has a last known location. */
    public static final int ERROR_CODE_NO_LOCATION = 13;

    private int errorCode;
    private String poiName;

    public AMapLocation(Location location) {
        super(location);
    }

    public AMapLocation(int errorCode) {
        super("lbs");
        this.errorCode = errorCode;
    }

    /** 0 when the fix is good. */
    public int getErrorCode() {
        return errorCode;
    }

    public String getPoiName() {
        return poiName;
    }

    void setPoiName(String poiName) {
        this.poiName = poiName;
    }
}

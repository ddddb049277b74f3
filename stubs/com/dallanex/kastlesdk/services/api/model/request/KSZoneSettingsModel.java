// Working replacement of a Dallanex SDK model (not the vendor's code): a zone and whether the user marks it favourite.

package com.dallanex.kastlesdk.services.api.model.request;

public class KSZoneSettingsModel {
    private int zoneId;
    private boolean favorite;

    public int getZoneId() { return zoneId; }
    public void setZoneId(int zoneId) { this.zoneId = zoneId; }
    public boolean isFavorite() { return favorite; }
    public void setFavorite(boolean favorite) { this.favorite = favorite; }
}

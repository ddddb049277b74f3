// Working replacement of the Dallanex SDK configuration (not the vendor's code): what the app sets before BLE starts.
package com.dallanex.kastlesdk.config;

public class KSConfiguration {
    private final int enterpriseType;
    private final int notificationColor;
    private final String bleServiceNotificationContentText;
    private final String notificationContentTitle;
    private final int allegionTourUnlockDelay;
    private final int notificationSmallIconResId;
    private final boolean bluetoothWithLocationRequired;

    private KSConfiguration(Builder builder) {
        enterpriseType = builder.enterpriseType;
        notificationColor = builder.notificationColor;
        bleServiceNotificationContentText = builder.bleServiceNotificationContentText;
        notificationContentTitle = builder.notificationContentTitle;
        allegionTourUnlockDelay = builder.allegionTourUnlockDelay;
        notificationSmallIconResId = builder.notificationSmallIconResId;
        bluetoothWithLocationRequired = builder.bluetoothWithLocationRequired;
    }

    public int getEnterpriseType() {
        return enterpriseType;
    }

    public int getNotificationColor() {
        return notificationColor;
    }

    public String getBLEServiceNotificationContentText() {
        return bleServiceNotificationContentText;
    }

    public String getNotificationContentTitle() {
        return notificationContentTitle;
    }

    public int getAllegionTourUnlockDelay() {
        return allegionTourUnlockDelay;
    }

    public int getNotificationSmallIconResId() {
        return notificationSmallIconResId;
    }

    public boolean isBluetoothWithLocationRequired() {
        return bluetoothWithLocationRequired;
    }

    public static class Builder {
        private int enterpriseType;
        private int notificationColor;
        private String bleServiceNotificationContentText = "";
        private String notificationContentTitle = "";
        private int allegionTourUnlockDelay = 2000;
        private int notificationSmallIconResId;
        private boolean bluetoothWithLocationRequired;

        public Builder setEnterpriseType(int enterpriseType) {
            this.enterpriseType = enterpriseType;
            return this;
        }

        public Builder setNotificationColor(int notificationColor) {
            this.notificationColor = notificationColor;
            return this;
        }

        public Builder setBLEServiceNotificationContentText(String text) {
            this.bleServiceNotificationContentText = text;
            return this;
        }

        public Builder setNotificationContentTitle(String title) {
            this.notificationContentTitle = title;
            return this;
        }

        public Builder setAllegionTourUnlockDelay(int delayMillis) {
            this.allegionTourUnlockDelay = delayMillis;
            return this;
        }

        public Builder setNotificationSmallIconResId(int resId) {
            this.notificationSmallIconResId = resId;
            return this;
        }

        public Builder setBluetoothWithLocationRequired(boolean required) {
            this.bluetoothWithLocationRequired = required;
            return this;
        }

        public KSConfiguration build() {
            return new KSConfiguration(this);
        }
    }
}

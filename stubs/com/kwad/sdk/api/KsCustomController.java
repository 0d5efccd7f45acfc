package com.kwad.sdk.api;

import android.location.Location;

import java.util.List;

/**
 * Stand-in for the Kuaishou ad SDK's device data policy: what the app lets the SDK read.
 */
public abstract class KsCustomController {
    public abstract List<String> getInstalledPackages();

    public abstract boolean canUseMacAddress();

    public abstract boolean canReadLocation();

    public abstract Location getLocation();

    public abstract boolean canUsePhoneState();

    public abstract String getImei();

    public abstract String[] getImeis();

    public abstract String getAndroidId();

    public abstract String getOaid();

    public abstract boolean canUseOaid();

    public abstract boolean canReadInstalledPackages();

    public abstract boolean canUseStoragePermission();

    public abstract boolean canUseNetworkState();

    public abstract String getMacAddress();
}

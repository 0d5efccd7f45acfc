package com.ss.union.game.sdk.core.video;

import android.content.Context;

import com.torbedor.iReader.app.APP;

/**
 * Stand-in for the game-ad SDK's resource lookup: a drawable of the app by its name (0 when it has none).
 */
public class ResourceHelper {
    public static int getDrawableId(String name) {
        Context context = APP.getAppContext();
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}

/*
 * A single reply method taking a Bundle plus any extra objects; the caller decides which thread it
 * runs on.
 */
package com.torbedor.iReader.module.idriver;

import android.os.Bundle;

/**
 * The answer of a module the app asked for something.
 */
public interface Callback {
    void onReply(Bundle bundle, Object... objects);
}

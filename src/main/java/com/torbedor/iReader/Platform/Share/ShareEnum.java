/*
 * The targets a share can go to; UIShareCard sets one from the choice made in its dialog.
 */
package com.torbedor.iReader.Platform.Share;

/**
 * Where a share goes: another app of the device, or the user's Youdao Note.
 */
public enum ShareEnum {
    SYSTEM,
    YOUDAO_NOTE
}

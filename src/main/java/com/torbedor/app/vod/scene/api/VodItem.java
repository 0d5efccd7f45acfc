package com.torbedor.app.vod.scene.api;

/**
 * An item of the video pager.
 */
public interface VodItem {
}

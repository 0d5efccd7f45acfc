/*
 * A plain holder filled from the server's JSON, with one check on its type.
 */
package com.torbedor.iReader.ui.fetcher;

/**
 * The bookstore's pendant: an image floating over the store that opens a page; of type "transform_dialog" it
 * first shows as a dialog, once a day, and then turns into the pendant.
 */
public class PendantInfo {
    public String id;
    public String imageUrl;
    public String url;
    public String type;

    public boolean isTransformDialog() {
        // The constant comes first, so a null type gives false instead of throwing.
        return "transform_dialog".equals(type);
    }

    public String getImageUrl() {
        return imageUrl;
    }
}

/*
 * Parses a plugin manifest JSON once, in the constructor, and then answers which class opens a
 * given page.
 */
package com.torbedor.iReader.hotfix;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The manifest of an installed plugin: its version and the class of each of its entry pages.
 * JSON form: {"id": "...", "version": "2", "main": "class of the default page", "pages": {"Page": "class"}}
 */
public class Plug_Manifest {
    public String version;
    private String mMainClass;
    private final Map<String, String> mPages = new HashMap<>();

    public Plug_Manifest(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        // version is required: a missing key throws JSONException and no manifest is built.
        version = object.getString("version");
        // Without main the default is null, so an unknown page then yields null.
        mMainClass = object.optString("main", null);
        JSONObject pages = object.optJSONObject("pages");
        if (pages != null) {
            for (Iterator<String> it = pages.keys(); it.hasNext(); ) {
                String page = it.next();
                mPages.put(page, pages.getString(page));
            }
        }
    }

    /** The class of the named page; an empty or unknown name gives the default page. */
    public String getEnterClassName(String page) {
        // With pages {"Shelf": "a.B"}, "Shelf" gives a.B, while "Other" or null gives the main
        // class.
        String className = page == null ? null : mPages.get(page);
        return className != null ? className : mMainClass;
    }
}

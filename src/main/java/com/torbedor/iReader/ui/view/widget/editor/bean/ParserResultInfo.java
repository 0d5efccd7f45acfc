/*
 * A Parcelable pair of strings, so it can pass between components inside an Intent or a Bundle.
 */
package com.torbedor.iReader.ui.view.widget.editor.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A text to edit as a page hands it over: its title and its HTML content.
 */
public class ParserResultInfo implements Parcelable {
    public String title;
    public String content;

    public ParserResultInfo() {
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried, hence 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, title then content, must match the read order in CREATOR; swapping
        // either side swaps the fields.
        dest.writeString(title);
        dest.writeString(content);
    }

    public static final Creator<ParserResultInfo> CREATOR = new Creator<ParserResultInfo>() {
        @Override
        public ParserResultInfo createFromParcel(Parcel source) {
            ParserResultInfo info = new ParserResultInfo();
            info.title = source.readString();
            info.content = source.readString();
            return info;
        }

        @Override
        public ParserResultInfo[] newArray(int size) {
            return new ParserResultInfo[size];
        }
    };
}

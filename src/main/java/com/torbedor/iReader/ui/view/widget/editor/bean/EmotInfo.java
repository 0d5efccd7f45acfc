/*
 * Plain data holder for one emoji: a numeric id and a name.
 */
package com.torbedor.iReader.ui.view.widget.editor.bean;

/**
 * One emoji of a pack.
 */
public class EmotInfo {
    public int id;
    public String name;
}

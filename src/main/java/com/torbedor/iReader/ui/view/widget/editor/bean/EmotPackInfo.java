/*
 * Plain fields filled from the server's pack list; setPackOwned sets own to
 * ZyEditorHelper.PACK_OWN_YES.
 */
package com.torbedor.iReader.ui.view.widget.editor.bean;

/**
 * An emoji pack: free or to buy, owned or not by the user, and the editors (entrances, comma-separated, 0 for all)
 * that offer it.
 */
public class EmotPackInfo {
    public int id;
    public String name;
    public int is_free;
    public int own;
    public String support_entrace;
}

/*
 * Handles a shared idea. It stores the idea against the paragraph range, offsets, quote and ratio
 * captured by IdeaDialogLauncher, then opens the share thumbnail. It sends a "cpl_xiangfa" event
 * and saves the reader settings.
 */
package com.torbedor.iReader.read.ui;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.idea.IdeaDialog;

import n9.ReaderSettings;

class IdeaDialogCallback implements IdeaDialog.OnShareListener
{
	final IdeaDialogLauncher launcher;				// 外部类
	
	IdeaDialogCallback (IdeaDialogLauncher launcher)
	{
		this.launcher = launcher;
	}
	
	@Override
	public void onIdeaShared(String ideaText, String pureIdeaText, boolean needSynStatus)
	{
		launcher.fragment.addParagraphIdea(ideaText, launcher.paragraphStartId, 
				launcher.paragraphEndId, launcher.startOffset, launcher.quote, 
				launcher.ratio, launcher.endOffset, pureIdeaText, needSynStatus);
		
		//打开分享弹窗
		launcher.fragment.showShareThumb(ideaText, pureIdeaText, needSynStatus);		
	
		//CPL 埋点-想法
		ArrayMap<String, String> map = new ArrayMap<String, String>();
		map.put("bid", launcher.fragment.getBookId());
		map.put("cid", String.valueOf(launcher.fragment.getCurChapterItemId()));
		// A digest share is logged as "shuzhai" and anything else as "xiangfa"; needSynStatus true
		// is logged as private scope, false as all.
		map.put("type", launcher.fragment.isShareDigest ? "shuzhai" : "xiangfa");
		map.put("scope", needSynStatus ? "private" : "all");
		BEvent.event("cpl_xiangfa", map);
		
		ReaderSettings.getInstance().save();
	}
}

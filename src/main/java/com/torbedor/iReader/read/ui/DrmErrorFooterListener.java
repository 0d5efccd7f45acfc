/*
 * Handles button events from the DRM error dialog shown while reading. Each path first sends a
 * click analytics event carrying the result's message type, then acts on it. Index 13 reopens the
 * book for statuses other than 1 and 3, and otherwise opens the VIP page. Index 11 starts a
 * purchase unless the dialog has a single button. Every other case finishes the fragment, unless a
 * serialized book has already opened, and stops TTS. Serialized books are bought through
 * DrmOrderManager, with DrmBuyUpdateListener receiving the result and DrmOrderProgressCancel
 * handling a cancelled dialog.
 */
package com.torbedor.iReader.read.ui;

import androidx.collection.ArrayMap;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.Entrance.WebJumpUtil;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.serializedEpub.bean.DrmResultInfo;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import java.util.Map;

import o8.DrmOrderManager;

import ra.DebugLog;

import w8.VipUrlConfig;

class DrmErrorFooterListener implements IDefaultFooterListener
{
	final BookBrowserFragment 	 fragment;				// 外部类
	final DrmResultInfo 		 info;
	
	DrmErrorFooterListener (BookBrowserFragment fragment, DrmResultInfo info)
	{
		this.fragment = fragment;
		this.info = info;
	}
	
	@Override
	public void onEvent(int index, Object obj)
	{
		if (index == 13)
		{
			// Here index 13 means reopen. A serialized epub gets a position built from (0, 0) and
			// reruns the open-success path, a type 5 book is reread through the activity, and any
			// other type just returns.
			if (1 != info.mStatus && 3 != info.mStatus)
			{
				Map<String, String> map = new ArrayMap<String, String>();
				map.put("page_type", "reading");
				map.put("page_key", fragment.getBookId());
				map.put("page_name", fragment.getBookName());
				map.put("cli_res_type", "read");
				map.put("cli_res_id", String.valueOf(info.msgType));
				map.put("cli_res_name", "drm弹窗");
				BEvent.clickEvent(map, true, null);
				
				if (fragment.isSerializedEpub())
				{
					String position = core.createPosition(0, 0, false);
					if (position != null) fragment.mBook.setPosition(position);
					fragment.onJNIEventBookOpenSuccess();
				}
				else if (fragment.mBook.getBookType() == 5)
				{
					fragment.mBookActivity.readBook(fragment.mBook.getBookItem().mBookID, fragment.mPath);
				}
				return;
			}
		}
		
		// Reached only for index 13 with status 1 or 3.
		if (index == 13) // 升级vip
		{
			Map<String, String> map = new ArrayMap<String, String>();
			map.put("page_type", "reading");
			map.put("page_key", fragment.getBookId());
			map.put("page_name", fragment.getBookName());
			map.put("cli_res_type", "buy_vip");
			map.put("cli_res_id", String.valueOf(info.msgType));
			map.put("cli_res_name", "drm弹窗");
			BEvent.clickEvent(map, true, null);

			// The fragment is flagged before it leaves for the VIP page, and serialized books also
			// keep the failed chapter id.
			fragment.mNeedResumeDrm = true;
			
			if (fragment.isSerializedEpub())
			{
				fragment.mDrmFailChapterId = info.chapterId;
			}
			
			String url = VipUrlConfig.myVipUrl;
			// The URL first gets the common app parameters without a signature, then the page-key
			// tracking parameters.
			url = URL.appendURLParamNoSign(url);
			url = Util.pinUrlParam(url, "pk=CLI_my_vip&pca=reading");
			WebJumpUtil.openUrl(fragment.getActivity(), url, false, false);
			return;
		}
		
		// Index 11 is a purchase only with two buttons; with isShowSingleBtn the same index is the
		// acknowledge button and falls to the else branch, logged as "know".
		boolean isClickBuy = (index == 11) ? true : false;
		if (isClickBuy && !fragment.isShowSingleBtn)
		{
			Map<String, String> map = new ArrayMap<String, String>();
			map.put("page_type", "reading");
			map.put("page_key", fragment.getBookId());
			map.put("page_name", fragment.getBookName());
			map.put("cli_res_type", "buy");
			map.put("cli_res_id", String.valueOf(info.msgType));
			map.put("cli_res_name", "drm弹窗");
			BEvent.clickEvent(map, true, null);
			
			int net = Device.getNetworkType();
			// A network type of -1 records open failure code 10 instead of buying.
			if (net == -1)
			{
				fragment.setOpenFail(10);
				// The reader stays open only for a serialized book that has already opened; every
				// other case finishes the fragment.
				if (!fragment.isSerializedEpub() || !fragment.mCallOnJNIEventBookOpenSuccess)
				{
					fragment.finish();
				}
				return;
			}
			
			fragment.mIsDrmClosedFee = true;
			
			if (fragment.isSerializedEpub())
			{
				fragment.mDrmFailChapterId = info.chapterId;
				
				//展示lodingDialog并处理相关逻辑
				APP.showProgressDialog(APP.getString(R.string.loading_order), new DrmOrderProgressCancel(this), null);
				
				DebugLog.getInstance().log("chapFee,handleDrmErrorNeedBuy,showDialog,bookId=" + info.bookId + ",chapter=" + info.chapterId);
				
				// The lock check is computed before the purchase and passed to buyChapter together
				// with the free-book default.
				boolean isArriveLock = fragment.isArriveLock(info.chapterId, fragment.getBookItem(), false);
				
				DrmOrderManager drmOrderManager = DrmOrderManager.getInstance();
				// 购买结果在 DrmBuyUpdateListener 中处理
				drmOrderManager.buyChapter(info.bookId, info.chapterId, new DrmBuyUpdateListener(this), fragment.isFreeBookDefaultTrue(), isArriveLock);
			}
			else
			{
				// Non-serialized books are bought by opening an internal book link for the book
				// id, after marking the download file as existing; with no book item the flag is
				// still set but no link opens.
				fragment.mIsDownloadFileExist = true;
				if (fragment.mBook != null && fragment.mBook.getBookItem() != null)
				{
					String url = "iReaderEpub://book?bookid=" + fragment.mBook.getBookItem().mBookID;
					fragment.mBookViewLinkHandler.openLink(fragment.getActivity(), fragment.mBook, url);
				}
			}
		}
		else
		{
			if (isClickBuy && fragment.isShowSingleBtn)
			{
				Map<String, String> map = new ArrayMap<String, String>();
				map.put("page_type", "reading");
				map.put("page_key", fragment.getBookId());
				map.put("page_name", fragment.getBookName());
				map.put("cli_res_type", "know");
				map.put("cli_res_id", String.valueOf(info.msgType));
				map.put("cli_res_name", "drm弹窗");
				BEvent.clickEvent(map, true, null);
			}
			else
			{
				Map<String, String> map = new ArrayMap<String, String>();
				map.put("page_type", "reading");
				map.put("page_key", fragment.getBookId());
				map.put("page_name", fragment.getBookName());
				map.put("cli_res_type", "cancel");
				map.put("cli_res_id", String.valueOf(info.msgType));
				map.put("cli_res_name", "drm弹窗");
				BEvent.clickEvent(map, true, null);
			}
			
			// Same rule as the offline case: finish unless a serialized book has already opened.
			if (!fragment.isSerializedEpub() || !fragment.mCallOnJNIEventBookOpenSuccess)
			{
				fragment.finish();
			}
			
			// TTS is stopped with the fee reason, and an open menu refreshes its chapter display
			// to match.
			TTSEntryUtils.stopTTS(BID.TTSStopBy.fee);
			if (fragment.mWindowMenu != null && fragment.mWindowMenu.isShown())
			{
				fragment.mWindowMenu.refreshChapUI();
			}
		}
	}
}

// Stand-in for the Umeng share SDK, which no registry serves. openShare shows a plain panel with
// the platforms and the content; nothing is sent anywhere.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.UMImage;

public class UMSocialService {
	private final SocializeConfig mConfig = new SocializeConfig();
	private UMImage mImage;
	private String mContent;

	public SocializeConfig getConfig() {
		return mConfig;
	}

	public void setShareMedia(UMImage image) {
		mImage = image;
	}

	public void setShareContent(String content) {
		mContent = content;
	}

	public void openShare(Activity activity, boolean forceLogin) {
		new AlertDialog.Builder(activity)
				.setTitle(mConfig.wxHandler.title)
				.setMessage(mContent + "\n" + (mImage == null ? "" : mImage.url) + "\n\n"
						+ TextUtils.join("  ", mConfig.getPlatforms()))
				.setPositiveButton(android.R.string.cancel, null)
				.show();
	}
}

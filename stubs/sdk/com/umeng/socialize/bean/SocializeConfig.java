// Stand-in for the Umeng share SDK, which no registry serves: the share panel's platforms, in order.
package com.umeng.socialize.bean;

import android.content.Context;

import com.umeng.socialize.sso.UMWXHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SocializeConfig {
	private final List<SHARE_MEDIA> mPlatforms = new ArrayList<SHARE_MEDIA>(Arrays.asList(SHARE_MEDIA.values()));
	private final List<SHARE_MEDIA> mRemoved = new ArrayList<SHARE_MEDIA>();
	public final UMWXHandler wxHandler = new UMWXHandler();
	public final UMWXHandler circleHandler = new UMWXHandler();

	public void removePlatform(SHARE_MEDIA... platforms) {
		mRemoved.addAll(Arrays.asList(platforms));
	}

	public void setPlatformOrder(SHARE_MEDIA... platforms) {
		mPlatforms.removeAll(Arrays.asList(platforms));
		mPlatforms.addAll(0, Arrays.asList(platforms));
	}

	/**
	 * Ignores appId and url, which the Umeng SDK uses for WeChat sharing.
	 */
	public UMWXHandler supportWXPlatform(Context context, String appId, String url) {
		return wxHandler;
	}

	public UMWXHandler supportWXCirclePlatform(Context context, String appId, String url) {
		return circleHandler;
	}

	/** The platforms the panel lists: the set order, less the removed ones. */
	public List<SHARE_MEDIA> getPlatforms() {
		List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>(mPlatforms);
		platforms.removeAll(mRemoved);
		return platforms;
	}
}

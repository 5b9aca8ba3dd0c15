// Stand-in for the Umeng share SDK, which no registry serves: what a WeChat share would carry.
package com.umeng.socialize.sso;

public class UMWXHandler {
	public String title;

	public void setWXTitle(String title) {
		this.title = title;
	}

	public void setCircleTitle(String title) {
		this.title = title;
	}
}

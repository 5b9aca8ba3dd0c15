/*
 * Checks the settings screen. The test waits for CommonUtil.mActivityInfo to be filled, then
 * changes the font size through the dialog, clears the cache and asks for an update. It also opens
 * the notice dialog and the about screen, and closes settings with the return button.
 */
package dradano.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextView;

import dradano.app.activity.AboutActivity;
import dradano.app.activity.SettingActivity;
import dradano.app.util.CommonUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsTest extends ServerCase {
	@Test
	public void setsFontClearsCacheShowsNoticeAndAbout() throws Exception {
		SettingActivity settings = start(SettingActivity.class);
		// The notice shown later comes from mActivityInfo, so the test waits for it to arrive
		// first.
		waitFor(() -> CommonUtil.mActivityInfo != null);
		TextView font = (TextView) settings.findViewById(R.id.fontsizeshow);
		// The base test class sets mFontSzie to 2, which is shown as 默认字.
		assertEquals("默认字", font.getText());
		settings.findViewById(R.id.settingfontsize).performClick();
		// Choosing item 0 sets mFontSzie to 0 and changes the label to match.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(0, CommonUtil.mFontSzie);
		assertEquals("超大号字", font.getText());

		settings.findViewById(R.id.clearbuffer_bt).performClick();
		assertEquals("当前缓存0M", ((TextView) settings.findViewById(R.id.clearbuffer_text)).getText());
		settings.findViewById(R.id.setting_checkupdate).performClick();
		assertEquals("已是最新版本。", toast());
		settings.findViewById(R.id.Activity_about).performClick();
		assertEquals("新春有礼：一月内每天登录并发表评论，即可参加抽奖。",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		settings.findViewById(R.id.setting_about).performClick();
		// The about screen is built from the intent that settings started.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, nextStarted(settings)).setup().get();
		assertEquals("新闻资讯 1.0", ((TextView) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
		settings.findViewById(R.id.setting_return).performClick();
		assertTrue(settings.isFinishing());
	}
}

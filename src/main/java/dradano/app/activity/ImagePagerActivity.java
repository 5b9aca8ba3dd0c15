/*
 * Shows the images of one news item in a swipeable pager, fetched by the id in the "NewID" intent
 * extra. onCreate starts a GetNewsDetailsThread whose reply reaches a main-thread Handler as
 * message 5. UpdateImage then parses that JSON into parallel arrays of image URLs and captions,
 * and builds the pager with a page listener that keeps the index text and caption in step. The
 * adapter records the page on screen in setPrimaryItem, and the download button reads that record
 * to save the shown bitmap. The share button sets up a social controller held in the static
 * CommonUtil.mController.
 */
package dradano.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import dradano.app.R;
import dradano.app.util.CommonUtil;
import dradano.app.util.GetNewsDetailsThread;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMWXHandler;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻图片浏览
 */
public class ImagePagerActivity extends Activity implements View.OnClickListener {

	/**
	 * Bundle key under which onSaveInstanceState stores the current page and onCreate reads it
	 * back.
	 */
	private static final String STATE_POSITION = "STATE_POSITION";

	/**
	 * Set only after the detail response arrives; before that it is null, and the download and
	 * state-saving paths do nothing with it.
	 */
	ViewPager pager;
	int mPosition; // the page shown before the activity was recreated
	/**
	 * Full-size image URLs, one per page; the adapter's page count is this array's length.
	 */
	String[] imageUrls;
	/**
	 * Caption per image, index-aligned with imageUrls because the same loop in UpdateImage builds
	 * both, but it can be shorter (see UpdateImage), so reads check its length first.
	 */
	String[] imageDes;
	public TextView pageIndexText=null;
	public TextView pageTitle=null;
	public TextView pageDes=null;
	
	/**
	 * Built in UpdateImage before the adapter is attached, because instantiateItem reads it for
	 * every page.
	 */
	DisplayImageOptions options;
	/**
	 * News title from the reply; it prefixes the saved file name and heads the share text, and
	 * Share does nothing while it is empty.
	 */
	String mTitle;
	String mShareUrl; // 分享url
	String mShareImage;//分享图片
	String mDescription;//描述

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_image_pager);
		// The loader singleton must be configured before the adapter calls displayImage;
		// initialising it only when needed keeps any configuration already set.
		if (!ImageLoader.getInstance().isInited()) {
			CommonUtil.initImageLoader(getApplicationContext());
		}

		// 新闻id
		String mNewID = getIntent().getStringExtra("NewID");
		// Read here but applied only at the end of UpdateImage, once the pager has pages.
		if (savedInstanceState != null)
			mPosition = savedInstanceState.getInt(STATE_POSITION);

		// Created on the main thread, so the worker thread's reply is handled where views may be
		// touched; only message code 5 is acted on.
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String JsonData = msg.getData().getString("data");
				if (msg.what == 5) {
					UpdateImage(JsonData);
				}
			}
		};

		// 检查网络
		if (!CommonUtil.isNetworkConnected(this)) {
			CommonUtil.showMessage(this, R.string.error_network_not_found);
			// No thread starts without a connection, so the pager, arrays and text views stay
			// unset for the life of this screen.
			return;
		}
		GetNewsDetailsThread thread = new GetNewsDetailsThread();
		thread.setParam_ImageInfo(mHandler, mNewID);
		thread.start();
	}

	@SuppressLint("NewApi")
	public void UpdateImage(String JsonData) {

		JSONObject jsonData;
		String strImagesFile = "";
		String strImagesDes = "";
		try {
			jsonData = new JSONObject(JsonData);
			String result = jsonData.getString("code");
			if (result.equals("-1")) {
				return;
			} else {
				JSONObject jsonDatas = jsonData.getJSONObject("data");
				JSONArray jsonImageObjs = jsonDatas.getJSONArray("images");

				mTitle = jsonDatas.getString("title");// 新闻标题
				mShareUrl = jsonDatas.getString("url");// 分享url
				mShareImage = jsonDatas.getString("imagePath160to110");// 新闻图片
				mDescription = jsonDatas.getString("description");//描述

				JSONObject jsonImageObj;
				String bigImage, imageDescription;
				for (int nJ = 0; nJ < jsonImageObjs.length(); nJ++) {
					jsonImageObj = (JSONObject) jsonImageObjs.opt(nJ);

					bigImage = jsonImageObj.getString("imageSize3");
					imageDescription = jsonImageObj.getString("description");
					// The separator goes before every entry after the first, so n images give n-1
					// separators.
					if (nJ > 0) {
						strImagesFile += "@";
						strImagesDes += "@";
					}
					strImagesFile += bigImage;
					strImagesDes += imageDescription;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		// An empty images array leaves "" here, and "".split("@") is a one-element array holding
		// "", so the pager still gets one page, with an empty URL.
		imageUrls = strImagesFile.split("@");
		imageDes = strImagesDes.split("@");

		int nDisplayHeight = getWindowManager().getDefaultDisplay().getHeight();

		pageDes = (TextView) findViewById(R.id.iamgePageDes);
		// Places the caption at about three quarters of the screen height; the division is done
		// first in integers, so a 1280 px display gives 1280 / 8 * 6 = 960.
		pageDes.setY(nDisplayHeight / 8 * 6);
		if (imageDes.length > 0)
			pageDes.setText(imageDes[0]);
		pageIndexText = (TextView) findViewById(R.id.iamgePageIndex);
		if (pageIndexText != null) {
			// Starts at "1/" even when a position was restored; the page listener rewrites it if
			// setCurrentItem at the end moves to another page.
			String strIndex = "1/" + imageUrls.length;
			pageIndexText.setText(strIndex);
		}
		pageTitle = (TextView) findViewById(R.id.iamgePageTitle);
		if (pageTitle != null) {
			pageTitle.setText(mTitle);
		}
		
		// Failing and empty URIs both show the imagerror drawable, images are cached on disk, and
		// RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.imagerror).showImageOnFail(R.drawable.imagerror).resetViewBeforeLoading(false).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300)).build();
		// Assigning pager here is what lets onSaveInstanceState and onStoreButtonClick act, as
		// both skip their work while it is null.
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter(imageUrls));
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			// Shows the one-based position over the page count, so the third of five pages reads
			// "3/5"; the caption changes only when imageDes reaches that index, so a page past a
			// shortened caption array keeps the caption already shown.
			@Override
			public void onPageSelected(int position) {
				if (pageIndexText != null) { // 页码
					String strIndex = (position + 1) + "/"
							+ pager.getAdapter().getCount();
					pageIndexText.setText(strIndex);
				}
				if (imageDes.length > position) { // 解释
					if (null != pageIndexText)
						pageDes.setText(imageDes[position]);
				}

			}
		});
		// Runs last, after the adapter and listener are set, so a restored position turns the page
		// and the listener updates index and caption.
		pager.setCurrentItem(mPosition);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only the position is kept, and UpdateImage turns to it once the pager exists. super is not
		// called: the pager would restore its page on its own, before its page listener is set, and
		// leave the index and caption on page 1.
		if (pager != null)
			outState.putInt(STATE_POSITION, pager.getCurrentItem());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ImagePage_back: // 返回
			setResult(Activity.RESULT_OK);
			finish();
			break;
		case R.id.ImagePage_down: // 下载
			onStoreButtonClick();
			break;
		case R.id.ImagePage_share: // 分享

			Share();
			
			break;
		default:
			break;
		}
	}

	/**
	 * Registers the WeChat and WeChat Moments targets on the shared controller, both linking to
	 * mShareUrl, so Share must create CommonUtil.mController before calling this. The share
	 * picture falls back to a fixed image when the reply's image path is empty, and Moments gets
	 * title and description run together as its title.
	 */
	private void addWXPlatform() {
		String appId = "YOUR_WEIXIN_APP_ID";

		// 添加微信平台
		UMWXHandler wxHandler = CommonUtil.mController.getConfig().supportWXPlatform(this, appId, mShareUrl);
		wxHandler.setWXTitle(mTitle);

		String strShareImage = "http://media.example/welcome.png";

		if (mShareImage.length() > 0)
			strShareImage = mShareImage;

		UMImage mUMImgBitmap = new UMImage(this, strShareImage);
		CommonUtil.mController.setShareMedia(mUMImgBitmap);

		// 支持微信朋友圈
		UMWXHandler circleHandler = CommonUtil.mController.getConfig().supportWXCirclePlatform(this, appId, mShareUrl);
		circleHandler.setCircleTitle(mTitle + mDescription);
		
	}

	/**
	 * The controller is created once and kept in CommonUtil, with email removed and a fixed
	 * platform order; each call still re-adds the WeChat handlers and share media for this news
	 * item before setting the text and opening the share panel.
	 */
	public void Share() {


		if( !CommonUtil.isNetworkConnected(this) )
		{
			CommonUtil.showMessage(this, R.string.error_network_not_found);
			return;
		}
		
		// mTitle is set only by a parsed reply, so this also blocks sharing before the reply
		// arrives.
		if( CommonUtil.isEmpty( mTitle ))
			return;
		
		// 首次使用时通过UMServiceFactory创建分享服务实例
		if (CommonUtil.mController == null) {
			CommonUtil.mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);

			CommonUtil.mController.getConfig().removePlatform(SHARE_MEDIA.EMAIL);
			CommonUtil.mController.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ, SHARE_MEDIA.TWITTER, SHARE_MEDIA.FACEBOOK );
		
		}

		addWXPlatform();
	
		// 设置分享内容
		CommonUtil.mController.setShareContent(mDescription + mShareUrl);
		
		// 打开分享
		CommonUtil.mController.openShare(ImagePagerActivity.this, false);
				 
	}

	/**
	 * Saves the image on screen as a PNG named from the title plus the zero-based page index, so
	 * title "News" on the third page gives "News2.png"; a successful save is then announced to the
	 * media scanner.
	 */
	public void onStoreButtonClick() {
		if (pager == null)
			return;
		ImagePagerAdapter adapter = (ImagePagerAdapter) pager.getAdapter();

		// currPosition is the page on screen, as the pager last reported it.
		String strPicName = mTitle + adapter.currPosition;
		// 保存图片
		if (CommonUtil.isEmpty(strPicName))
			return;

		// A null directory is taken to mean no external storage is available.
		File storeDir = CommonUtil.getUserPicStoreDir();
		if (storeDir == null) {
			CommonUtil.showMessage(this, R.string.sdcard_not_available);
			return;
		}

		Bitmap bmp = null;

		// Returns without saving when the view's bitmap is null or recycled; if the view holds no
		// BitmapDrawable or adapter.imageView is still unset, the cast or call throws and the
		// catch leaves bmp null.
		try {
			// 取当前显示图片的位图
			BitmapDrawable drawable = (BitmapDrawable) adapter.imageView.getDrawable();
			bmp = drawable.getBitmap();
			if (bmp == null)
				return;
			if (bmp.isRecycled())
				return;

		} catch (Exception e2) {
			bmp = null;
		}
		try {
			// A "/" in the title would name a folder, so it is saved as "_".
			File saveFile = new File(storeDir, strPicName.replace(File.separatorChar, '_') + ".png");

			boolean bSaveSuccess = CommonUtil.saveBitmapToFile(bmp, saveFile, Bitmap.CompressFormat.PNG, 100);
			if (bSaveSuccess) {
				// The scan broadcast makes the new file show up in gallery apps without waiting
				// for a media rescan.
				Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(saveFile));
				sendBroadcast(i);
				CommonUtil.showMessage(this, R.string.save_pic_success);
			} else {
				CommonUtil.showMessage(this, R.string.save_pic_faild);
			}
		} catch (Exception ex) {
		}

	}

	/**
	 * One page per URL: each page inflates item_pager_image and lets ImageLoader fill its image
	 * view in the background while that page's spinner shows. saveState returns null and
	 * restoreState ignores its input, so the adapter keeps nothing across recreation and the
	 * activity keeps the position itself.
	 */
	private class ImagePagerAdapter extends PagerAdapter {
		private String[] images;
		private LayoutInflater inflater;
		/**
		 * The page on screen and its image view, set by setPrimaryItem.
		 */
		public int currPosition;
		public ImageView imageView;

		ImagePagerAdapter(String[] images) {
			this.images = images;
			inflater = getLayoutInflater();

		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Each page's layout view is its own key object, so the key is removed from the
			// container directly.
			container.removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			// attachToRoot is false because the page is added to the container explicitly below
			// and returned as its key.
			View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
			ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);

			// The spinner is a final local captured per call, so each page's listener shows and
			// hides only its own spinner.
			ImageLoader.getInstance().displayImage(images[position], imageView, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					spinner.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					String message = null;
					switch (failReason.getType()) {
					case IO_ERROR:
						message = "无法访问，请检查网络";
						break;
					case DECODING_ERROR:
						message = "图片解码错误";
						break;
					case NETWORK_DENIED:
						message = "网络延时";
						break;
					case OUT_OF_MEMORY:
						message = "内存不足";
						break;
					case UNKNOWN:
						message = "Unknown error";
						break;
					}
					Toast.makeText(ImagePagerActivity.this, message, Toast.LENGTH_SHORT).show();

					spinner.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					spinner.setVisibility(View.GONE);
				}
			});

			view.addView(imageLayout, 0);
			return imageLayout;
		}

		/**
		 * ViewPager calls this with the settled page, so currPosition and imageView follow what is
		 * on screen for the download button.
		 */
		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			currPosition = position;
			imageView = (ImageView) ((View) object).findViewById(R.id.image);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// View does not override equals, so this matches a child to its key only when both are
			// the same inflated layout.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

}

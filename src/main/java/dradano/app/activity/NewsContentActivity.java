/*
 * Shows one news article. It fetches the article's JSON detail on a background thread, renders its
 * cleaned HTML in a WebView, and lets the reader comment on, praise and share it. initViews builds
 * a ViewSwitcher whose child 0 is a loading-animation WebView and whose child 1 is the inflated
 * article layout, then starts the detail request. Replies come back to mHandler, whose message
 * code picks the branch. resetView parses the detail into fields, and updateView pushes them into
 * the views and flips to child 1. Praise and comment counts are fetched again on each onResume and
 * after each praise change; updateCommit records the praise id that Praise uses to choose between
 * posting and cancelling.
 */
package dradano.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import dradano.app.R;
import dradano.app.util.CommonUtil;
import dradano.app.util.Constants;
import dradano.app.util.GetNewsDetailsThread;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMWXHandler;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Cleaner;
import org.jsoup.safety.Whitelist;

public class NewsContentActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Passed with ENCODING to loadDataWithBaseURL when the article HTML is shown; ENCODING is also
	 * the WebView's default text encoding.
	 */
	static final String MIME_TYPE = "text/html";  
	static final String ENCODING = "UTF-8";
	
	/**
	 * Child 0 holds the loading or error page and child 1 the article layout; setDisplayedChild
	 * switches between them.
	 */
	ViewSwitcher viewSwitcher;
	WebView webView;
	WebView webloadingView;
	
	/**
	 * Set by onReceivedError and reloaded by reloadListener when the user taps the error page.
	 */
	String lastErrorUrl;
	/**
	 * Created in initViews on the main thread, so handleMessage runs on the UI thread and may
	 * touch views directly.
	 */
	Handler mHandler;
	
	String mContent;
	String mNewID;
	String mTitle;  
	String mChannelId;
	String mChannelTitle;
	String mOriginalUrl;
	/**
	 * Built in initViews from the intent's article id and handed to the share handlers in
	 * addWXPlatform.
	 */
	String mShareUrl;
	String mCreateTime;
	String mPublishLocation;
	String mAuthor;  //作者
	String mDescription;
	/**
	 * Only filled when the language version is 1; otherwise it stays null and addWXPlatform falls
	 * back to its default image.
	 */
	String mShareImage;
	boolean mIsPraise=false;
	
    ImageView btn_Share,btn_commit,btn_zan;
	TextView mTVChannelTitle=null;
	TextView mTVTitle =null;
	TextView mTVInfo =null;
	TextView mRelationTitle = null;
	
	TextView mTVPraise = null;		//赞数量
	TextView mTVCommit = null;		//评论数量
	TextView mTVDownPraise = null;  //赞数量
	TextView mRelateLink1 = null;
	TextView mRelateLink2 = null;
	TextView mRelateLink3 = null;
	
	//底部相关链接
	String mRelateTitle[];
	/**
	 * Parallel to mRelateTitle with three slots; a slot with no related article holds an empty
	 * string after resetView.
	 */
	String mRelateID[];
	/**
	 * "0" means the article is not praised yet; any other value is the id sent to cancel the
	 * praise. It stays null until the first count reply.
	 */
	String mPraiseNewsID; //赞新闻id
	public static String TEST_IMAGE ;	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_newscontent);
        // Initialises the image loader only if no earlier screen has done so in this process.
        if(!ImageLoader.getInstance().isInited()){
        	CommonUtil.initImageLoader(getApplicationContext());
        }
		//初始化界面
        mIsPraise = false;
		// The arrays must exist before initViews starts the request, because resetView writes into
		// them when the reply arrives.
		mRelateTitle = new String[3];
		mRelateID = new String[3];
		
		initViews();
    }
  
   
    @Override
    protected void onDestroy(){
    	super.onDestroy();
    	
    }
    
	private void initViews(){
		
		//设置监听
        btn_commit = (ImageView)findViewById(R.id.btn_newscontent_Commit);
        btn_commit.setOnClickListener(this);
        btn_Share = (ImageView)findViewById(R.id.btn_newscontent_share);
 		btn_Share.setOnClickListener(this);
 		btn_zan = (ImageView)findViewById(R.id.btn_newscontent_zan);
 		
 		mTVCommit= ((TextView)findViewById(R.id.news_commit_count_text));
 		mTVCommit.setVisibility(View.GONE);
 		
 		viewSwitcher = (ViewSwitcher) findViewById(R.id.viewSwitcher);
 		mNewID = getIntent().getStringExtra("NewID");
 		mShareUrl = "http://share.news.example/Detail.aspx?id="+mNewID;

 		//读取加载动画
        webloadingView = new WebView(this);
        // Added first so that the loading page is child index 0.
        viewSwitcher.addView(webloadingView);
        webloadingView.loadUrl("file:///android_asset/loading.html");
        //读取完成一个新布局
        viewSwitcher.addView(initLayout());
        
        //完成切换布局通知
        viewSwitcher.setDisplayedChild(0); 
		WebSettings settings = webView.getSettings();
        //设置字体大小
        setFontsize(CommonUtil.mFontSzie);
        settings.setJavaScriptEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setDefaultTextEncodingName(ENCODING);
        //防止页面跳转到浏览器
        webView.setWebViewClient(client);
        //点击屏幕重新加载页面
        webView.setOnClickListener(reloadListener);
 		
 		// Each message carries the reply text under the key "data"; msg.what selects how it is
 		// handled.
 		mHandler = new Handler() {
 			@Override
 			public void handleMessage(Message msg) {
 				JSONObject jsonData;
 				String JsonData = msg.getData().getString("data"); 
 				
 				// A reply such as "{}" (2 characters) is under 30 and shows the error page without
 				// parsing. A reply that fails to parse in resetView does the same.
 				if(msg.what == 2){
 					//http返回数据太少(url错误)，或数据不全时，显示错误页；否则以请求结果更新内容
 					if(JsonData.length() < 30 || !resetView(JsonData))
 						webloadingView.loadUrl("file:///android_asset/url404.html");
 				}
 				else if(msg.what == 3)
 				{
 					try {
						jsonData = new JSONObject(JsonData);
		 				String result = jsonData.getString("code");
		 				// Only code "1" updates the counts; other codes leave the views unchanged.
		 				if (result.equals("1"))
		 				{
		 					updateCommit(jsonData);
		 				}
					} catch (JSONException e) {
						e.printStackTrace();
					}
 					
 				}
 				else if(msg.what == 4){
 					try {
						jsonData = new JSONObject(JsonData);
		 				String result = jsonData.getString("code");
		 				// The value is unused, but a missing "msg" key throws here and skips the
		 				// refresh below.
		 				jsonData.getString("msg");
		 				if (result.equals("1"))
		 				{
		 					// After a successful praise, the counts are requested again, so the
		 					// number and icon are refreshed through updateCommit.
		 					GetNewsDetailsThread getNDT = new GetNewsDetailsThread();
		 					getNDT.setParam_getCommit(mHandler, mNewID);
		 					getNDT.start();
		 					CommonUtil.showMessage(NewsContentActivity.this, "您已关注成功");
		 				}
					} catch (JSONException e) {
						e.printStackTrace();
					}
 				}
 				else if(msg.what == 6){
 					try {
 						jsonData = new JSONObject(JsonData);
 		 				String result = jsonData.getString("code");
 		 				jsonData.getString("msg");
 		 				if (result.equals("1"))
 		 				{
 		 					// Same refresh after cancelling a praise, so the icon falls back to
 		 					// the unpraised state once the new praise id arrives.
 		 					GetNewsDetailsThread getNDT = new GetNewsDetailsThread();
 		 					getNDT.setParam_getCommit(mHandler, mNewID);
 		 					getNDT.start();
 		 					CommonUtil.showMessage(NewsContentActivity.this, "您已取消关注");
 		 				}
 					} catch (JSONException e) {
 						e.printStackTrace();
 					}
 					}
 			}
 		};
 		
 		// When offline, no request is made and the loading page stays on screen.
 		if (!CommonUtil.isNetworkConnected(this)) {	
        	CommonUtil.showMessage(this, R.string.error_network_not_found);
        }
 		else
 		{
 			GetNewsDetailsThread getNDT = new GetNewsDetailsThread();
 			getNDT.setParam_getContent(mHandler, mNewID);
 			getNDT.start();      	
 		}
		
	}

    @Override  
	public void onClick(View v) {  
		// Each action has two view ids that lead to the same method.
		switch (v.getId()) {
		case R.id.btn_newscontent_back:
		case R.id.btn_newscontent_back1:
			back();
			break;
		case R.id.btn_newscontent_Commit:
		case R.id.btn_newscontent_Commit1:
			Commit();
			break;
		case R.id.btn_newscontent_share:
		case R.id.btn_newscontent_share1:
			Share();
			break;
		case R.id.btn_newscontent_zan:
		case R.id.btn_newscontent_zan1:
			Praise();
			break;
		default:
			break;
		}
		
	}
    
	/**
	 * 更新点赞和评论数据
	 */  
    @SuppressLint("NewApi")
	public void updateCommit(JSONObject jsonData){
    	try {
    		JSONObject jsonDatas=null;
    		// Needs "praiseCount", "commentCount" and "praiseNewsId" under "data". All three are
    		// read before any view changes, so a missing key leaves every view untouched.
    		jsonDatas = jsonData.getJSONObject("data");
			String   praiseCount = jsonDatas.getString("praiseCount");
			String   commentCount = jsonDatas.getString("commentCount");
			mPraiseNewsID = jsonDatas.getString("praiseNewsId");
			
			if(mTVPraise != null){
				mTVPraise.setVisibility(View.VISIBLE);
				mTVPraise.setText(praiseCount);
			}
			
			if(mTVDownPraise != null){
				mTVDownPraise.setVisibility(View.VISIBLE);
				mTVDownPraise.setText(praiseCount);
			}
			
			if(mTVCommit != null){
				mTVCommit.setVisibility(View.VISIBLE);
				mTVCommit.setText(commentCount);
			}
			//根据点赞状态切换图标
			if(mPraiseNewsID.equals("0")){
				if(btn_zan != null)
					btn_zan.setBackgroundResource(R.drawable.icon_zan);
			}
			else{
				if(btn_zan != null)
					btn_zan.setBackgroundResource(R.drawable.icon_zan_finsih);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
	/**
	 * 回到前台 ,刷新数据
	*/  
    @Override
    protected void onResume(){
    	super.onResume();
    	// onResume also runs right after onCreate, so the first display sends a count request
    	// alongside the content request.
    	if (!CommonUtil.isNetworkConnected(this)) {	
        	CommonUtil.showMessage(this, R.string.error_network_not_found);
        }
        else
        { 
        	GetNewsDetailsThread getNDT = new GetNewsDetailsThread();
			getNDT.setParam_getCommit(mHandler, mNewID);
			getNDT.start();
        }	
	}
    
	/**
	 * 支持多个新闻或加载动画之间的切换
	*/    
    private void resetLoadView(String NewsID){
      
       	// Shows the loading page again, then fetches the given article. The reply replaces the
       	// current content through the same resetView path.
       	viewSwitcher.setDisplayedChild(0);//完成切换布局通知              
       	mNewID = NewsID;
       	GetNewsDetailsThread getNDT = new GetNewsDetailsThread();
		getNDT.setParam_getContent(mHandler, NewsID);
		getNDT.start();
    }
    
	/**
	 * 初始化新闻内容布局
	*/    
    private View initLayout(){
    	//设置新闻页面布局
        View layout = LayoutInflater.from(this).inflate(R.layout.news_content_item, null);
        
        // These views are kept in fields so that updateView, updateCommit and setLinkFontSize can
        // reach them later.
        webView = (WebView) layout.findViewById(R.id.content_webview);
        mRelationTitle = ((TextView)layout.findViewById(R.id.news_Relate_text));
        
        mTVChannelTitle = ((TextView) layout.findViewById(R.id.news_channel_text1));
        mTVTitle = ((TextView) layout.findViewById(R.id.news_title_text));
        mTVInfo = ((TextView)layout.findViewById(R.id.news_from_text));
        mTVPraise = ((TextView)layout.findViewById(R.id.news_zan_text));
        mTVPraise.setVisibility(View.VISIBLE);
        
        mTVDownPraise = ((TextView)layout.findViewById(R.id.news_zandown_text));
        mTVDownPraise.setVisibility(View.VISIBLE);
        mRelateLink1 = ((TextView)layout.findViewById(R.id.news_link_button1));
        mRelateLink1.setOnClickListener(listenerRelateLink1);
        mRelateLink2 = ((TextView)layout.findViewById(R.id.news_link_button2));
        mRelateLink2.setOnClickListener(listenerRelateLink2);
        mRelateLink3 = ((TextView)layout.findViewById(R.id.news_link_button3));
        mRelateLink3.setOnClickListener(listenerRelateLink3);
        return layout;
    }
    
	/**
	 * 解析新闻详情数据并更新页面
	*/   
    private boolean resetView(String strJson){ 
		try {

    			JSONObject jsonObj;
				jsonObj = new JSONObject(strJson);
				JSONObject jsonNew = jsonObj.getJSONObject("data");
				mTitle = jsonNew.getString("title");
				mCreateTime = jsonNew.getString("createTime");
				mOriginalUrl = jsonNew.getString("url");
				mChannelTitle = jsonNew.getString("channelTitle");
				mContent = jsonNew.getString("content");
				mChannelId = jsonNew.getString("channelId");
				mPublishLocation = jsonNew.getString("publishLocation");
				mAuthor = jsonNew.getString("author");
				// Only language version 1 reads the share image, description and related news;
				// otherwise those fields keep their earlier values, which start as null.
				if(Constants.s_LanguageVersion==1)
				{
					mShareImage = jsonNew.getString("imagePath160to110");
					mDescription = jsonNew.getString("description");
					
					JSONArray jsonRelateObjs = jsonNew.getJSONArray("relatedNews");
					// Fills exactly three slots. With one related item, the arrays become {"· T",
					// "", ""}, and updateView shows only the first link.
					for(int nJ=0;nJ<3;nJ++)
					{
						String strID = "";
						String strTitle = "";
						if(nJ<jsonRelateObjs.length())
						{
							JSONObject jsonRelateObj =  (JSONObject) jsonRelateObjs.opt(nJ);
							strID = jsonRelateObj.getString("nid");
							strTitle = jsonRelateObj.getString("title");
							strTitle="· "+strTitle;
						}
						mRelateTitle[nJ] = strTitle;
						mRelateID[nJ] = strID;
					}
				}
			} catch (JSONException e) {	
				System.out.println("Jsons parse error !");
				e.printStackTrace();
				return false;
			}
		
       	updateView();
		return true;
    }
	

    
	/**
	 * 更新
	*/   
    @SuppressLint("NewApi")
    private void updateView(){

		if(mRelationTitle!=null)
        {
			// Version 2 uses the English heading; every other version uses the Chinese one.
			if(Constants.s_LanguageVersion==2)
					mRelationTitle.setText(this.getResources().getText(R.string.Related_Reading_en));
			else
				mRelationTitle.setText(this.getResources().getText(R.string.Related_Reading_ch));
        }
		if(mTVChannelTitle!=null)
		mTVChannelTitle.setText(mChannelTitle);
		if(mTVTitle!=null)
			mTVTitle.setText(mTitle);
		// With time "T", author "A" and location "L", the line reads "T  A  L"; null parts are
		// skipped with their separators.
		String strTVInfo = "";
		if(mCreateTime!= null)		
			strTVInfo += mCreateTime;			//新闻时间            
		if(mAuthor!= null)				
			strTVInfo += ("  " + mAuthor);				//新闻发布人
		if(mPublishLocation!= null)	
			strTVInfo += ("  " + mPublishLocation);	//新闻发布地			
		if(mTVInfo!=null)
			mTVInfo.setText(strTVInfo);		
		// Links are only made visible here, never hidden, so an empty slot keeps the visibility
		// set in the layout.
		if(mRelateLink1 != null){
			if(mRelateTitle[0] != null && mRelateTitle[0].length() > 0){
				mRelateLink1.setVisibility(View.VISIBLE);
				mRelateLink1.setText(mRelateTitle[0]);
			}
		}

		if(mRelateLink2 != null){
			if(mRelateTitle[1] != null && mRelateTitle[1].length() > 0){
				mRelateLink2.setVisibility(View.VISIBLE);
				mRelateLink2.setText(mRelateTitle[1]);
			}
		}
		if(mRelateLink3 != null){
			if(mRelateTitle[2] != null && mRelateTitle[2].length() > 0){
				mRelateLink3.setVisibility(View.VISIBLE);
				mRelateLink3.setText(mRelateTitle[2]);
			}
		}
		// Content that already has a body tag only gets the style prefix. "<p>Hi</p>" is wrapped
		// as "<style…></style><body><p>Hi</p></body>".
		if (Pattern.compile("<body.*>").matcher(mContent).find())
		{
			mContent = "<style type=\"text/css\">body{line-height:150%;}</style>" + mContent;
		}
		else
		{
			mContent = "<style type=\"text/css\">body{line-height:150%;}</style><body>" + mContent + "</body>";
		}
				
        // Decoding happens before the anchor regex, so escaped anchor tags become real tags and
        // are stripped too.
        String data = htmlDecode(mContent);
        
        if (!isEmpty(data))
        data = data.replaceAll("<[aA].*?>(.*?)</[aA]>", "$1");
        // Jsoup's Cleaner copies only whitelisted body content into a new document, which drops
        // the style added above; that is why the style is added again afterwards.
        Document doc = new Cleaner(Whitelist.relaxed()).clean(Jsoup.parse(data, "UTF-8"));
        // The second rule makes the tap highlight transparent inside the WebView.
        String style="<style type=\"text/css\">body{line-height:150%;}</style><style type=\"text/css\"> * { -webkit-tap-highlight-color: rgba(0, 0, 0, 0); } </style>";
        Element head = doc.getElementsByTag("head").first();
        if(head != null){
        	head.append(style);
        } else{
        	doc.body().prepend("<head>"+style+"</head>");
        }
		// Loads the cleaned page with no base URL, then flips to the article child.
		webView.loadDataWithBaseURL(null, doc.html(),MIME_TYPE,ENCODING,null);
		viewSwitcher.setDisplayedChild(1);//完成切换布局通知 
    }

	//判断是否为空
    public boolean isEmpty(String src) {  
        // Treats null, blank text such as "  ", and the text "null" in any case, such as "NULL",
        // as empty.
        if (src == null 
        	|| "".equals(src.trim()) 
        	|| "null".equalsIgnoreCase(src)) {  
            return true;  
        }  
  
        return false;  
    }  
	//还原HTML实体字符
   public String htmlDecode(String html){
        // "&amp;" is decoded after "&lt;" and "&gt;", so "&amp;lt;" becomes "&lt;" and not "<".
        // Moving that line up would decode twice.
        html = html.replaceAll("&lt;", "<");  
        html = html.replaceAll("&gt;", ">");  
        html = html.replaceAll("&amp;", "&");  
        html = html.replaceAll("&apos;", "'");  
        html = html.replaceAll("&quot;", "\"");  
        return html;  
    }
    
	/**
	 * 点击回退
	*/    		
    private void back(){	
    	// Both back paths report RESULT_OK to the starting activity before closing.
    	setResult(RESULT_OK);
        finish();
    }
    
	/**
	 * 评论
	*/    
    public void Commit(){	
    	// Commenting, praising and sharing all do nothing for language version 2.
    	if( Constants.s_LanguageVersion==2)
    		return;
    	
    	if (!CommonUtil.isNetworkConnected(this)) {	
        	CommonUtil.showMessage(this, R.string.error_network_not_found);
        }
    	else{
    		
    		if(mNewID.length()>0)
    		{
    		Intent i = new Intent(this, CommitActivity.class);
    		i.putExtra("newsID", mNewID);
    		startActivity(i);
    		}
    	}
    }
    
	/**
	 * 赞
	*/    
    public void Praise(){    
    	if( Constants.s_LanguageVersion==2)
    		return;
    	if (!CommonUtil.isNetworkConnected(this)) {	
        	CommonUtil.showMessage(this, R.string.error_network_not_found);
        }
    	else{
    		// Until a count reply has set mPraiseNewsID, the article counts as not praised, as its
    		// icon shows.
    		if(mPraiseNewsID == null || mPraiseNewsID.equals("0")){
    			// Posting sends the article id; cancelling sends mPraiseNewsID instead.
    			GetNewsDetailsThread getNDT = new GetNewsDetailsThread();
				getNDT.setParam_postPraise(mHandler, mNewID);
				getNDT.start();
    		}
    		else{
    			GetNewsDetailsThread getNDT = new GetNewsDetailsThread();
				getNDT.setParam_cannelPraise(mHandler, mPraiseNewsID);
				getNDT.start();
    		}
		}
    }
    
	/**
	 * 关注选择相关链接1
	*/    
	private View.OnClickListener listenerRelateLink1 = new View.OnClickListener() {
		public void onClick(View v) {
			// Opens the related article in a new instance of this screen and finishes this one. An
			// empty slot id does nothing.
			String strNewsID = mRelateID[0];
			if(strNewsID.length()>0)
			{
			Intent i = new Intent(NewsContentActivity.this, NewsContentActivity.class);
			i.putExtra("NewID", strNewsID);				
			startActivity(i);
            NewsContentActivity.this.finish();
			}			
		}
	};
	
	/**
	 * 关注选择相关链接2
	*/  
	private View.OnClickListener listenerRelateLink2 = new View.OnClickListener() {
		public void onClick(View v) {
			String strNewsID = mRelateID[1];
			if(strNewsID.length()>0)
			{
			Intent i = new Intent(NewsContentActivity.this, NewsContentActivity.class);
			i.putExtra("NewID", strNewsID);				
			startActivity(i);
            NewsContentActivity.this.finish();
			}			
		}
	};
	
	/**
	 * 关注选择相关链接3
	*/  
	private View.OnClickListener listenerRelateLink3 = new View.OnClickListener() {
		public void onClick(View v) {
			String strNewsID = mRelateID[2];
			if(strNewsID.length()>0)
			{
			Intent i = new Intent(NewsContentActivity.this, NewsContentActivity.class);
			i.putExtra("NewID", strNewsID);				
			startActivity(i);
            NewsContentActivity.this.finish();
			}
		}
	};
	//防止跳转到浏览器
    private WebViewClient client = new WebViewClient() {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
            // Sharing is disabled while the error page is shown in the article view and enabled
            // again for any other page.
            if(url.equals("file:///android_asset/url404.html")){
            	btn_Share.setEnabled(false);
            }
            else{
            	btn_Share.setEnabled(true);
            }
            
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Keeps the default behaviour, so links load inside this WebView.
                return super.shouldOverrideUrlLoading(view, url);
		}
		@Override
		public boolean shouldOverrideKeyEvent (WebView view, KeyEvent event){
			super.shouldOverrideKeyEvent(view, event);
			// Returning true stops the WebView from handling key events, so keys such as back
			// reach the activity.
			return true;
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,String description,
					String failingUrl) {
			// Remembers the failed URL so a tap on the error page can retry it.
			lastErrorUrl = failingUrl;
            Toast.makeText(NewsContentActivity.this, "请检查网络", Toast.LENGTH_SHORT).show(); 
            webView.loadUrl("file:///android_asset/url404.html");
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	};
	
	private View.OnClickListener reloadListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Taps reload only while the error page is showing; on any other page they do nothing.
			if(webView.getUrl().equals("file:///android_asset/url404.html"))
				webView.loadUrl(lastErrorUrl);			
		}
	};

	/**
	 * 用WEB的方式初始化字体选择图
	*/  
	public void setFontsize(int nFontSize){
		WebSettings settings = webView.getSettings();
        // Values outside 0 to 3 leave both sizes unchanged. For example, 2 gives NORMAL page text
        // and 16sp link text.
        switch(nFontSize){
        case 0:
        	settings.setTextSize(WebSettings.TextSize.LARGEST);//最大号              
        	setLinkFontSize(32);
        	break;
        case 1:
        	settings.setTextSize(WebSettings.TextSize.LARGER);//大号              
        	setLinkFontSize(24);
        	break;
        case 2:
        	settings.setTextSize(WebSettings.TextSize.NORMAL);//中号           
        	setLinkFontSize(16);
        	break;
        case 3:
        	settings.setTextSize(WebSettings.TextSize.SMALLER);//小号            
        	setLinkFontSize(10);
        	break;
        }
	}
	
	/**
	 * TextView.setTextSize with a bare number uses scaled pixels.
	 */
	void setLinkFontSize(int size){
		if(mRelateLink1 != null)
			mRelateLink1.setTextSize(size);
		if(mRelateLink2 != null)
			mRelateLink2.setTextSize(size);
		if(mRelateLink3 != null)
			mRelateLink3.setTextSize(size);
    }
	
	private void addWXPlatform(){
		// 添加微信平台
		String appId = "YOUR_WX_APP_ID";
		// Registers the first share target with the article's share URL as its link.
		UMWXHandler wxHandler = CommonUtil.mController.getConfig().supportWXPlatform(NewsContentActivity.this,appId,mShareUrl);
		wxHandler.setWXTitle(mTitle);
		
		// Used as the share picture when the detail reply gave no image.
		String strShareImage = "http://health.news.example/share/welcome.png";
		
		if(mShareImage != null && mShareImage.length() > 0)
			strShareImage = mShareImage;
			
		UMImage mUMImgBitmap = new UMImage(NewsContentActivity.this, strShareImage);
		CommonUtil.mController.setShareMedia(mUMImgBitmap);
		
		// 添加微信朋友圈
		UMWXHandler circleHandler = CommonUtil.mController.getConfig().supportWXCirclePlatform(NewsContentActivity.this,appId,mShareUrl);

		// The second target gets a single title made of the headline followed by the description.
		circleHandler.setCircleTitle(mTitle+mDescription);//标题加摘要
	}
	
	/**
	 * 设置友盟分享平台和分享内容, 打开分享面板
	*/  
	public void Share(){
		if( Constants.s_LanguageVersion==2)
            return;
		if (!CommonUtil.isNetworkConnected(this)){
	    	CommonUtil.showMessage(this, R.string.error_network_not_found);
		}
		else{
			// Nothing to share until an article has been read.
			if(CommonUtil.isEmpty(mTitle))
				return;
			//点击分享按钮
			if(CommonUtil.mController == null)
			{
				// The controller is kept in CommonUtil, so it is created and given its platform
				// order only once and then reused by later article screens.
				CommonUtil.mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
				CommonUtil.mController.getConfig().removePlatform( SHARE_MEDIA.EMAIL);
				CommonUtil.mController.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.SINA,SHARE_MEDIA.QZONE,SHARE_MEDIA.QQ,SHARE_MEDIA.TWITTER,SHARE_MEDIA.FACEBOOK);
			}
			
			// Runs on every share, so the share targets always carry the current article's title,
			// image and URL.
			addWXPlatform();

			// The share text is the description followed by the original article URL.
			CommonUtil.mController.setShareContent(mDescription + mOriginalUrl);	
			CommonUtil.mController.openShare(this,false);	
		}    
	}
	
	@Override
	public void onBackPressed(){
		// Same result and exit as the on-screen back button.
		setResult(RESULT_OK);		
        finish();
	}
}

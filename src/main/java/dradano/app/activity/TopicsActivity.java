/*
 * Shows a list of topic items for one news ID, with an auto-rotating banner of images as the list
 * header. onCreate starts a PostCommitThread whose reply reaches a main-thread Handler, and
 * TopicsFinish then parses the JSON into row maps with getSimulationNews. It builds the
 * TopicsListAdapter once and wires pull-to-refresh and item clicks. Pull-up asks the adapter for
 * more tail rows, while pull-down only waits and completes. HeadImageGroup builds the banner
 * header from the adapter's image list and swaps pages every 8 seconds: a background thread
 * advances the shared currentPage and posts it to a UI Handler.
 */
package dradano.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dradano.app.R;
import dradano.app.adapter.TopicsListAdapter;
import dradano.app.util.CommonUtil;
import dradano.app.util.PostCommitThread;
import dradano.app.view.AdvViewPager;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe: 话题页
 * @fileName: TopicsActivity.java
 */
public class TopicsActivity extends Activity{
	
    /**
     * Result codes returned by GetNewsTask.doInBackground and switched on in onPostExecute.
     */
    public static final int HTTP_REQUEST_SUCCESS = -1;
	public static final int HTTP_REQUEST_ERROR = 0;
	/**
	 * Built in onCreate before the fetch starts, so it is ready when HeadImageGroup later loads
	 * banner images with it.
	 */
	private DisplayImageOptions optionsBaner = null;
	private PullToRefreshListView mListView = null;
	/**
	 * Stays null until the first fetch result arrives; TopicsFinish uses that null check so only
	 * the first result builds the list.
	 */
	private TopicsListAdapter	mTopicsAdapter = null;
	
	ImageButton btn_back;
	String mNewsID;
	Handler handler;
	HeadImageGroup headImageGroup;
	/**
	 * Sets RESULT_OK before finishing so a caller that started this screen for a result receives
	 * OK.
	 */
	private View.OnClickListener listenerback = new View.OnClickListener() {
		public void onClick(View v) {
			// 返回
			setResult(RESULT_OK);
			finish();
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The banner calls ImageLoader.displayImage, which needs the singleton initialised first.
		if (!ImageLoader.getInstance().isInited()) {
			CommonUtil.initImageLoader(getApplicationContext());
		}
    	// The stub, empty-URI and failure cases all show imagerror; images are cached on disc
    	// only, with corners rounded by 2 px.
    	optionsBaner = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.imagerror)
		.showImageForEmptyUri(R.drawable.imagerror)
		.showImageOnFail(R.drawable.imagerror)
		.cacheInMemory(false)
		.cacheOnDisc(true)
		.displayer(new RoundedBitmapDisplayer(2))
		.build();
		
		setContentView(R.layout.topics);
		btn_back = (ImageButton)findViewById(R.id.topics_back);
		btn_back.setOnClickListener(listenerback);
		mListView = (PullToRefreshListView) this.findViewById(R.id.topicsList);
		// The news ID comes from the "newsID" extra and is forwarded unchanged to the fetch
		// thread.
		mNewsID = getIntent().getStringExtra("newsID");
		
        // Created on the main thread in onCreate, so handleMessage and everything it triggers run
        // on the UI thread; the reply JSON is read from the bundle key "data".
        handler = new Handler() {
            public void handleMessage(Message msg) {
                Bundle b = msg.getData();
                String JsonData = b.getString("data");
                TopicsFinish(JsonData);
            }
        };
        PostCommitThread thread = new PostCommitThread();
        thread.setParam_GetTopics(handler, mNewsID);
        thread.start();
	}
	
	/**
	 * Builds the adapter from the parsed rows and the display width, then sets up refresh, header
	 * and clicks; any later call is ignored because the adapter already exists.
	 */
	private void TopicsFinish(String strReturn)
	{
		if(mTopicsAdapter == null)
		{
			mTopicsAdapter = new TopicsListAdapter(getApplicationContext(), getSimulationNews(strReturn),
					                   0,getWindowManager().getDefaultDisplay().getWidth());
			mListView.setMode(PullToRefreshBase.Mode.BOTH);
			// Registers the refresh listener and may add the banner header; that only happens
			// while the adapter reports its images as not yet loaded.
			initPullToRefreshListView(mListView, mTopicsAdapter);
			mListView.setAdapter(mTopicsAdapter);
			// The click listener keeps its own reference to this adapter to look up each row's
			// type and ID.
			mListView.setOnItemClickListener(new MyItemClickListener(mTopicsAdapter));
		}
	}
	
	
	/**
	 * Parses data.list into one map per item, keeping only the first item for each "nid". If a
	 * JSONException is thrown, the loop ends and the rows built so far are returned, so a failure
	 * at the third item yields the first two.
	 */
	public static ArrayList<HashMap<String, String>> getSimulationNews(String strResult) 
	{	
		ArrayList<HashMap<String, String>> ret = new ArrayList<HashMap<String, String>>();
    	try {
			JSONObject jsonData = new JSONObject(strResult).getJSONObject("data");
			JSONArray jsonObjs = jsonData.getJSONArray("list");
			for(int i = 0; i < jsonObjs.length() ; i++){  
			    /**
			     * 下面是如何解析一个集合中的json数组         
			         */                          
				  JSONObject jsonObj = (JSONObject)jsonObjs.opt(i);
				  String id =jsonObj.getString("nid");
				  String strPublishLocation,strCreateTime,strTop;
				  
				  boolean flagReset = false;
				  // Linear scan over rows already accepted; a later item with a duplicate nid is
				  // skipped entirely.
				  for(int nI = 0 ;nI < ret.size(); nI++)
				  {
					String newsIDTemp = ret.get(nI).get("NewsID");
					if(newsIDTemp.equals(id) == true)
					{
					   flagReset = true;
					   break;
					}
				  }
				  if(flagReset == true)
				  {
					  continue;
				  }
				  String title =jsonObj.getString("title");
				  strCreateTime = jsonObj.getString("createTime");
				  String hits =jsonObj.getString("hits");
				  strTop = jsonObj.getString("top");
				  strPublishLocation = jsonObj.getString("publishLocation");
				  String imageAlbum = jsonObj.getString("imageAlbum");
				  String imagePath = jsonObj.getString("imageSize5");
				  String bigImagePath = jsonObj.getString("imageSize3");
				  jsonObj.getString("images");
				  String description = jsonObj.getString("description");
				  String strType = "0";
		    	  // "type" falls back to "0" when the key is absent or holds JSON null.
		    	  if(jsonObj.isNull("type") == false)
		    	  { 
		    	     strType = jsonObj.getString("type");
				  }
				  String strImagesIcon = "";
				  String strImagesFile = "";
				  String strImagesDes = "";
				  
				  // Row kind: "1" by default, "0" when imageSize5 is non-empty, and "2" when
				  // imageAlbum is "1", which overrides the rest. For example, imageSize5 "a.jpg"
				  // with imageAlbum "0" gives "0", and the same item with imageAlbum "1" gives
				  // "2".
				  String strItemType="1";
				  if(imagePath.length()>0)
				  {
					  strItemType="0";
				  }
				  if (imageAlbum.equals("1"))
				  {
					  strItemType="2";
					  JSONArray jsonImageObjs = jsonObj.getJSONArray("images");
					  for (int nJ=0 ;nJ<jsonImageObjs.length();nJ++)
					  {
						  JSONObject jsonImageObj = (JSONObject)jsonImageObjs.opt(nJ);
						  String samllImage = jsonImageObj.getString("imageSize6");
						  String bigImage = jsonImageObj.getString("imageSize3");
						  String imageDescription = jsonImageObj.getString("description");
						  // Album fields are joined with "@" separators: two images give "s1@s2"
						  // for icons, and likewise for files and descriptions.
						  if (nJ>0)
						  {
							  strImagesIcon += "@";
							  strImagesFile += "@";
							  strImagesDes += "@";
						  }
						  strImagesIcon+=samllImage;
						  strImagesFile+=bigImage;
						  strImagesDes+=imageDescription;
					  }
				  } 
				  
				  HashMap<String, String> hm = new HashMap<String, String>();
			      hm.put("uri",imagePath);
			      hm.put("bigImagePath",bigImagePath);
			      hm.put("title", title);
			      hm.put("createTime", strCreateTime);
			      hm.put("hits",hits);
			      // Uses the item's index in the raw list, so skipped duplicates still advance the
			      // number.
			      hm.put("review",i+"跟帖");
			      hm.put("NewsID", id);
			      hm.put("imageAlbum",imageAlbum);
			      hm.put("ItemType",strItemType);
			      hm.put("publishLocation",strPublishLocation);
			      hm.put("imagesIcon",strImagesIcon);
			      hm.put("imagesFile",strImagesFile);
			      hm.put("description",description);
			      hm.put("imagesDes",strImagesDes);
			      hm.put("top",strTop);
			      hm.put("type",strType);
			      
			      ret.add(hm);
			    }
    	} 
		catch (JSONException e) {
			    System.out.println("Jsons parse error !");  
	            e.printStackTrace();  
	    }

		return ret;
	}  
	
	/**
	 * Reads data.list as an array of arrays and takes only the first object of each non-empty
	 * inner array. Rows are collected while CommonUtil.IsCompareNews(createTime, strAdapterTime)
	 * is true; the first false returns what was gathered so far. The ParseException can only come
	 * from that comparison, and both exception paths also return the partial list.
	 */
	public ArrayList<HashMap<String, String>> getSimulationCommitByTime(String strResult,String strAdapterTime) 
	{	
		
		ArrayList<HashMap<String, String>> ret = new ArrayList<HashMap<String, String>>();
    	try {
			JSONObject jsonData = new JSONObject(strResult).getJSONObject("data");
			JSONArray jsonObjs  = jsonData.getJSONArray("list");
			for(int i = 0; i < jsonObjs.length() ; i++)
			{  
				JSONArray jsonSubArray = (JSONArray)jsonObjs.opt(i);	
			    if (jsonSubArray.length()!=0)
			    {
		            JSONObject jsonObj = (JSONObject)jsonSubArray.get(0);	
		            String cid =jsonObj.getString("cid");
		            String uid =jsonObj.getString("uid");
		            String content =jsonObj.getString("content");
		            String nickName =jsonObj.getString("nickName");
		            String strCreateTime =jsonObj.getString("createTime");
		            String location =jsonObj.getString("location");
		            String imagePath =jsonObj.getString("imagePath");
		            String praise =jsonObj.getString("praise");
		            
				    if(CommonUtil.IsCompareNews(strCreateTime, strAdapterTime)==true)
				    {
				      HashMap<String, String> hm = new HashMap<String, String>();
				      hm.put("cid",cid);
				      hm.put("uid",uid);
				      hm.put("content",content);
				      hm.put("nickName", nickName);
				      hm.put("createTime",strCreateTime);
				      hm.put("location",location);
				      hm.put("imagePath",imagePath);
				      hm.put("praise",praise);
				      ret.add(hm);
				    }
				    else 
				    {
				   	  return ret;	
				    }   			  
			    }
			}
    	} 
		catch (JSONException e) {
			    System.out.println("Jsons parse error !");  
	            e.printStackTrace();  
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return ret;
	}  

	
	
	/**
	 * @describe: 初始化pulltorefresh-listview
	 * @Params: rtflv:PullToRefreshListView
	 */
	public void initPullToRefreshListView(PullToRefreshListView rtflv, TopicsListAdapter adapter) {
		
		// The header is added at most once: HeadImageGroup marks the adapter's images as loaded
		// after building, so later calls skip it. An empty image list leaves the flag unset and
		// adds nothing.
		rtflv.setMode(PullToRefreshBase.Mode.BOTH);
		rtflv.setOnRefreshListener(new MyOnRefreshListener2(rtflv, adapter));
		rtflv.setAdapter(adapter);
		if(adapter.IsImageLoaded() == false)
		  new HeadImageGroup(rtflv,adapter,TopicsActivity.this);
	}

	
	/**
	 * @describe: 继承AsyncTask，处理刷新工作
	 * @Params: ptrlv:PullToRefreshListView
	 * @Params: listAdapter:TopicsListAdapter， downOrUp：是否上拉  
	 */
	class GetNewsTask extends AsyncTask<String, Void, Integer> {
		
		private PullToRefreshListView mPtrlv = null;
		private TopicsListAdapter mlistAdapter = null;
		private int mDownOrUp = 0;
		/**	
		 * @Params: ptrlv:PullToRefreshListView
		 * @Params: listAdapter:TopicsListAdapter， downOrUp：是否上拉  
		 */
		public GetNewsTask(PullToRefreshListView ptrlv, 
				           TopicsListAdapter listAdapter,
				           int nDownOrUp) {
			mPtrlv = ptrlv;
			mlistAdapter = listAdapter;
			mDownOrUp = nDownOrUp;
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Pull-up reports success at once, without checking the network; the new rows come
			// from the adapter in onPostExecute.
			if (mDownOrUp == 1) {//上拉 加新
				return HTTP_REQUEST_SUCCESS;
			}
			else if (CommonUtil.isNetworkConnected(TopicsActivity.this)) {
				try {
					// Pull-down succeeds after a one-second pause if the network is connected; an
					// interruption falls through to the error code.
					if (mDownOrUp == 0) //下拉 获取最新内容
						Thread.sleep(1000);
					return HTTP_REQUEST_SUCCESS;
				} 
				catch (InterruptedException e) {
					e.printStackTrace();
				}
			} 
			return HTTP_REQUEST_ERROR;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Only a successful pull-up changes data: updateTailNews true redraws the list, false
			// shows a "no more data" toast. A pull-down success leaves the data as it was.
			switch (result) {
			case HTTP_REQUEST_SUCCESS:
				if ( mlistAdapter != null) {
					if(mDownOrUp == 1) {
						if(mlistAdapter.updateTailNews()) {
							mlistAdapter.notifyDataSetChanged(); 
						}
						else{
							Toast.makeText(TopicsActivity.this , "没有更多数据了",Toast.LENGTH_SHORT).show();
						}
					}
				}
				break;
			case HTTP_REQUEST_ERROR:
				Toast.makeText(TopicsActivity.this , "请检查网络",Toast.LENGTH_SHORT).show(); 
				break;
			}
			// Always ends the refresh so the pull indicator stops, whatever the result.
			if (mPtrlv != null)
				mPtrlv.onRefreshComplete();
		}
		
	}	
	
	/**
	 * Opens the image pager for rows of kind "2" and the content screen for every other row,
	 * passing the row's ID under "NewID".
	 */
	class MyItemClickListener implements AdapterView.OnItemClickListener {
		
		private TopicsListAdapter mAdapter = null;
		
		MyItemClickListener(TopicsListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,  int position, long id) {
			if(mAdapter != null) {
				if(mAdapter.getItemType(position).equals("2") == true) {
					Intent intent = new Intent(TopicsActivity.this.getApplicationContext(), ImagePagerActivity.class);
					intent.putExtra("NewID", mAdapter.getNewID(position));
					startActivity(intent);
				}
				else {
					Intent intent = new Intent(TopicsActivity.this.getApplicationContext(), NewsContentActivity.class);
					intent.putExtra("NewID", mAdapter.getNewID(position));
					startActivity(intent);
				}
			}
		}
	}
	
	/**
	 * @describe: 下拉刷新，上拉获取监听器，
	 */
	class MyOnRefreshListener2 implements PullToRefreshBase.OnRefreshListener2<ListView> {
		
		private PullToRefreshListView mPtflv = null;
		private TopicsListAdapter mlistAdapter = null;
		public MyOnRefreshListener2(PullToRefreshListView ptflv, TopicsListAdapter listAdapter) {
			mPtflv = ptflv;
			mlistAdapter = listAdapter;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Puts the current abbreviated date and time in the pull-down header as the
			// last-updated label before the task runs.
			String label = DateUtils.formatDateTime(TopicsActivity.this.getApplicationContext(), System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			new GetNewsTask(mPtflv,mlistAdapter,0).execute();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-up passes direction 1, which makes GetNewsTask fetch tail rows from the
			// adapter.
			new GetNewsTask(mPtflv,mlistAdapter,1).execute();
		}
	}
	
	class HeadImageGroup
	{
		/**
		 * 广告栏
		 */
		private AdvViewPager vpAdv = null;
		/**
		 * 圆点容器
		 */
		private ViewGroup vg=null;
		/**
		 * 小圆点视图数组
		 */
		private ImageView[] imagebanner_dian=null;
		/**
		 * 标题栏字符串
		 */
		private String[] texts=null;
		/**
		 * imageviews 视图
		 */
		private ImageView[] imageViews = null;
		/**
		 * 标题栏文本
		 */
		TextView text=null;
		TopicsActivity mainAct = null;
		private List<View> advs= null;
		/**
		 * Shared between the UI thread (page selection, tap handling) and the rotation thread;
		 * volatile makes each write visible to the other thread.
		 */
		volatile int currentPage = 0;
		TopicsListAdapter   mAdapter;
		
		/**
		 * Serves the prebuilt banner views: instantiateItem adds the view at that position and
		 * returns it as its key, and destroyItem removes it. That is why isViewFromObject compares
		 * by identity.
		 */
		class AdvAdapter extends PagerAdapter {
			@Override
			public int getCount() {
				return advs.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			//售货员将顾客购买的物品从货架上拿走
			public void destroyItem(View container, int position, Object object) {
				( (ViewPager) container).removeView(advs.get(position));
			}

			//售货员从货架上拿起物品并给顾客展示，然后询问顾客是否要买
			public Object instantiateItem(View container, final int position) {
				( (ViewPager) container).addView(advs.get(position));
				return advs.get(position);
			}
		}
		/**
		 * Returns early on an empty image list, leaving mAdapter null so updateImage does nothing
		 * later. Otherwise it inflates the banner, creates one ImageView and title per entry, adds
		 * the dots, attaches the banner as a list header and starts the rotation thread.
		 */
		HeadImageGroup(PullToRefreshListView   rtflv, TopicsListAdapter   adapter,TopicsActivity   act)
		{
			ArrayList<HashMap<String, String>>  ret =  adapter.getImageList();
			if(ret.size() ==0)
				return;
			mainAct = act;
			mAdapter = adapter;
			RelativeLayout rlAdv = (RelativeLayout) LayoutInflater.from(act).inflate(R.layout.topics_sliding_advertisement,null);
			vpAdv = (AdvViewPager)rlAdv.findViewById(R.id.topics_vpAdv);
			ViewGroup.LayoutParams linearParams =vpAdv.getLayoutParams(); //取广告栏当前的布局参数
			// Banner height is width × 100 / 173 in integer arithmetic; a 1080 px wide display
			// gives 108000 / 173 = 624 px.
			linearParams.height = TopicsActivity.this.getWindowManager().getDefaultDisplay().getWidth()*100/173;// 高度按屏幕宽度比例设置
					
			vpAdv.setLayoutParams(linearParams);

			vg=(ViewGroup)rlAdv.findViewById(R.id.topics_viewGroup);
			ViewGroup vg1=(ViewGroup)rlAdv.findViewById(R.id.topics_viewGroup1);
			// The title strip gets the touming background; its text holds at most two lines and
			// starts with the first entry's title.
			vg1.setBackgroundColor(TopicsActivity.this.getResources().getColor(R.color.touming));
			text=new TextView(act);
			text.setTextColor(TopicsActivity.this.getResources().getColor(R.color.white));
			text.setText("");
			text.setTextSize(16);
			text.setMaxLines(2);
			vg1.addView(text);
			

			advs= new ArrayList<View>();

			//绑定数据
			texts=new String[ret.size()];
			imageViews = new ImageView[ret.size()];
			for(int nI=0 ;nI < ret.size(); nI++)
			{
			    	String strNewsID = ret.get(nI).get("NewsID");
			    	String strUri = ret.get(nI).get("bigImagePath");
			    	String strTitle = ret.get(nI).get("title");

			    	this.imageViews[nI] = new ImageView(act);

			    	// The tag holds the entry's news ID; the tap handler opens that ID and
			    	// updateImage compares against it to spot changes.
			    	imageViews[nI].setTag(strNewsID);
				    ImageLoader.getInstance().displayImage(strUri,imageViews[nI],
				    		                               optionsBaner);
				    // The background shows imagerror behind the loaded bitmap, so the slot is
				    // never blank while loading.
				    imageViews[nI].setBackgroundResource(R.drawable.imagerror);
				    imageViews[nI].setScaleType(ImageView.ScaleType.FIT_XY);
				    advs.add(imageViews[nI]);
				    texts[nI] = strTitle;
				    if(nI==0)
				    	text.setText(strTitle);
			}
			adapter.setImageLoaded(true);
			
			//设置适配器（换成自己的适配器）
			vpAdv.setAdapter(new AdvAdapter());
			vpAdv.setOnTouchListener(new View.OnTouchListener()
			{
				float mDownX;
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Counts a press as a tap when the finger moves less than 2 px horizontally;
					// down at 100 and up at 101.5 differ by 1.5 and open the current page's news.
					if( event.getAction()==MotionEvent.ACTION_DOWN )
					{
						mDownX = event.getX();
					}
					else if(event.getAction()==MotionEvent.ACTION_UP)
					{
						float mUpX = event.getX();
						if(Math.abs(mDownX - mUpX) < 2)
						{
							if(mainAct!=null)
							{
								 Intent intent = new Intent(mainAct,
										NewsContentActivity.class);
							     intent.putExtra("NewID", advs.get(currentPage).getTag().toString());
							     mainAct.startActivity(intent);
							}
						}
					}
					// Returning false leaves the event to the ViewPager, so swipes still change
					// pages.
					return false;
				}
			});
			
			//多于一条广告时才监听翻页
			if(ret.size() > 1)
			{
				// Page changes are tracked only with more than one image. The dot array is filled
				// further down, before any page change can fire.
				vpAdv.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
				{
					@Override
					public void onPageSelected( int position )
					{
						// Records the selected page so taps and the rotation thread continue from
						// it, then highlights its dot and shows its title.
						currentPage = position;
						for ( int i = 0; i < advs.size(); i++ )
						{
							if(i == position)
							{
								imagebanner_dian[i].setBackgroundResource(R.drawable.banner_dian_focus);
								text.setText(texts[i]);
							}
							else
								imagebanner_dian[i].setBackgroundResource(R.drawable.banner_dian_blur);
						}
					}
	
					@Override
					public void onPageScrolled( int arg0, float arg1, int arg2 )
					{
	
					}
	
					@Override
					public void onPageScrollStateChanged( int arg0 )
					{
	
					}
				} );
			}
			//创建小圆点
			imagebanner_dian=new ImageView[advs.size()];
			for(int i=0;i<advs.size();i++)
			{
				ImageView imageViewdian = new ImageView(act);
				// Each dot is a 20×20 px view; with a single image it gets no background at all.
				imageViewdian.setLayoutParams(new ViewGroup.LayoutParams(20,20));
				imagebanner_dian[i] = imageViewdian;
				if(ret.size() > 1)
				{
					if(i == 0)
						imagebanner_dian[i].setBackgroundResource(R.drawable.banner_dian_focus);
					else
						imagebanner_dian[i].setBackgroundResource(R.drawable.banner_dian_blur);
				}
				//往圆点容器里面添加小圆点
				vg.addView(imagebanner_dian[i]);
			}
			// Added as a non-selectable header, so tapping it does not trigger the list's item
			// click.
			rtflv.getRefreshableView().addHeaderView(rlAdv,null,false);
			// Created on the UI thread, so setCurrentItem runs there even though the rotation
			// thread sends the messages.
			Handler handler = new Handler()
		    {
		    	//3.重写消息更新UI
		    	public void handleMessage( Message msg )
		    	{
		    		vpAdv.setCurrentItem(msg.what);
		    		super.handleMessage( msg );
		    	}
		    };
		    
			//自动播放轮播
		    new Thread(new Runnable()
			{
		    	//重写
				public void run()
				{
					// Ends once the activity is destroyed (left or recreated).
					while(!mainAct.isDestroyed())
					{
						try
						{
							//1.开启广告栏，不断地改变图片之间切换
							Thread.sleep(8000);
							// Advances and wraps the page index; with three images the sequence is
							// 0, 1, 2, 0. The index is sent as the message's what value.
							currentPage++;
							if(currentPage > advs.size()-1)
							{
								currentPage = 0;
							}
							//2.暴力刷新ViewPager
							handler.sendEmptyMessage(currentPage);
						}
						catch ( InterruptedException e )
						{
							e.printStackTrace();
						}
					}
				}
			}).start();
			
			
		}
		
		/**
		 * Refreshes banner slots whose stored news ID differs from the adapter's current list,
		 * reloading the image and title. Entries beyond the number of views built in the
		 * constructor are ignored, and titles here are cut to 20 characters.
		 */
		public void updateImage()
		{
			if(mAdapter!=null)
			{
				ArrayList<HashMap<String, String>>  ret =  mAdapter.getImageList();
				for(int nI=0 ;nI < ret.size(); nI++)
				{
					if(nI<imageViews.length)
					{
				    	String strNewsID = ret.get(nI).get("NewsID");
				    	String strUri = ret.get(nI).get("bigImagePath");
				    	String strTitle = ret.get(nI).get("title");
				    	if(strTitle.length()>20)
				    		strTitle = strTitle.substring(0,20);
				    	if(!imageViews[nI].getTag().toString().equals(strNewsID))
				    	{
							imageViews[nI].setTag(strNewsID);
						    ImageLoader.getInstance().displayImage(strUri,imageViews[nI],
						    		                               optionsBaner);
						    texts[nI] = strTitle;
						    if(nI==0)
						    	text.setText(strTitle);
				    	}
					}
				}
			}
		}
	}
}

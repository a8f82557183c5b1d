/*
 * Shows a goods catalogue as one page per goods type. A background thread fetches the types and
 * hands the result to a main-thread Handler, which builds a radio-button tab strip, one ViewPager
 * page per type and a trailing blank page, then loads the first page. Each page loads its own
 * goods list the same way. The list is shown either as a vertical card pager or as a grid,
 * depending on the shared islist flag. Tab checks and page swipes drive each other: a swipe clicks
 * the matching tab, and a checked tab moves the pager and slides the indicator image under it.
 */
package com.dranezo;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dranezo.adapter.GridViewAdapter;
import com.dranezo.adapter.VerticalAdapter;
import com.dranezo.adapter.VerticalPagerAdapter;
import com.dranezo.model.Goods;
import com.dranezo.model.GoodsTypes;
import com.dranezo.unit.ApiGoods;
import com.dranezo.unit.AppException;
import com.dranezo.widget.MyGridView;
import com.dranezo.widget.VerticalViewPager;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Fragment implements RadioGroup.OnCheckedChangeListener,View.OnClickListener{
	private ImageView mImageView;  
	private HorizontalScrollView mHorizontalScrollView;  
	private RadioGroup mRadioGroup;
	private ViewPager mViewPager;  
	/**
	 * X offset of the indicator under the checked tab, in the same units as
	 * getCurrentCheckedRadioLeft. The next slide animation starts from this value.
	 */
	private float mCurrentCheckedRadioLeft;
	private ArrayList<View> mViews;
	private AppContext appContext;
	private View parentView;
	/**
	 * Replaced by the background thread in getGoodsType. The Handler reads it only after that
	 * thread has sent its message.
	 */
	private List<GoodsTypes> lGoodsTypes=new ArrayList<GoodsTypes>();
	private int pagenum=0;
	private LinearLayout ll_top_back;
	private LinearLayout ll_title;
	private LinearLayout ll_top_sure;
	private LinearLayout ll_top_sure2;
	private ImageView iv_top_set;
	private ImageView iv_top_set2;
	private TextView tv_title_center;
	/**
	 * Holds the list from the most recent successful getdatalist load, whichever page it belongs
	 * to.
	 */
	List<Goods> mData=new ArrayList<Goods>();  
	private LinearLayout ll_networkerror,ll_NotDate,ll_IsLoad;
	/**
	 * True shows the vertical card pager and false shows the grid. The top-right button flips it.
	 */
	private Boolean islist=true;
	private String viewgroudid="";
	/**
	 * Comma-terminated list of type ids already fetched, for example "12,7,". getAllPlanList
	 * searches it with a leading comma so that "2" does not match "12".
	 */
	private String listgroudid="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	/**
	 * Reuses parentView across view re-creations, so init and the goods-type fetch run only on the
	 * first inflate.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (parentView == null) {  
			parentView = inflater.inflate(R.layout.goodslist, container, false);  
			init();//加载控件  
        }  
        //缓存的rootView需要判断是否已经被加过parent，  
        //如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。  
        ViewGroup parent = (ViewGroup) parentView.getParent();  
        if (parent != null) {  
            parent.removeView(parentView);  
        }  
        return parentView;  
	}
	/**
	 * Binds the header and status views, then starts the goods-type fetch. Tapping the
	 * network-error panel runs it again, which rebinds and refetches.
	 */
	private void init() {  
		ll_top_back=(LinearLayout) parentView.findViewById(R.id.ll_top_back);
		ll_top_back.setVisibility(View.GONE);
		ll_title=(LinearLayout) parentView.findViewById(R.id.ll_title);
		ll_title.setVisibility(View.VISIBLE);
		ll_top_sure=(LinearLayout) parentView.findViewById(R.id.ll_top_sure);
		ll_top_sure.setVisibility(View.VISIBLE);
		ll_top_sure.setOnClickListener(this);
		iv_top_set=(ImageView) parentView.findViewById(R.id.iv_top_set);
		iv_top_set.setBackgroundResource(R.drawable.imglist);
		iv_top_set.setVisibility(View.VISIBLE);
		ll_top_sure2=(LinearLayout) parentView.findViewById(R.id.ll_top_sure2);
		ll_top_sure2.setOnClickListener(this);
		iv_top_set2=(ImageView) parentView.findViewById(R.id.iv_top_set2);
		iv_top_set2.setBackgroundResource(R.drawable.reload);
		iv_top_set2.setVisibility(View.VISIBLE);
		tv_title_center=(TextView) parentView.findViewById(R.id.tv_title_center);
		tv_title_center.setText("优品汇免费商城");
        // 初始化控件  
        mImageView = (ImageView) parentView.findViewById(R.id.img1);  
        mHorizontalScrollView = (HorizontalScrollView) parentView.findViewById(R.id.horizontalScrollView);  
         mViewPager = (ViewPager) parentView.findViewById(R.id.pager);  
         ll_networkerror=(LinearLayout) parentView.findViewById(R.id.ll_networkerror);
 		 ll_networkerror.setOnClickListener(this);
 		 ll_NotDate=(LinearLayout) parentView.findViewById(R.id.ll_NotDate);
 		 ll_IsLoad=(LinearLayout) parentView.findViewById(R.id.ll_IsLoad);
 		 // Must run after the status views and mViewPager are bound, because it sets their
 		 // visibility straight away.
 		 getGoodsType();
        
	}  
	// 当radioButton被选中时,底部的横条做出相应的滚动效果   
    @Override  
    public void onCheckedChanged(RadioGroup group, int checkedId) {  
          
        // The slide goes from the stored left offset to the new tab's offset, so
        // mCurrentCheckedRadioLeft must be updated only after the animation is built. setFillAfter
        // keeps the indicator at its end position.
        AnimationSet _AnimationSet = new AnimationSet(true);  
        RadioButton radioButton = (RadioButton) parentView.findViewById(mRadioGroup.getCheckedRadioButtonId());       
        TranslateAnimation _TranslateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, getCurrentCheckedRadioLeft(), 0f, 0f);  
          
        _AnimationSet.addAnimation(_TranslateAnimation);  
        _AnimationSet.setFillBefore(false);  
        _AnimationSet.setFillAfter(true);  
        _AnimationSet.setDuration(100);  
        mImageView.startAnimation(_AnimationSet);  
        mViewPager.setCurrentItem(Integer.parseInt(radioButton.getTag().toString()));  
        mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();  
        Log.i("zj","getCurrentCheckedRadioLeft="+getCurrentCheckedRadioLeft());  
        Log.i("zj","getDimension="+getResources().getDimension(R.dimen.rdo2));  
          
        // Scrolls the strip so the checked tab sits one rdo2 dimension from the left edge. For tag
        // 3 the target is 450 minus that dimension.
        mHorizontalScrollView.smoothScrollTo((int)mCurrentCheckedRadioLeft - (int)getResources().getDimension(R.dimen.rdo2), 0);  
    }  
      
    /**
     * Offset is the tab tag times 150, the fixed tab width set in iniController. Tag 2 gives 300.
     * The result depends on a checked button existing.
     */
    private float getCurrentCheckedRadioLeft() {  
        RadioButton radioButton = (RadioButton) parentView.findViewById(mRadioGroup.getCheckedRadioButtonId());     
        int id = Integer.parseInt(radioButton.getTag().toString())*150;
        return id;  
    }  
  
    /**
     * Called only once the tabs and pages exist, so the first tab being checked inside
     * iniController does not fire onCheckedChanged.
     */
    private void iniListener(){  
        mRadioGroup.setOnCheckedChangeListener(this);  
        mViewPager.setOnPageChangeListener(new MyPagerOnPageChangeListener());  
    }  
      
    /**
     * Runs on the main thread after the types arrive. It creates one tab and one freeitem page per
     * type, in the same order, so a tab's tag equals its page index.
     */
    private void iniController(){  
         mViews = new ArrayList<View>();  
        mRadioGroup = (RadioGroup) parentView.findViewById(R.id.radioGroup);  
        for (int i = 0; i < lGoodsTypes.size(); i++) {  
            // Width 150 must match the multiplier in getCurrentCheckedRadioLeft, or the indicator
            // and scroll targets drift.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(150, LinearLayout.LayoutParams.FILL_PARENT);  
            RadioButton rb = new RadioButton(getActivity());  
            
            rb.setGravity(Gravity.CENTER);
            rb.setBackgroundColor(Color.parseColor("#ffffff"));
            rb.setTag(i);  
            // The type id is kept in the content description, and getAllPlanList reads it back
            // from there.
            rb.setContentDescription(lGoodsTypes.get(i).goodTypeId);  
            rb.setText(lGoodsTypes.get(i).name);// 设置按钮文本
            rb.setTextColor(Color.parseColor("#999999"));
            rb.setPadding(10, 10, 10, 10);
            rb.setButtonDrawable(R.drawable.radiobtn_selector);// 设置按钮的样式
            mRadioGroup.addView(rb, layoutParams);  
            
            mViews.add(getActivity().getLayoutInflater().inflate(R.layout.freeitem, null));  
  
            if (i == 0)  
                rb.setChecked(true);      
        }  
        //最后加载个空的View
       
        mViews.add(getActivity().getLayoutInflater().inflate(R.layout.layout_0, null));  
          
        // The adapter serves mViews as it stands here, with the blank page last, so getCount is
        // the type count plus one.
        mViewPager.setAdapter(new MyPagerAdapter());   
        mViewPager.setCurrentItem(0);  
        // Page 0 has to be loaded by hand because no page-change event fires for the initial item.
        getAllPlanList(0, mRadioGroup.getChildAt(0).getContentDescription().toString(),0);
        mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();  
        mHorizontalScrollView.setVisibility(View.VISIBLE);
        iniListener();  
    }  
	/**
	 * Pages are prebuilt views in mViews. Each view is added on instantiate and serves as its own
	 * key, compared by identity in isViewFromObject.
	 */
	private class MyPagerAdapter extends PagerAdapter{  
        @Override  
        public void destroyItem(View v, int position, Object obj) {  
            ((ViewPager)v).removeView(mViews.get(position));  
        }  
  
        @Override  
        public void finishUpdate(View container) {  
              
        }    
  
        @Override  
        public int getCount() {  
           return mViews.size();    
        }  
          
        @Override  
        public Object instantiateItem(View v, int position) {          
            ((ViewPager)v).addView(mViews.get(position));  
            return mViews.get(position);  
        }  
        @Override  
        public boolean isViewFromObject(View view, Object object) {  
            return  view==object;  
        }  
        @Override  
        public void restoreState(Parcelable state, ClassLoader loader) { 
        	  
        }  
        /**
         * Returning null saves no pager state, so the pages are rebuilt from mViews rather than
         * restored.
         */
        @Override  
        public Parcelable saveState() {  
            return null;  
        }  
  
        @Override  
        public void startUpdate(View container) {  
              
        }  
    }  
      
    private class MyPagerOnPageChangeListener implements ViewPager.OnPageChangeListener{  
  
        @Override  
        public void onPageScrollStateChanged(int state) {  
              
        }  
  
        @Override  
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {  
              
        }  
  
        @Override  
        public void onPageSelected(int position) {  
        	// The extra page at index size() is blank and is never kept: selecting it snaps back
        	// to the last real type.
        	if(position==lGoodsTypes.size()){
        		mViewPager.setCurrentItem(lGoodsTypes.size()-1);
        	}else{
        		// Clicking the tab checks it, which runs onCheckedChanged to move the indicator.
        		// The load below then fetches data only if this type has not been fetched yet.
        		mRadioGroup.getChildAt(position).performClick();
        		getAllPlanList(position, mRadioGroup.getChildAt(position).getContentDescription().toString(),0);
        	}
            
        }     
    }
    /**
     * Fetches one type's goods on a new thread and posts the result to a Handler made on the
     * calling main thread. Codes: 1 is a non-empty list, 0 is null or empty, -1 is an
     * AppException. Each code shows exactly one of the page's status or body views.
     */
    @SuppressLint("NewApi")
	private void getdatalist(final int position,final String goodtypeid, final VerticalViewPager mVVP,final MyGridView listView,final LinearLayout ll_NotDate1,final LinearLayout ll_IsLoad1,final LinearLayout ll_networkerror1,final LinearLayout ll_body1) {
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				VerticalPagerAdapter mPageAdapter = null;  
				GridViewAdapter mGridViewAdapter = null;
				if (msg.what == 1) {              	 	
					mData=(List<Goods>) msg.obj;
					ll_NotDate1.setVisibility(View.GONE);
					ll_IsLoad1.setVisibility(View.GONE);
					ll_networkerror1.setVisibility(View.GONE);
					ll_body1.setVisibility(View.VISIBLE);
					// Both adapter locals are declared null just above, so these branches build
					// and set fresh adapters over mData.
					if (mPageAdapter==null) {
						mPageAdapter = new VerticalAdapter(mData,getActivity());  
						mVVP.setAdapter(mPageAdapter);
					} else {
						mPageAdapter.notifyDataSetChanged();
					}
					
					
					if (mGridViewAdapter==null) {
						mGridViewAdapter = new GridViewAdapter(mData,getActivity());  
						listView.setAdapter(mGridViewAdapter);
					} else {
						mGridViewAdapter.notifyDataSetChanged();
					}
					 
					
					// The pager's width and height are zero until layout, so the sizing waits for
					// the first global layout and then removes its own listener so it runs once.
					ViewTreeObserver vto2 = mVVP.getViewTreeObserver(); 
					vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					     @Override
					     public void onGlobalLayout() {
					      mVVP.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					      int mPageMargin = 5;
					      float ratio = 0.8f;
					      int tpadding = 0,lrpading = 0;
					      int cardViewHeight = 0;
						  // Widens the side padding one dp at a time. The card keeps a 4:5 ratio,
						  // so a narrower card is shorter and the top padding grows, until it
						  // exceeds one twentieth of the height. At density 1 with 400x800, one
						  // pass gives side 5, card 482 and top 147, and the later page margin is
						  // -315.
						  while(tpadding<=mVVP.getHeight()/20)
						  {
							  lrpading = dip2px(getActivity(), mPageMargin);
							  //image ratio:4:5 ,minus padding
							  cardViewHeight = ((mVVP.getWidth() - lrpading * 2 - 20) * 5 / 4) +20;
							
							  tpadding = (mVVP.getHeight() - dip2px(getActivity(), 23) - cardViewHeight) / 2;
							  mPageMargin++;
						  }
					      mVVP.setPadding(lrpading, tpadding, lrpading, tpadding);

					      // Set page margin as 0.8 times of view part that showing which is determined by top&bottom padding.
					      mVVP.setPageMargin(- (int)(tpadding * 2 + (mVVP.getHeight() - tpadding * 2) * (1 - ratio) / 2.0f - tpadding / 5));
					     }
					    });
					    // LayoutTransition needs API 11. An unparsable SDK string gives 0 and
					    // skips it.
					    if (getAndroidOSVersion()>= Build.VERSION_CODES.HONEYCOMB)
					    {
						    final LayoutTransition mTransitioner = new LayoutTransition();
						    mTransitioner.setDuration(1000);
						    mVVP.setLayoutTransition(mTransitioner);
					    }
					     // Turning off clipping lets the neighbouring cards, pulled in by the
					     // negative page margin, draw inside the padding.
					     mVVP.setClipChildren(false);
					     mVVP.setClipToPadding(false); 
					     mVVP.setOffscreenPageLimit(1);
				}
				else if (msg.what == 0) {
					// An empty or null list shows the no-data panel. Any other code, meaning -1,
					// shows the network-error panel.
					ll_NotDate1.setVisibility(View.VISIBLE);
					ll_IsLoad1.setVisibility(View.GONE);
					ll_networkerror1.setVisibility(View.GONE);
					ll_body1.setVisibility(View.GONE);
				} else {
					ll_NotDate1.setVisibility(View.GONE);
					ll_IsLoad1.setVisibility(View.GONE);
					ll_networkerror1.setVisibility(View.VISIBLE);
					ll_body1.setVisibility(View.GONE);
				}
			}
		};
		Thread th = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					
						List<Goods> glist=ApiGoods.GetGoodsList(goodtypeid);
					// The list goes in msg.obj even when it is empty, but the handler reads obj
					// only for code 1.
					if (glist!=null&& glist.size() > 0) {
						msg.what = 1;
						msg.obj = glist;
					}else{
						msg.what = 0;
						msg.obj = glist;
					}
				} catch (AppException e) {
					e.printStackTrace();
					// The exception is passed along for completeness, but the handler only
					// switches on the code.
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		};
		th.start();
	}
    // 加载验证有无信息数据
  	private void getAllPlanList(int position,String goodtypeid,int type){
  		 // Finds the page's views by position and takes the type id from the tab at that position.
  		 // It shows the view for the current mode. type 1 always refetches, and any other value
  		 // fetches only if the id is not yet in listgroudid.
  		 final VerticalViewPager mVVP=(VerticalViewPager) mViews.get(position).findViewById(R.id.VerticalPager);
  		 final MyGridView listView=(MyGridView) mViews.get(position).findViewById(R.id.gv_fpdGoods);
  		 final LinearLayout ll_NotDate1=(LinearLayout) mViews.get(position).findViewById(R.id.ll_NotDate);
  		 final LinearLayout ll_IsLoad1=(LinearLayout) mViews.get(position).findViewById(R.id.ll_IsLoad);
  		 final LinearLayout ll_networkerror1=(LinearLayout) mViews.get(position).findViewById(R.id.ll_networkerror);
  		 final LinearLayout ll_body1=(LinearLayout) mViews.get(position).findViewById(R.id.ll_body);
  		// The goodtypeid argument is not read here, and the id comes from the tab instead.
  		String radioid=mRadioGroup.getChildAt(position).getContentDescription().toString();
  		if(islist){
  			mVVP.setVisibility(View.VISIBLE);
  			listView.setVisibility(View.GONE);
  			iv_top_set.setBackgroundResource(R.drawable.imglist);
  			// A forced refresh does not add to listgroudid, which avoids duplicating an id already
  			// recorded.
  			if(type==1){//页面刷新
  				getdatalist(position, radioid, mVVP, listView, ll_NotDate1, ll_IsLoad1, ll_networkerror1, ll_body1);
  			}else{
  				// Without a forced refresh, a type is fetched only once. Its id is appended to a
  				// comma-separated record, which is searched for the whole id. Toggling the display
  				// mode then only swaps which view is visible.
  				if(!(","+listgroudid).contains(","+radioid+",")){
  	  				getdatalist(position, radioid, mVVP, listView, ll_NotDate1, ll_IsLoad1, ll_networkerror1, ll_body1);
  	  				listgroudid=listgroudid+radioid+",";
  	  			}
  			}
  		  	     
             
  		}else{
  			mVVP.setVisibility(View.GONE);
  			listView.setVisibility(View.VISIBLE);
  			// The top-right icon follows the mode: imglist while the card pager shows and imgbig
  			// while the grid shows.
  			iv_top_set.setBackgroundResource(R.drawable.imgbig);
  			if(type==1){
  				getdatalist(position, radioid, mVVP, listView, ll_NotDate1, ll_IsLoad1, ll_networkerror1, ll_body1);
  			}else{
  				if(!(","+listgroudid).contains(","+radioid+",")){
  	  				getdatalist(position, radioid, mVVP, listView, ll_NotDate1, ll_IsLoad1, ll_networkerror1, ll_body1);
  	  				listgroudid=listgroudid+radioid+",";
  	  			}
  			}
  		}  			
  	}
  	/**
  	 * Shows the loading panel and hides the pager and the reload button until the types arrive.
  	 * Keeping reload hidden means its handler never runs before mRadioGroup exists.
  	 */
  	@SuppressLint("NewApi")
  	private void getGoodsType() {
  		ll_NotDate.setVisibility(View.GONE);
  		ll_IsLoad.setVisibility(View.VISIBLE);
  		ll_networkerror.setVisibility(View.GONE);
  		mViewPager.setVisibility(View.GONE);
  		ll_top_sure2.setVisibility(View.GONE);
  		Handler handlertype = new Handler() {
  			@Override
  			public void handleMessage(Message msg) {  				
  				// Only a non-empty type list builds the tabs. An empty or null list shows no-data,
  				// and code -1 shows the network error, whose panel click retries through init.
  				if (msg.what == 1) {
  					ll_NotDate.setVisibility(View.GONE);
  					ll_IsLoad.setVisibility(View.GONE);
  					ll_networkerror.setVisibility(View.GONE);
  					mViewPager.setVisibility(View.VISIBLE);
  					ll_top_sure2.setVisibility(View.VISIBLE);
  					iniController();
				} else if (msg.what==0) {
					ll_NotDate.setVisibility(View.VISIBLE);
					ll_IsLoad.setVisibility(View.GONE);
					ll_networkerror.setVisibility(View.GONE);
					mViewPager.setVisibility(View.GONE);
					ll_top_sure2.setVisibility(View.GONE);
				}else{
					ll_NotDate.setVisibility(View.GONE);
					ll_IsLoad.setVisibility(View.GONE);
					ll_networkerror.setVisibility(View.VISIBLE);
					mViewPager.setVisibility(View.GONE);
					ll_top_sure2.setVisibility(View.GONE);
				}
  			}
  		};
  		Thread th = new Thread() {
  			@Override
  			public void run() {
  				Message msg = new Message();
  				try {
  					// The assignment happens on the background thread, and the Handler reads the
  					// field only after the message is sent.
  					lGoodsTypes=ApiGoods.GetGoodstype();
  					if(lGoodsTypes!=null && lGoodsTypes.size()>0){
  						msg.what = 1;
  					}else{
  						msg.what = 0;
  					}
  					
  				} catch (AppException e) {
  					e.printStackTrace();
  					msg.what = -1;
  				}
  				handlertype.sendMessage(msg);
  			}
  		};
  		th.start();
  	 }  
    
    /**
     * Converts dp to pixels and rounds by adding 0.5 before truncating. At density 1.5, 23 dp
     * gives 34.5 + 0.5, which is 35.
     */
    private int dip2px(Context context, float dipValue) 
	{ 
	   final float scale = context.getResources().getDisplayMetrics().density; 
	   return (int) (dipValue * scale + 0.5f); 
	} 
     /**
      * Parses the SDK level from the string form of Build.VERSION.
      */
     public int getAndroidOSVersion() 
     { 
	    int osVersion; 
	    try 
	    { 
	     osVersion = Integer.valueOf(Build.VERSION.SDK); 
	    } 
	    catch (NumberFormatException e) 
	    { 
	     // A non-numeric SDK string counts as 0, which fails every API-level check.
	     osVersion = 0; 
	    }  
	    return osVersion;  
	   }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_top_back:// 退出、注销系统
			// Confirming clears the stored login info and exits through AppManager. Cancelling
			// only dismisses the dialog. init hides this button.
			new AlertDialog.Builder(getActivity()).setTitle("系统提示").setMessage("确定退出系统吗？")
					.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							appContext.cleanLoginInfo();
							AppManager.getAppManager().AppExit(getActivity());
						}
					}).setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
			break;
		case R.id.ll_top_sure://切换两种显示方式
			if(mRadioGroup==null){// 商品类型尚未加载
				break;
			}
			// Flips the mode and reloads the current page without forcing. A page whose type was
			// already fetched just swaps which view is visible.
			if(islist){
				islist=false;
			}else{
				islist=true;
			}
			RadioButton radioButton = (RadioButton) parentView.findViewById(mRadioGroup.getCheckedRadioButtonId());       
			// The tab's tag is the page index and its content description is the type id.
			getAllPlanList(Integer.parseInt(radioButton.getTag().toString()),radioButton.getContentDescription().toString(),0);
			break;
		case R.id.ll_top_sure2://加载重刷
			RadioButton radioButton2 = (RadioButton) parentView.findViewById(mRadioGroup.getCheckedRadioButtonId());       
			// type 1 forces a refetch for the checked tab even if that type is already in
			// listgroudid.
			getAllPlanList(Integer.parseInt(radioButton2.getTag().toString()),radioButton2.getContentDescription().toString(),1);
			break;
		case R.id.ll_networkerror:// 点击网络异常重新加载数据
			// Rebinds the views and restarts the goods-type fetch from the loading state.
			init();
			break;
		default:
			break;
		}
		
	}
	@Override
	public void onResume() {
		super.onResume();
		
	}
	@Override
	public void onPause() {
		super.onPause();
	}
}

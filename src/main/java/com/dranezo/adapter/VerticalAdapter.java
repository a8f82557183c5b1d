/*
 * Supplies Goods pages to a VerticalViewPager. Each page is inflated on demand and registered for
 * its position, and it is filled with the goods name, a struck-through market price and either a
 * sold-out marker or a countdown. Tapping a page opens GoodsDetails. A page that is not the
 * current item when it is created is shrunk to 80% around its center after its first layout. The
 * main picture is loaded only after the picture view has been laid out. instantiateItem returns
 * the page view itself, and destroyItem and isViewFromObject both rely on that.
 */
package com.dranezo.adapter;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranezo.BaseActivity;
import com.dranezo.GoodsDetails;
import com.dranezo.R;
import com.dranezo.model.Goods;
import com.dranezo.widget.BgViewAware;
import com.dranezo.widget.VerticalViewPager;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class VerticalAdapter extends VerticalPagerAdapter  {

	/**
	 * HONEYCOMB is API level 11, the level where View.setLayerType and getLayerType became
	 * available.
	 */
	private final static boolean API_11 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB);

	
    /**
     * setmData swaps this reference without notifying the pager, so getCount reflects the new list
     * only from the next query.
     */
    List<Goods> mData;
    
    static class ViewHolder {
    	TextView nameTv;
    	TextView discountPriceTv;
    	TextView originalTv;
    	TextView datestrTv;
    	TextView discountTv;
    	TextView tv_pay;
    	ImageView PromptMsg;
    	TextView tvPromptMsg;
    	ImageView layerIv;
    }
    
    FragmentActivity mContext;
    DisplayImageOptions options;
    LayoutInflater mInflater;

    /**
     * The pager from the latest instantiateItem call. disableHardwareLayer reads it, so that
     * method needs at least one page to have been created first.
     */
    VerticalViewPager vvp;
    
    
    public void setmData(List<Goods> mData) {
		this.mData = mData;
	}

    public VerticalAdapter(List<Goods> mListViews,FragmentActivity fragmentActivity) {
        mData = mListViews;
        mContext = fragmentActivity;
        mInflater = LayoutInflater.from(mContext);
        
        options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_stub) // 设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.ic_empty) // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.ic_error) // 设置图片加载或解码过程中发生错误显示的图片	
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
		.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build(); // 构建完成

    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((VerticalViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object instantiateItem(View container, final int position) {
    	final View vChild = mInflater.inflate(R.layout.item_fifty_percent_day_one, null);
    	vvp = (VerticalViewPager) container;
        // Adds the page at child index 0 and records which position it belongs to in the pager.
        vvp.addView(vChild, 0);
        vvp.setObjectForPosition(vChild, position);

        if (vvp.getCurrentItem()!=position) {

        	// 非当前页缩小显示
        	final ViewTreeObserver vto2 = vChild.getViewTreeObserver(); 
            vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
            		@Override 
            		public void onGlobalLayout() { 
            			// The pivot is set to the page's center so that the 0.8 scale shrinks it
            			// evenly. For example, a page 400 by 600 pixels gets its pivot at (200,
            			// 300).
            			ViewHelper.setPivotX(vChild,  vChild.getMeasuredWidth()*0.5f);
            			ViewHelper.setPivotY(vChild, vChild.getMeasuredHeight()*0.5f);
            			ViewHelper.setScaleX(vChild,	0.8f);
            			ViewHelper.setScaleY(vChild, 0.8f);
            			
        				// Removed after the first pass so later layouts don't reset the scale. A page built
        				// while its pager was off the window had its own observer, which attaching ended.
        				vChild.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        		   }
            }); 

		}
        
        final ViewHolder holder = new ViewHolder();
		holder.layerIv =(ImageView) vChild.findViewById(R.id.iv_fpdiPicturLayer);
		holder.nameTv =(TextView) vChild.findViewById(R.id.tv_fpditName);
		holder.discountPriceTv =(TextView) vChild.findViewById(R.id.tv_fpditDiscountPrice);
		holder.originalTv =(TextView) vChild.findViewById(R.id.tv_fpditOriginalPrice);
		holder.discountTv =(TextView) vChild.findViewById(R.id.discount_tv);
		holder.tv_pay = (TextView) vChild.findViewById(R.id.tv_pay);
		holder.PromptMsg = (ImageView) vChild.findViewById(R.id.PromptMsg);
		holder.tvPromptMsg= (TextView) vChild.findViewById(R.id.tvPromptMsg);

		final Goods value = mData.get(position);
		
		holder.nameTv.setText(value.goodName);
    	holder.discountPriceTv.setText(mContext.getString(R.string.Price, "0"));
		holder.originalTv.setText(mContext.getString(R.string.OriginalPrice, value.publicPrice));
		
		holder.tv_pay.setText("");
		
		// retain must parse as an integer. A value of 0 shows the sold-out marker and skips the
		// date check.
		int retain = Integer.parseInt(value.retain);
		
		vvp.getWidth();
		
		if (retain==0) {
			holder.PromptMsg.setVisibility(View.VISIBLE);
		}else {
			//日期比较
			try {				
							
					DateFormat df = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");  				// 设置日期格式
					Date d1 = df.parse(value.SysCurentDate);				//系统当前时间
					Date d2 = df.parse(value.shelveTime);
					// The difference is in milliseconds, so a shelve time one hour after the
					// server's current time gives 3,600,000, which is greater than zero and shows
					// the countdown.
					long diff = d2.getTime() - d1.getTime();//这样得到的差值是毫秒级别
					
									
					if (diff>0) {//未到上架时间							
						holder.tvPromptMsg.setVisibility(View.VISIBLE);
						String htmlString = "<p><font size=\"24px\" color=\"#aabb00\">"+value.CountDown+"</font></p><p><font size=\"24px\" color=\"#00bbaa\">"+value.CountDownDetail+"</font></p>";
						holder.tvPromptMsg.setText(Html.fromHtml(htmlString));	
						
					} 
					// The marker is hidden whenever both dates parse. If parsing fails, this line
					// is skipped and the marker keeps its layout default.
					holder.PromptMsg.setVisibility(View.GONE);
					
			}catch (Exception e) {
				e.printStackTrace();
				System.out.println("exception...");
			}		
		}
		
		vChild.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {								
				Intent intent = new Intent();					
						
				intent.setClass(mContext, GoodsDetails.class);
						
				intent.putExtra("GoodsID", value.goodId);
				mContext.startActivity(intent);
                						
			}
		});
		holder.originalTv.getPaint().setFlags(holder.originalTv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		
		
		// Loading waits for the picture view's first layout, so the image loader sees the view's
		// measured size; the listener removes itself so the load runs once.
		ViewTreeObserver vto = holder.layerIv.getViewTreeObserver(); 
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 

        	@Override 
            public void onGlobalLayout() { 
        		holder.layerIv.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
        		
        		BaseActivity.imageLoader.displayImage(value.mainPicture, new BgViewAware(holder.layerIv), options);
            } 
        });
        return vChild;
    }

    
    /**
     * Switches the view between a hardware layer and no layer. setLayerType is called only when
     * the type actually changes.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void manageLayer(View v, boolean enableHardware) {
    	if(API_11) {
			int layerType = enableHardware ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_NONE;
			if(layerType != v.getLayerType())
				v.setLayerType(layerType, null);
    	} 
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void disableHardwareLayer() {
    	 if (API_11) {
    		 // Clears the layer on every child page that has one, and leaves pages that already
    		 // have no layer untouched.
    		 for (int i = 0; i < vvp.getChildCount(); i++) {
	             View v = vvp.getChildAt(i);
	             if (v.getLayerType() != View.LAYER_TYPE_NONE)
	                 v.setLayerType(View.LAYER_TYPE_NONE, null);
	         }
    	 }
    }
    
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity comparison works because instantiateItem returns the page view as its key
		// object.
		return view == object;
	}
}

/*
 * Fills grid cells with Goods: the name, a price shown as zero, a struck-through public price, a
 * sold-out marker when retain is zero, and a coloured countdown when the shelve time is later than
 * the server's current time. Tapping a cell opens GoodsDetails with the goods id. The main picture
 * goes into the cell background through BaseActivity's shared image loader once the picture view's
 * size is known, using caching options built once in the constructor.
 */
package com.dranezo.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranezo.BaseActivity;
import com.dranezo.GoodsDetails;
import com.dranezo.R;
import com.dranezo.model.Goods;
import com.dranezo.widget.BgViewAware;
import com.dranezo.widget.VerticalViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class GridViewAdapter extends BaseAdapter {

    /**
     * Shared by every cell: the first layout pass of any picture view records its size, and after
     * that getView loads pictures straight away.
     */
    int itemW = 0;
    int itemH = 0;
    List<Goods> mData;
    FragmentActivity mContext;
    LayoutInflater mInflater;
    VerticalViewPager vvp;
    DisplayImageOptions options;

    public GridViewAdapter(List<Goods> mListViews, FragmentActivity fragmentActivity) {
        mData = mListViews;
        mContext = fragmentActivity;
        mInflater = LayoutInflater.from(mContext);

        //异步加载图片的初始化设置
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_stub)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        // A view is reused only if it carries a holder tag; otherwise a cell is inflated and
        // tagged.
        if (view == null || view.getTag() == null) {
            view = mContext.getLayoutInflater().inflate(R.layout.item_fifty_percent_day_two, parent, false);
            holder = new ViewHolder();
            assert view != null;
            holder.layerIv = (ImageView) view.findViewById(R.id.iv_fpdiPicturLayer);
            holder.noHaveIv = (ImageView) view.findViewById(R.id.PromptMsg);
            holder.tvPromptMsg = (TextView) view.findViewById(R.id.tvPromptMsg);
            holder.nameTv = (TextView) view.findViewById(R.id.tv_fpditName);
            holder.discountPriceTv = (TextView) view.findViewById(R.id.tv_fpditDiscountPrice);
            holder.originalTv = (TextView) view.findViewById(R.id.tv_fpditOriginalPrice);
            holder.discountTv = (TextView) view.findViewById(R.id.discount_tv);
            holder.tv_pay = (TextView) view.findViewById(R.id.tv_pay);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The flag is ORed in, so binding the same view again leaves it unchanged.
        holder.originalTv.getPaint().setFlags(holder.originalTv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        final Goods value = mData.get(position);
        //展示数据
        holder.nameTv.setText(value.goodName);
        // The discount price is always formatted from "0", whatever the goods hold.
        holder.discountPriceTv.setText(mContext.getString(R.string.Price, "0"));
        holder.originalTv.setText(mContext.getString(R.string.OriginalPrice, value.publicPrice));

        // The pay text and prompt are reset on each bind so a reused cell does not keep the
        // previous goods' values.
        holder.tv_pay.setText("");
        holder.tvPromptMsg.setVisibility(View.GONE);

        // retain must parse as an integer; the parse sits outside the try block, so a non-numeric
        // value throws out of getView.
        int retain = Integer.parseInt(value.retain);
        if (retain == 0) {
            holder.noHaveIv.setVisibility(View.VISIBLE);
        } else {
            try {
                //当前时间
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // Both times use the same pattern; if either fails to parse, control jumps to the
                // catch and the sold-out marker's visibility is left as it was.
                Date d1 = df.parse(value.SysCurentDate);
                //上架时间
                Date d2 = df.parse(value.shelveTime);
                //时间差
                long diff = d2.getTime() - d1.getTime();//这样得到的差值是毫秒级别

                // A positive difference means shelving is still ahead; for example a shelve time
                // five minutes after the server time gives diff 300000 ms and shows the countdown,
                // while zero or less shows nothing.
                if (diff > 0) {
                    holder.tvPromptMsg.setVisibility(View.VISIBLE);
                    String html = "<p><font size=\"20px\"  color=\"#aabb00\">" + value.CountDown + "</font></p><p><font size=\"20px\" color=\"#00bbaa\">" + value.CountDownDetail + "</font></p>";
                    holder.tvPromptMsg.setText(Html.fromHtml(html));
                }

                holder.noHaveIv.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("exception...");
            }


        }

        //设置点击事件
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, GoodsDetails.class);
                intent.putExtra("GoodsID", value.goodId);
                mContext.startActivity(intent);
            }
        });

        final ViewHolder holderCopy = holder;
        // The listener removes itself on its first call, so each registration fires once; every
        // bind registers a new one.
        holder.layerIv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                holderCopy.layerIv.getViewTreeObserver()
                        .removeGlobalOnLayoutListener(this);
                itemW = holderCopy.layerIv.getWidth();
                itemH = holderCopy.layerIv.getHeight();
                //下载图片
                if (itemW != 0 && itemH != 0) {
                    BaseActivity.imageLoader.displayImage(value.mainPicture, new BgViewAware(holderCopy.layerIv), options);
                }

            }
        });

        //尺寸已知时直接加载图片
        if (itemW != 0 && itemH != 0) {
            // Once any cell has recorded a size, pictures load without waiting, and a cell may
            // load again when its own layout listener fires.
            BaseActivity.imageLoader.displayImage(value.mainPicture, new BgViewAware(holder.layerIv), options);
        }

        return view;
    }

    static class ViewHolder {
        ImageView layerIv, noHaveIv;
        TextView nameTv, discountPriceTv, originalTv, discountTv, tv_pay,tvPromptMsg;
    }
}

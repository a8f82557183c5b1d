/*
 * Binds ReceiveAddress records to rows of the MyUsercenterAddress screen. Each row shows the
 * address, name, phone and id, gives the default address its own styling, and wires its edit,
 * delete and radio-button actions back to that activity. Edit opens MyUserCenterAddressAdd for a
 * result, and delete asks for confirmation before calling MyUsercenterAddress.delAddress. Checking
 * the radio either makes the address the default through EditAddress or, when a Goods model was
 * given, opens GoodsSubmit with the chosen address and finishes the screen. The list is held by
 * reference and changed in place by the insert, add and remove methods, each of which refreshes
 * the view.
 */
package com.dranezo.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dranezo.GoodsSubmit;
import com.dranezo.MyUserCenterAddressAdd;
import com.dranezo.MyUsercenterAddress;
import com.dranezo.R;
import com.dranezo.model.Goods;
import com.dranezo.model.ReceiveAddress;

import java.util.List;

/***********************************************************
 * Description: lv_myaddress适配器
 ************************************************************/
public class AddressAdapter extends BaseAdapter {
    /**
     * Shared by reference with the caller; GetData returns this same object and the mutators
     * change it in place.
     */
    public List<ReceiveAddress> list;
    private MyUsercenterAddress currentContext;
    private LayoutInflater mInflater;
    /**
     * Used only to find the row of the previously checked radio so it can be unchecked.
     */
    private ListView listView;
    private String UserID;
    /**
     * Non-null switches the adapter into selection mode, where checking a row picks the address
     * for an order.
     */
    private Goods goods_model;
    /**
     * Not read here except to forward it to GoodsSubmit.
     */
    private String TypeValue;

    public AddressAdapter(MyUsercenterAddress context, List<ReceiveAddress> list, ListView listView, String UserID, Goods goods_model, String TypeValue) {
        currentContext = context;
        this.listView = listView;
        this.list = list;
        this.UserID = UserID;
        this.goods_model = goods_model;
        this.TypeValue = TypeValue;
        // The inflater is taken from the activity so rows use its theme.
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Position of the radio last checked in default-setting mode; -1 means none checked yet.
     */
    private int checkedIndex = -1;

    public View getView(int position, View convertView, ViewGroup parent) {
        final ReceiveAddress entity = list.get(position);
        ViewHolder viewHolder = null;
        // A fresh row is inflated when there is no view to reuse or its id differs from
        // lv_myaddress; otherwise the holder stored by setTag at the end of this method is reused.
        if (convertView == null || convertView.getId() != R.id.lv_myaddress) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.items_addresses, null);
            viewHolder.ll_address = (LinearLayout) convertView.findViewById(R.id.ll_address);
            viewHolder.tv_address_default = (TextView) convertView.findViewById(R.id.tv_address_default);
            viewHolder.tv_address_address = (TextView) convertView.findViewById(R.id.tv_address_address);
            viewHolder.tv_address_name = (TextView) convertView.findViewById(R.id.tv_address_name);
            viewHolder.tv_address_tel = (TextView) convertView.findViewById(R.id.tv_address_tel);
            viewHolder.tv_address_id = (TextView) convertView.findViewById(R.id.tv_address_id);
            viewHolder.tv_default = (TextView) convertView.findViewById(R.id.tv_default);

            viewHolder.iv_address_edit = (ImageView) convertView.findViewById(R.id.iv_address_edit);

            viewHolder.iv_address_dell = (ImageView) convertView.findViewById(R.id.iv_address_dell);

            viewHolder.rdBtn = (RadioButton) convertView.findViewById(R.id.rd_showmodel);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // isDefault is a string compared with "true", so it must be non-null.
        if (entity.isDefault.equals("true")) {
            viewHolder.tv_address_default.setText("(默认地址)");
            viewHolder.tv_default.setVisibility(View.GONE);
            viewHolder.rdBtn.setVisibility(View.GONE);
            viewHolder.tv_address_default.setVisibility(View.VISIBLE);
            // The default row hides its radio but checks it, and switches to white text on a blue
            // background with the "on" icons.
            viewHolder.rdBtn.setChecked(true);
            viewHolder.tv_address_address.setTextColor(Color.parseColor("#ffffff"));
            viewHolder.tv_address_name.setTextColor(Color.parseColor("#ffffff"));
            viewHolder.tv_address_tel.setTextColor(Color.parseColor("#ffffff"));
            viewHolder.ll_address.setBackgroundColor(Color.parseColor("#0287ed"));
            viewHolder.iv_address_edit.setBackgroundResource(R.drawable.edit_on);
            viewHolder.iv_address_dell.setBackgroundResource(R.drawable.del_on);

        } else {
            // A non-default row only hides the label and gets a white background.
            viewHolder.tv_address_default.setVisibility(View.INVISIBLE);
            viewHolder.ll_address.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        // Selection mode overrides the default styling: every row, the default one included, shows
        // an unchecked radio with a "please choose" label.
        if (goods_model != null) {
            viewHolder.tv_default.setText("请选择");
            viewHolder.rdBtn.setChecked(false);
            viewHolder.tv_default.setVisibility(View.VISIBLE);
            viewHolder.rdBtn.setVisibility(View.VISIBLE);
        }

        viewHolder.tv_address_address.setText(entity.fullAddress);
        viewHolder.tv_address_name.setText(entity.name);
        viewHolder.tv_address_tel.setText(entity.phone);
        // The id text view is the source the delete listener reads back as the address id.
        viewHolder.tv_address_id.setText(entity.id);
        viewHolder.iv_address_edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(currentContext, MyUserCenterAddressAdd.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("AddressModel", entity);
                intent.putExtras(bundle);
                // Request code 1; the activity handles the edited address in its result callback.
                currentContext.startActivityForResult(intent, 1);

            }
        });
        // A final copy lets the anonymous listener compare against this row's delete icon.
        final ViewHolder holder = viewHolder;
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // The listener only acts when the clicked view is this row's delete icon.
                if (v == holder.iv_address_dell) {
                    final String guid = holder.tv_address_id.getText().toString();
                    AlertDialog.Builder builder = new AlertDialog.Builder(currentContext);
                    builder.setTitle("确定删除吗？");
                    builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Deletion runs only after the positive button, through the activity's
                            // static method.
                            MyUsercenterAddress.delAddress(guid);
                        }
                    });
                    builder.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            }
        };
        viewHolder.iv_address_dell.setOnClickListener(clickListener);
        // Setting the radio's id to its position lets onCheckedChanged recover the position with
        // getId, and lets a later check find this radio with findViewById(checkedIndex).
        viewHolder.rdBtn.setId(position);
        viewHolder.rdBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (checkedIndex != -1) {
                        // Converts an adapter position to a child index: with checkedIndex 5 and
                        // first visible position 3, child 2 holds it; a negative index or missing
                        // child means it is off screen, so nothing is unchecked.
                        int childId = checkedIndex - listView.getFirstVisiblePosition();
                        if (childId >= 0) {
                            View item = listView.getChildAt(childId);
                            if (item != null) {
                                RadioButton rb = (RadioButton) item.findViewById(checkedIndex);
                                if (rb != null) {
                                    rb.setChecked(false);
                                }
                            }
                        }
                    }
                    // In selection mode, the checked address and the goods go to GoodsSubmit, and
                    // this screen closes.
                    if (goods_model != null) {
                        Intent intent = new Intent();
                        intent.setClass(currentContext, GoodsSubmit.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("AddressModel", entity);
                        bundle.putSerializable("GoodsModel", goods_model);
                        bundle.putString("TypeValue", TypeValue);
                        intent.putExtras(bundle);
                        currentContext.startActivity(intent);
                        currentContext.finish();
                    } else {
                        // In default mode, the position is remembered, the model is marked default
                        // and it is sent to the activity for saving.
                        checkedIndex = buttonView.getId();
                        // 设为默认地址
                        ReceiveAddress model = list.get(checkedIndex);
                        model.isDefault = "true";
                        MyUsercenterAddress.EditAddress(model);
                    }
                }
            }
        });
        // The holder is tagged after all binding so that the next reuse of this view gets it back
        // from getTag.
        convertView.setTag(viewHolder);
        return convertView;
    }

    public class ViewHolder {
        /**
         * 点击区域
         */
        LinearLayout ll_address;
        /**
         * 是否默认
         */
        TextView tv_address_default, tv_address_address, tv_address_name, tv_address_tel, tv_address_id, tv_default;
        /**
         * 编辑信息
         */
        ImageView iv_address_edit, iv_address_dell;
        /**
         * 设为默认
         */
        RadioButton rdBtn;
    }

    /**
     * 获取数据
     *
     * @return
     */
    public List<ReceiveAddress> GetData() {
        return this.list;
    }

    /**
     * 插入数据,并更新视图
     *
     * @param list
     */
    public void InsertData(List<ReceiveAddress> list) {
        // Prepends the records: [A, B] with [C] inserted becomes [C, A, B].
        this.list.addAll(0, list);
        notifyDataSetChanged();
    }

    /**
     * 增加更多数据,并更新视图
     *
     * @param list
     */
    public void AddMoreData(List<ReceiveAddress> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * 移除数据,并更新视图
     *
     * @param entity
     */
    public void RemoveData(ReceiveAddress entity) {
        int len = list.size();
        for (int i = 0; i < len; i++) {
            // Rows are matched by id, not identity, and only the first match is removed.
            if (list.get(i).id.equals(entity.id)) {
                list.remove(i);
                notifyDataSetChanged();
                // Stopping right after removal keeps the loop from running on with len taken
                // before the list shrank.
                break;
            }
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is simply the position.
        return position;
    }
}

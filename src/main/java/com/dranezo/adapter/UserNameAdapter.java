/*
 * Binds a list of strings to item_username rows, one string per row in tv_username, with the
 * position used as the item id.
 */
package com.dranezo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dranezo.R;

import java.util.List;

/**
 * The user's cash-voucher member accounts, one per row, for XianPay to pick from.
 */
public class UserNameAdapter extends BaseAdapter {
	private List<String> list;
	private LayoutInflater mInflater;

	public UserNameAdapter(Context context, List<String> list) {
		// Holds the caller's list itself rather than a copy, so changes to it show after
		// notifyDataSetChanged.
		this.list = list;
		mInflater = LayoutInflater.from(context);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when the list passes one, and inflates only when convertView is
		// null.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_username, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_username)).setText(list.get(position));
		return convertView;
	}
}

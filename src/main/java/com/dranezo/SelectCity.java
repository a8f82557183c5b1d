/*
 * Lets the user pick a province, city and county from the three wheel pickers inside a CityPicker,
 * and sends the combined area name to the address-add screen. Confirm rejects the generic county
 * entries. Otherwise it builds the name, posts it as message 1 with a Bundle to
 * MyUserCenterAddressAdd.IUHandler and closes. Cancel just closes.
 */
package com.dranezo;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.dranezo.unit.ToastUtil;

import kankan.wheel.widget.CityPicker;
import kankan.wheel.widget.ScrollerNumberPicker;

public class SelectCity extends BaseActivity {

	private ScrollerNumberPicker province;
	private ScrollerNumberPicker city;
	private ScrollerNumberPicker couny;
	private Button btn_esc;
	private  Button mBtnConfirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city);
		
		 CityPicker cityPicker = (CityPicker) findViewById(R.id.citypicker);
		 // The three pickers are looked up inside the CityPicker view, not in the activity layout.
		 province = (ScrollerNumberPicker) cityPicker
		 .findViewById(R.id.province);
		 city = (ScrollerNumberPicker) cityPicker.findViewById(R.id.city);
		 couny = (ScrollerNumberPicker) cityPicker.findViewById(R.id.couny);
	
		 mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
		 mBtnConfirm.setOnClickListener(new View.OnClickListener() {
		
		 @Override
		 public void onClick(View v) {
			
			 // Rejects the entries "县" and "市辖区" so that a concrete county or district must be
			 // chosen.
			 if(couny.getSelectedText().equals("县") || couny.getSelectedText().equals("市辖区"))
			 {
				 ToastUtil.showToast(getBaseContext(), "请选择县或区或");
			 }
			 else
			 {
				 Bundle bundleData = new Bundle();
				 // The city part has "市辖区" or "县" removed before joining. With province P, city
				 // "市辖区" and county C, the result is "PC".
				 bundleData.putString("AreaName", province.getSelectedText()
							+ city.getSelectedText().replaceAll("市辖区|县", "") + couny.getSelectedText());
				 Message msg = new Message();
					
					msg.what = 1;
					msg.setData(bundleData);
					// Requires the static handler to have been set by MyUserCenterAddressAdd. The
					// name travels under the key "AreaName" with what = 1.
					MyUserCenterAddressAdd.IUHandler.sendMessage(msg);
					SelectCity.this.finish();
			 }
		 }
		 });
		 
		 btn_esc = (Button) findViewById(R.id.btn_esc);
		 btn_esc.setOnClickListener(new View.OnClickListener() {
			
			 @Override
			 public void onClick(View v) {
				 SelectCity.this.finish();
			 }
		 });
		
		 
	}

	
}

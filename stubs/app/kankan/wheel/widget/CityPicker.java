// Stand-in for the city picker of the kankan wheel city-picker library, which can't be had here:
// three ScrollerNumberPicker wheels (province, city, county) over the region arrays in res/values/arrays.xml.
package kankan.wheel.widget;

import java.util.Arrays;
import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.dranezo.R;

public class CityPicker extends LinearLayout {

	private final ScrollerNumberPicker provincePicker;
	private final ScrollerNumberPicker cityPicker;
	private final ScrollerNumberPicker counyPicker;
	/** Index, among all the *_city_item lists, of each province's first city. */
	private final int[] firstCity;
	private int provinceIndex;

	public CityPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.city_picker, this);
		provincePicker = (ScrollerNumberPicker) findViewById(R.id.province);
		cityPicker = (ScrollerNumberPicker) findViewById(R.id.city);
		counyPicker = (ScrollerNumberPicker) findViewById(R.id.couny);

		// The ids keep R.java's order: one *_province_item (its cities) per province from
		// beijin_province_item on, then one *_city_item (its counties) per city from beijin_city_item on.
		List<String> provinces = list(R.array.province_item);
		firstCity = new int[provinces.size()];
		for (int i = 1; i < firstCity.length; i++) {
			firstCity[i] = firstCity[i - 1] + list(R.array.beijin_province_item + i - 1).size();
		}

		// city_item and county_item are the lists of the first province and of its first city
		provincePicker.setData(provinces);
		cityPicker.setData(list(R.array.city_item));
		counyPicker.setData(list(R.array.county_item));

		provincePicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
			@Override
			public void endSelect(int id, String text) {
				provinceIndex = id;
				cityPicker.setData(list(R.array.beijin_province_item + id));
				cityPicker.setDefault(0);
			}
		});
		cityPicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
			@Override
			public void endSelect(int id, String text) {
				counyPicker.setData(list(R.array.beijin_city_item + firstCity[provinceIndex] + id));
				counyPicker.setDefault(0);
			}
		});
	}

	private List<String> list(int arrayId) {
		return Arrays.asList(getResources().getStringArray(arrayId));
	}
}

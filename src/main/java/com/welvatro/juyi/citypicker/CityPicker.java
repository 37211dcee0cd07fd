/*
 * Shows three NumberPickers side by side for province, city and district. They are fed from a
 * region file in assets that the constructor reads once into ordered maps. Changing the province
 * refills the city and district wheels, changing the city refills the districts, and
 * getCity_string joins the three values shown.
 */
package com.welvatro.juyi.citypicker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.LinkedHashMap;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * 省/市/区三级选择，地区数据来自 assets/region.txt（每行：省 市 区 区 ...）
 */
public class CityPicker extends LinearLayout implements NumberPicker.OnValueChangeListener {
	/**
	 * Maps province to city to districts, kept in file order so the wheels list regions as the
	 * file does.
	 */
	private LinkedHashMap<String, LinkedHashMap<String, String[]>> regions = new LinkedHashMap<String, LinkedHashMap<String, String[]>>();
	private NumberPicker province, city, district;

	public CityPicker(Context context) {
		this(context, null);
	}

	public CityPicker(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CityPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		load(context);
		province = addPicker(context);
		city = addPicker(context);
		district = addPicker(context);
		fill(province, regions.keySet().toArray(new String[0]));
		// Fills the cities and districts of the first province.
		onValueChange(province, 0, 0);
	}

	private void load(Context context) {
		try {
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(context.getAssets().open("region.txt"), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Lines with fewer than three words are skipped, and a repeated province and city
				// pair replaces the earlier districts.
				String[] s = line.trim().split(" ");
				if (s.length < 3)
					continue;
				if (!regions.containsKey(s[0]))
					regions.put(s[0], new LinkedHashMap<String, String[]>());
				regions.get(s[0]).put(s[1], Arrays.copyOfRange(s, 2, s.length));
			}
			reader.close();
		} catch (IOException e) {
			// A missing asset is fatal, since the view has no data to show without it.
			throw new IllegalStateException("地区数据缺失", e);
		}
	}

	private NumberPicker addPicker(Context context) {
		NumberPicker picker = new NumberPicker(context);
		// Keeps the wheel's text field from taking focus, so tapping it does not bring up the
		// keyboard.
		picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		picker.setOnValueChangedListener(this);
		// A width of 0 with weight 1 gives each wheel a third of the width.
		addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return picker;
	}

	private void fill(NumberPicker picker, String[] values) {
		// Cleared first because NumberPicker rejects displayed values shorter than its current
		// range, and the range is about to change.
		picker.setDisplayedValues(null);
		picker.setMinValue(0);
		picker.setMaxValue(values.length - 1);
		picker.setDisplayedValues(values);
		// Every refill starts at the first entry.
		picker.setValue(0);
	}

	private static String shown(NumberPicker picker) {
		return picker.getDisplayedValues()[picker.getValue()];
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		// A province change refills cities and then districts, a city change refills districts
		// only, and a district change does nothing.
		if (picker == province)
			fill(city, regions.get(shown(province)).keySet().toArray(new String[0]));
		if (picker != district)
			fill(district, regions.get(shown(province)).get(shown(city)));
	}

	/**
	 * @return 选中的 "省 市 区"
	 */
	public String getCity_string() {
		return shown(province) + " " + shown(city) + " " + shown(district);
	}
}

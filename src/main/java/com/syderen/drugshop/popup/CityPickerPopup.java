/*
 * Bottom popup for choosing a province, city and district from assets/city.json. The constructor
 * parses the whole file into provinceArray. Each province there has a "name" and a "cities" array,
 * and each city has a "name" and a "districts" array of plain strings. A province tap fills the
 * city list and empties the districts; a city tap fills the districts; a district tap passes
 * curProvince, curCity and that district to onCitySelect and dismisses. The activity behind is
 * dimmed from construction until dismiss restores it, so the context must be an Activity.
 */
package com.syderen.drugshop.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.app.baseframe.tool.CommonUtil;
import com.syderen.ylyt.drugshop.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Bottom popup picking a region from assets/city.json in three lists: province, then city, then
 * district. Picking the district reports all three and closes.
 */
public class CityPickerPopup extends PopupWindow {
    private Context mContext;
    private onCitySelect citySelect;
    /**
     * Replaced by the parsed file. If reading the asset throws IOException, this empty default
     * leaves the province list empty.
     */
    private JSONArray provinceArray = new JSONArray();
    /**
     * Holds the cities of the last tapped province. City taps index into it, so it must stay in
     * step with the cities list on screen.
     */
    private JSONArray cityArray = new JSONArray();
    /**
     * These three lists back the adapters and are changed in place and then notified, never
     * replaced.
     */
    private List<String> provinces = new ArrayList<>();
    private List<String> cities = new ArrayList<>();
    private List<String> districts = new ArrayList<>();
    private ArrayAdapter<String> cityAdapter, districtAdapter;
    private ListView cityList, districtList;
    /**
     * Both are set by province and city taps and then read by the district tap. Districts only
     * appear after a city tap, so both are set by the time a district can be picked.
     */
    private String curProvince, curCity;

    public CityPickerPopup(Context context, onCitySelect citySelect) {
        super(context);
        this.mContext = context;
        this.citySelect = citySelect;
        View contentView = View.inflate(mContext, R.layout.citypicker_layout, null);
        setContentView(contentView);
        setBackgroundDrawable(new BitmapDrawable());
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.PopupWindow);
        // Dims the activity to half alpha. The overridden dismiss sets it back to 1, so every way
        // of closing goes through dismiss.
        CommonUtil.bgAlpha((Activity) mContext, 0.5f);

        try (InputStream in = mContext.getAssets().open("city.json")) {
            // The "\A" delimiter matches only at the start of the input, so next() returns the
            // whole file as one string. try-with-resources closes the stream.
            provinceArray = JSON.parseArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < provinceArray.size(); i++) {
            provinces.add(provinceArray.getJSONObject(i).getString("name"));
        }

        ListView provinceList = contentView.findViewById(R.id.cityPicker_province);
        cityList = contentView.findViewById(R.id.cityPicker_city);
        districtList = contentView.findViewById(R.id.cityPicker_district);
        // Single choice mode together with the activated item layout keeps the picked province and
        // city highlighted. The district list needs neither, because a tap on it closes the popup.
        provinceList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        cityList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        provinceList.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_activated_1, provinces));
        cityAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_activated_1, cities);
        cityList.setAdapter(cityAdapter);
        districtAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, districts);
        districtList.setAdapter(districtAdapter);

        provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes provinceArray directly because provinces was built from it in
                // the same order.
                JSONObject province = provinceArray.getJSONObject(position);
                curProvince = province.getString("name");
                cityArray = province.getJSONArray("cities");
                cities.clear();
                for (int i = 0; i < cityArray.size(); i++) {
                    cities.add(cityArray.getJSONObject(i).getString("name"));
                }
                // Clears the old city highlight, because the same positions now name the cities of
                // a different province.
                cityList.clearChoices();
                cityAdapter.notifyDataSetChanged();
                // Drops the districts of the previous city, so a stale district can't be reported
                // together with the new province.
                districts.clear();
                districtAdapter.notifyDataSetChanged();
            }
        });
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject city = cityArray.getJSONObject(position);
                curCity = city.getString("name");
                JSONArray districtArray = city.getJSONArray("districts");
                districts.clear();
                for (int i = 0; i < districtArray.size(); i++) {
                    // District entries are plain strings, unlike provinces and cities, which are
                    // objects with a "name".
                    districts.add(districtArray.getString(i));
                }
                districtAdapter.notifyDataSetChanged();
            }
        });
        districtList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: after picking province A and city B, a tap on the third district row
                // calls onSelect("A", "B", districts.get(2)).
                CityPickerPopup.this.citySelect.onSelect(curProvince, curCity, districts.get(position));
                dismiss();
            }
        });
        contentView.findViewById(R.id.cityPicker_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        // Every close path runs through here: the cancel button, a district tap and the platform's
        // own dismissal. The activity's alpha is restored after the window closes.
        super.dismiss();
        CommonUtil.bgAlpha((Activity) mContext, 1f);
    }

    public interface onCitySelect {
        void onSelect(String province, String city, String district);
    }
}

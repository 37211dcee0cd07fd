/*
 * Backs the city picker list of CityActivity. When isShow is true, the first two rows are the
 * located city and a grid of previously chosen cities. Every later row is a District from list,
 * with a letter header over the first city of each initial. When isShow is false, only city rows
 * appear. setList stores the list and builds alphaIndexer, which maps each initial to its first
 * index for the host to read. Clicks on the located city or on a recent city go through
 * returnFound to the host's itemclick.
 */
package com.welvatro.juyi.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.welvatro.juyi.R;
import com.welvatro.juyi.activity.CityActivity;
import com.welvatro.juyi.model.District;
import com.welvatro.juyi.view.JuyiGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import xtom.frame.XtomAdapter;

public class CityAdapter extends XtomAdapter {
    private CityActivity mActivity;
    private List<District> list;//外界传来的城市列表
    /**
     * Decides whether the two header rows come before the cities; getCount, getViewTypeCount,
     * getItemViewType and the ITEM_CITY offset all depend on it.
     */
    private boolean isShow;
    /**
     * Starts empty so that the ITEM_LAST row can bind before setLastCties is called; setLastCties
     * ignores null.
     */
    private ArrayList<District> lastCties = new ArrayList<>();//记录点击过的城市
    private String city;//当前系统定位城市
    private HashMap<String, Integer> alphaIndexer;//存放存在的汉语拼音首字母和与之对应的列表位置
    private static final int ITEM_LOCATION = 0;
    private static final int ITEM_LAST = 1;
    private static final int ITEM_CITY = 2;

    public CityAdapter(CityActivity mActivity, boolean isShow) {
        this.mActivity = mActivity;
        this.isShow = isShow;
    }

    @Override
    public int getCount() {
        // Example: 30 cities give 32 rows with isShow and 30 without. The list must be set first
        // through setList or updateListView.
        return isShow ? list.size() + 2 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * 设置city的集合
     */
    public void setList(List<District> list) {
        // A null list becomes an empty one, so getCount and the index loop still work.
        if (list == null) {
            this.list = new ArrayList<>();
        } else {
            this.list = list;
        }
        alphaIndexer = new HashMap<>();
        // Each initial maps to the index where it first differs from the previous entry; for
        // example A,A,B gives A→0 and B→2. If an initial appears in two separate runs, the later
        // run's index replaces the earlier one. These are indexes into list, so with isShow the
        // adapter row is two higher.
        for (int i = 0; i < this.list.size(); i++) {
            // 当前汉语拼音首字母
            String currentStr = this.list.get(i).getCharindex();
            // 上一个汉语拼音首字母，如果不存在为“ ”
            String previewStr = (i - 1) >= 0 ? this.list.get(i - 1).getCharindex() : " ";
            if (!previewStr.equals(currentStr)) {
                String name = this.list.get(i).getCharindex();
                alphaIndexer.put(name, i);
            }
        }
    }

    /**
     * 更新listview
     */
    public void updateListView(List<District> list) {
        // Replaces the list without rebuilding alphaIndexer, which keeps the indexes from the last
        // setList call.
        this.list = list;
        notifyDataSetChanged();
    }

    public HashMap<String, Integer> getAlphaIndexer() {
        return alphaIndexer;
    }

    public void setLastCties(ArrayList<District> lastCties) {
        if (lastCties != null) {
            this.lastCties = lastCties;
        }
    }

    public void setLocCity(String city) {
        this.city = city;
    }

    public void setShow(boolean isShow) {
        this.isShow = isShow;
    }

    @Override
    public int getViewTypeCount() {
        // One type suffices when the header rows are hidden, because every row is then ITEM_CITY.
        return isShow ? 3 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        switch (position) {
            case 0:
                return isShow ? ITEM_LOCATION : ITEM_CITY;
            case 1:
                return isShow ? ITEM_LAST : ITEM_CITY;
        }
        return ITEM_CITY;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        View ret = convertView;
        if (ret == null) {
            // Calls the private getView(int) overload, which inflates the layout for this type and
            // stores its holder as the plain tag.
            ret = getView(type);
        }
        setData(ret, type, position);
        return ret;
    }

    private View getView(int type) {
        View view = null;
        switch (type) {
            case ITEM_LOCATION:
                view = LayoutInflater.from(mActivity).inflate(R.layout.listitem_location_0, null);
                HolderLocation holder = new HolderLocation();
                holder.tv = (TextView) view.findViewById(R.id.site);
                view.setTag(holder);
                break;
            case ITEM_LAST:
                view = LayoutInflater.from(mActivity).inflate(R.layout.listitem_location_1, null);
                HolderLast holder1 = new HolderLast();
                holder1.gvlast = (JuyiGridView) view.findViewById(R.id.lastgv);
                view.setTag(holder1);
                break;
            case ITEM_CITY:
                view = LayoutInflater.from(mActivity).inflate(R.layout.listitem_location_3, null);
                HolderCity holderc = new HolderCity();
                holderc.alphaView = view.findViewById(R.id.alpha_view);
                holderc.alpha = (TextView) view.findViewById(R.id.alpha);
                holderc.divider = view.findViewById(R.id.divider);
                holderc.name = (TextView) view.findViewById(R.id.city_name);
                view.setTag(holderc);
                break;
        }
        return view;
    }

    private void setData(View view, int type, final int position) {
        switch (type) {
            case ITEM_LOCATION:
                HolderLocation location = (HolderLocation) view.getTag();
                // While the city is unknown, the row reads 定位中 and gets no click listener.
                if (isNull(city)) {
                    location.tv.setText("定位中");
                } else {
                    location.tv.setText(city);
                    location.tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // foundcity returns null when the located name matches no District,
                            // and that null is passed on to itemclick.
                            District info = foundcity(city);
                            returnFound(info);
                        }
                    });
                }
                break;
            case ITEM_LAST:
                HolderLast last = (HolderLast) view.getTag();
                // A new LastCityAdapter is built each time this row is bound.
                LastCityAdapter adapter = new LastCityAdapter(mActivity, lastCties);
                log_w("==lastCties.size()==" + lastCties.size());
                last.gvlast.setAdapter(adapter);
                last.gvlast.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Grid positions are counted from the end of lastCties: with 3 recent
                        // cities, position 0 picks index 2.
                        int p = lastCties.size() - position - 1;
                        District citysel = lastCties.get(p);
                        returnFound(citysel);
                    }
                });
                break;
            case ITEM_CITY:
                HolderCity city = (HolderCity) view.getTag();
                // Offset for the two header rows; with isShow, row 2 shows list.get(0).
                int size = isShow ? 2 : 0;
                city.name.setText(list.get(position - size).getName());
                // 当前汉语拼音首字母
                String currentStr = list.get(position - size).getCharindex();
                // 上一个汉语拼音首字母，如果不存在为“ ”
                String previewStr = (position - 1 - size) >= 0
                        ? list.get(position - 1 - size).getCharindex() : " ";
                // The first city has no predecessor, so it is compared with " " and gets a header
                // whenever its initial differs from a space.
                if (!previewStr.equals(currentStr)) {
                    city.alphaView.setVisibility(View.VISIBLE);
                    city.alpha.setText(currentStr);
                    city.divider.setVisibility(View.GONE);
                } else {
                    city.alphaView.setVisibility(View.GONE);
                    city.divider.setVisibility(View.VISIBLE);
                }
                // Stores the bound District under R.id.TAG, which leaves the plain tag for the
                // holder.
                view.setTag(R.id.TAG, list.get(position - size));
                break;
        }
    }

    /**
     * 查找点击的定位的城市是否在城市列表里
     */
    private District foundcity(String str) {
        for (District info : list) {
            // Matches the name exactly and case-sensitively, and the first matching District wins.
            if (info.getName().equals(str)) {
                return info;
            }
        }

        return null;
    }

    /**
     * 返回已查找到的城市对象
     */
    private void returnFound(District citysel) {
        mActivity.itemclick(citysel);
    }

    class HolderLast {
        JuyiGridView gvlast;
    }

    class HolderLocation {
        TextView tv;
    }

    class HolderCity {
        /**
         * 首字母标识
         */
        TextView alpha;
        /**
         * 首字母标识条目
         */
        View alphaView;
        /**
         * 分隔线
         */
        View divider;
        /**
         * 城市名
         */
        TextView name;
    }

}

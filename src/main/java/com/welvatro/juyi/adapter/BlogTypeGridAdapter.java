/*
 * Shows each BlogType as a grid cell with its name. A checked type gets a visible flag and green
 * text; any other type gets a hidden flag and the sign_text color.
 */
package com.welvatro.juyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.juyi.R;
import com.welvatro.juyi.model.BlogType;

import java.util.List;

public class BlogTypeGridAdapter extends HemaAdapter {

    /**
     * Held by reference, so changing isChecked on an entry shows the next time getView binds that
     * cell.
     */
    private List<BlogType> blogTypes;

    public BlogTypeGridAdapter(Context mContext, List<BlogType> blogTypes) {
        super(mContext);
        this.blogTypes = blogTypes;
    }

    @Override
    public int getCount() {
        return blogTypes.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the BlogType itself, while getItemId always returns 0.
        return blogTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View ret = convertView;
        ViewHolder holder;
        if (ret == null) {
            ret = LayoutInflater.from(mContext).inflate(R.layout.griditem_tab, null);
            holder = new ViewHolder();
            holder.name = (TextView) ret.findViewById(R.id.grid_tab_name);
            holder.flag = (ImageView) ret.findViewById(R.id.grid_tab_flag);
            ret.setTag(R.id.TAG_VIEWHOLDER, holder);
        } else {
            holder = (ViewHolder) ret.getTag(R.id.TAG_VIEWHOLDER);
        }
        BlogType bt = blogTypes.get(position);
        holder.name.setText(bt.getName());
        // Both branches set the flag and the color, so a recycled cell never keeps the previous
        // type's checked look.
        if (bt.isChecked()) {
            holder.flag.setVisibility(View.VISIBLE);
            holder.name.setTextColor(mContext.getResources().getColor(R.color.green_text_l));
        } else {
            holder.flag.setVisibility(View.INVISIBLE);
            holder.name.setTextColor(mContext.getResources().getColor(R.color.sign_text));
        }
        return ret;
    }

    class ViewHolder {
        TextView name;
        ImageView flag;
    }
}

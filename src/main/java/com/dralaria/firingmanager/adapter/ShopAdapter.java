/*
 * List adapter that shows each string of the given list as one shop_item row, with the text in its
 * shopinfo view. The items are the strings themselves, and each id is its position.
 */
package com.dralaria.firingmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dralaria.firingmanager.R;

import java.util.List;

public class ShopAdapter extends BaseAdapter {
    private Context context = null;
    private List<String> shopInfos = null;

    /**
     * The list is kept as passed, not copied.
     */
    public ShopAdapter(Context context, List<String> shopInfos) {
        this.context = context;
        this.shopInfos = shopInfos;
    }

    @Override
    public int getCount() {
        return shopInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return shopInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Inflates a new row on every call; the recycled view passed in is never reused.
        View view1 = LayoutInflater.from(context).inflate(R.layout.shop_item, null);
        TextView shopinfo = (TextView) view1.findViewById(R.id.shopinfo);
        shopinfo.setText(shopInfos.get(position));
        return view1;
    }
}

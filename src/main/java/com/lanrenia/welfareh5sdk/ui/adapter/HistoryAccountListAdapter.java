/*
 * Backs a list of saved account names. Each row shows one string from the list and reports taps on
 * its delete icon by position. The list is held by reference, so getData hands out the same list,
 * and setData swaps it and redraws.
 */
package com.lanrenia.welfareh5sdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrenia.welfareh5sdk.utils.RUtil;

import java.util.List;

/**
 * 历史账号下拉：每行一个账号和删除按钮
 */
public class HistoryAccountListAdapter extends BaseAdapter {
    private final Context context;
    private final String layoutName;
    private List<String> data;
    private final DelItemClickListener delItemClickListener;

    public HistoryAccountListAdapter(Context context, String layoutName, List<String> data, DelItemClickListener delItemClickListener) {
        this.context = context;
        this.layoutName = layoutName;
        this.data = data;
        this.delItemClickListener = delItemClickListener;
    }

    public List<String> getData() {
        return data;
    }

    public void setData(List<String> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they shift when items are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are inflated only when no recycled view is offered; layoutName is resolved
            // through RUtil.
            convertView = LayoutInflater.from(context).inflate(RUtil.layout(layoutName), parent, false);
        }
        ((TextView) convertView.findViewById(RUtil.id("sdk7477_pop_item_tv"))).setText(data.get(position));
        // Text and listener are set again on every call, so a recycled row reports its current
        // position, not the one it was built for.
        convertView.findViewById(RUtil.id("sdk7477_pop_item_del_iv")).setOnClickListener(v -> delItemClickListener.onDelItemClick(position));
        return convertView;
    }

    public interface DelItemClickListener {
        void onDelItemClick(int position);
    }
}

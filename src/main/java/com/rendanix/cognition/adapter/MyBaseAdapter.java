/*
 * Adapts a list of string-keyed maps into list rows, one per map, each showing a test title, a
 * score and an optional bracketed result. The list itself is not copied, so changes to it show
 * after the view is notified. A fresh row is inflated on every getView call and filled from three
 * keys of the item at that position.
 */
package com.rendanix.cognition.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rendanix.cognitiontestupdate.R;

import java.util.HashMap;
import java.util.List;

public class MyBaseAdapter extends BaseAdapter {
    /**
     * Used only to get a LayoutInflater for each row.
     */
    private Context mContext;
    private List<HashMap<String, Object>> dataList;

    public MyBaseAdapter(Context mContext, List<HashMap<String, Object>> dataList) {
        this.mContext = mContext;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        // The row count follows the list size, so an empty list shows no rows.
        return dataList.size();
    }

    @Override
    public HashMap<String, Object> getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when items are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each row is inflated anew; recycled views are not reused here
        ViewHolder holder=new ViewHolder();

          convertView = LayoutInflater.from(mContext).inflate(R.layout.item_con,null);
          holder.title= convertView.findViewById(R.id.tvTestTitle);
          holder.score= convertView.findViewById(R.id.tvTestScore);
          holder.text=convertView.findViewById(R.id.tvTest);


        // type_name and score must hold String values or be absent, since a value of another type
        // fails the cast.
        holder.title.setText((String) getItem(position).get("type_name"));
        holder.score.setText((String) getItem(position).get("score"));
        // Every item must hold a String under medical_result; an empty one leaves the third text
        // view as the layout inflated it.
        if (!((String) getItem(position).get("medical_result")).isEmpty()) {
            holder.text.setText("(" + getItem(position).get("medical_result") + ")");

        }
        return convertView;
    }

    final class ViewHolder {
        TextView title,score,text;
    }
}

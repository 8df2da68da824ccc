/*
 * Adapts a list of string-keyed maps into list rows that each show eleven values, one per text
 * view. Rows are recycled: a new row is inflated only when no convertView is given, and its
 * ViewHolder is kept in the view's tag so later calls skip the findViewById lookups. Each call
 * then writes all eleven fields from the item at that position.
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

public class MySearchAdapter extends BaseAdapter {
    private Context mContext;
    private List<HashMap<String, Object>> dataList;


    public MySearchAdapter(Context mContext, List<HashMap<String, Object>> dataList) {
        this.mContext = mContext;
        this.dataList = dataList;

    }

    @Override
    public int getCount() {
        // An empty list gives zero rows, so getView is never called.
        return dataList.size();
    }

    @Override
    public HashMap<String, Object> getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A null convertView means no row can be reused; the new row and its holder are built
        // together and linked through setTag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search, null);
            holder.xm = convertView.findViewById(R.id.tvScoreName);
            holder.zs = convertView.findViewById(R.id.tvScoreZS);
            holder.sf = convertView.findViewById(R.id.tvScoresSF);
            holder.sjzz = convertView.findViewById(R.id.tvScoresSJZZ);
            holder.bq = convertView.findViewById(R.id.tvScoresBQ);
            holder.xdfx = convertView.findViewById(R.id.tvScoresXDFX);
            holder.jyza = convertView.findViewById(R.id.tvScoresjyza);
            holder.lnrz = convertView.findViewById(R.id.tvScoreslnr);
            holder.yyzp = convertView.findViewById(R.id.tvScoresyyzp);
            holder.jlzp = convertView.findViewById(R.id.tvScoresjlzp);
            holder.smzl = convertView.findViewById(R.id.tvScoressmzl);

            convertView.setTag(holder);
        } else {
            // A reused row always carries a ViewHolder in its tag, because only the branch above
            // creates rows and it always sets one.
            holder = (ViewHolder) convertView.getTag();

        }
        // A fixed placeholder is shown for a missing key. Writing every field on every call also
        // clears old text from a recycled row; for example, a row that showed another item's xm
        // gets the placeholder when this item has no xm.
        if (getItem(position).get("xm") == null) {
            holder.xm.setText("无");
        } else {
            // Present values must be Strings, since any other type fails the cast.
            holder.xm.setText((String) getItem(position).get("xm"));

        }
        if (getItem(position).get("zs") == null) {
            holder.zs.setText("无");
        } else {
            holder.zs.setText((String) getItem(position).get("zs"));

        }
        if (getItem(position).get("sjzz") == null) {
            holder.sjzz.setText("无");
        } else {
            holder.sjzz.setText((String) getItem(position).get("sjzz"));

        }
        if (getItem(position).get("sf") == null) {
            holder.sf.setText("无");
        } else {
            holder.sf.setText((String) getItem(position).get("sf"));

        }
        if (getItem(position).get("bq") == null) {
            holder.bq.setText("无");
        } else {
            holder.bq.setText((String) getItem(position).get("bq"));

        }
        if (getItem(position).get("xdfx") == null) {
            holder.xdfx.setText("无");
        } else {
            holder.xdfx.setText((String) getItem(position).get("xdfx"));

        }
        if (getItem(position).get("jyza") == null) {
            holder.jyza.setText("无");
        } else {
            holder.jyza.setText((String) getItem(position).get("jyza"));

        }
        if (getItem(position).get("lnrz") == null) {
            holder.lnrz.setText("无");
        } else {
            holder.lnrz.setText((String) getItem(position).get("lnrz"));

        }
        if (getItem(position).get("yyzp") == null) {
            holder.yyzp.setText("无");
        } else {
            holder.yyzp.setText((String) getItem(position).get("yyzp"));

        }
        if (getItem(position).get("jlzp") == null) {
            holder.jlzp.setText("无");
        } else {
            holder.jlzp.setText((String) getItem(position).get("jlzp"));

        }
        if (getItem(position).get("smzl") == null) {
            holder.smzl.setText("无");
        } else {
            holder.smzl.setText((String) getItem(position).get("smzl"));

        }


        return convertView;
    }

    final class ViewHolder {
        /**
         * Field names match the map keys each view shows, except sjzz and lnrz, whose view ids
         * differ in spelling.
         */
        TextView xm, zs, sf, sjzz, bq, xdfx, jyza, lnrz, yyzp, jlzp, smzl;
    }

}

/*
 * Feeds a list view with nearby points of interest, one row per PoiInfo showing its name and
 * address, plus a marker icon on the one selected row. setNewList swaps in a new list and selected
 * index together, then asks the list to redraw. getView reuses row views through a ViewHolder kept
 * in each view's tag, so the child views are looked up only once per inflated row.
 */
package com.neusoft.snap.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.neusoft.snap.R;

import java.util.List;

/*
 * 功能描述：周边地址列表adapter
 *
 */
public class AroundPoiAdapter extends BaseAdapter {

    private List<PoiInfo> poiInfoList;

    private Context mContext;

    /**
     * Index of the row that shows the marker icon. It starts at the first row, and an index
     * outside the list simply marks no row.
     */
    private int selected = 0;

    public AroundPoiAdapter(Context mContext, List<PoiInfo> poiInfoList) {
        this.poiInfoList = poiInfoList;
        this.mContext = mContext;
    }

    public void setNewList(List<PoiInfo> list, int selected) {
        this.poiInfoList = list;
        this.selected = selected;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return poiInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return poiInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PoiInfo poiInfo = poiInfoList.get(position);

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_around_poi, null);
            viewHolder.tvPoiName = (TextView) convertView.findViewById(R.id.poi_name);
            viewHolder.tvPoiAddr = (TextView) convertView.findViewById(R.id.poi_addr);
            viewHolder.ivPoiSeletedIcon = (ImageView) convertView.findViewById(R.id.poi_selected_icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tvPoiName.setText(poiInfo.name);
        viewHolder.tvPoiAddr.setText(poiInfo.address);
        // The first row shows only its name, with its address line hidden. Rows are recycled, so
        // the else branch must restore visibility, or a view reused from row 0 would keep hiding
        // the address.
        if (position == 0) {
            viewHolder.tvPoiAddr.setVisibility(View.GONE);
        } else {
            viewHolder.tvPoiAddr.setVisibility(View.VISIBLE);
        }
        if (selected == position) {
            viewHolder.ivPoiSeletedIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so row text does not shift when
            // the selection moves.
            viewHolder.ivPoiSeletedIcon.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    class ViewHolder {
        TextView tvPoiName;
        TextView tvPoiAddr;
        ImageView ivPoiSeletedIcon;

    }

}

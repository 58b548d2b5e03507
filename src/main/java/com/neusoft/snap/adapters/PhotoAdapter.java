/*
 * Shows local image files as checkable thumbnails and allows at most nine picks. Selection lives
 * in two maps keyed by adapter position. One records each position's checked state so a recycled
 * holder can be restored on bind. The other maps selected positions to their paths and is handed
 * to the click listener after every tap. setList replaces the data and clears both maps, because
 * the old positions no longer match.
 */
package com.neusoft.snap.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.neusoft.snap.R;
import com.neusoft.snap.utils.SnapToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

/**
 * 功能描述：本地图片选取适配器
 */
public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.ViewHolder> {
    private List<String> mList;
    private LayoutInflater mInflater;
    private Context mContext;
    private DisplayImageOptions mOptions;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Positions that have been toggled at least once; an absent key reads as unchecked.
     */
    private HashMap<Integer, Boolean> mSelectMap = new HashMap<Integer, Boolean>();
    /**
     * Maps each selected position to its path. Its size is what the nine-image limit is checked
     * against.
     */
    public HashMap<Integer,String> mSelectUriMap =  new HashMap<Integer,String>();

    public PhotoAdapter(Context context, List<String> list) {
        mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(context);
        mOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_launcher)
                .showImageOnFail(R.drawable.ic_launcher)
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

    }

    /**
     * 更新数据
     */
    public void setList(List<String> list) {
        // Empties and refills the list object passed to the constructor instead of replacing it.
        mList.clear();
        mSelectMap.clear();
        mSelectUriMap.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * 定义 item 的单击事件
     */
    public interface OnItemClickListener {
        void onItemClick(HashMap<Integer,String> selectMap);
    }

    private OnItemClickListener listener;

    public void setItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * 定义item 覆用的 ViewHolder
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mImageView;
        CheckBox mCheckBox;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = mInflater.inflate(R.layout.item_chat_photo, parent,false);
        ViewHolder viewHolder = new ViewHolder(view);

        viewHolder.mImageView = (ImageView) view.findViewById(R.id.item_chat_photo_image);
        viewHolder.mCheckBox = (CheckBox) view.findViewById(R.id.item_chat_photo_checkbox);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        String uri = mList.get(position);
        if(!uri.startsWith("file://")){
            uri = "file://"+mList.get(position);
        }
        imageLoader.displayImage(uri, holder.mImageView, mOptions);
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the position at tap time instead of the one captured at bind.
                int pos = holder.getLayoutPosition();
                // There are three cases. A checked item is unchecked and its path dropped. An
                // unchecked item is checked and its path recorded while fewer than nine are
                // picked. Otherwise a toast is shown and nothing changes. The listener runs in
                // every case and receives the live map itself.
                if (holder.mCheckBox.isChecked()) {
                    mSelectMap.put(pos, false);
                    holder.mCheckBox.setChecked(false);
                    mSelectUriMap.remove(pos);
                } else if(mSelectUriMap.size()<9){
                    holder.mCheckBox.setChecked(true);
                    mSelectMap.put(pos, true);
                    mSelectUriMap.put(pos,mList.get(pos));
                }else{
                    SnapToast.showToast(mContext,"你最多可以选择9张图片");
                }
                if (listener != null) {
                    listener.onItemClick(mSelectUriMap);
                }
            }
        });
        // Restores the stored state, because this holder may last have shown another position's
        // checkbox.
        holder.mCheckBox.setChecked(mSelectMap.containsKey(position) ? mSelectMap.get(position) : false);
    }

    /* 数据的个数 */
    @Override
    public int getItemCount() {
        return mList.size();
    }

}

/*
 * Lists chat images grouped by day. Each outer row is one ArrayList<ImageVO>, shown as a date
 * label above a GridView whose inner DayImageAdapter loads thumbnails through Universal Image
 * Loader. Each bind turns the day's image ids into original-image URLs. The same URL array feeds
 * both the grid and the ImagePagerActivity opened on a tap, so the pager pages only through that
 * day. Child views are found through ViewHolder's tag cache.
 */
package com.neusoft.snap.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.ImagePagerActivity;
import com.neusoft.snap.activities.onlinedisk.GroupImageActivity.ImageVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * 聊天图片按天分组：每行为一天的日期和该天图片的网格，点击图片在大图页浏览当天的图片
 */
public class GroupImageAdapter extends BaseAdapter {

    private ArrayList<ArrayList<ImageVO>> mList;
    private Context mContext;
    private LayoutInflater mInflater;
    private DisplayImageOptions mOptions;

    public GroupImageAdapter(ArrayList<ArrayList<ImageVO>> list, Context context) {
        this.mList = list;
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        // Shared by every thumbnail. A missing URI or a failed load shows the default small icon,
        // and results are cached in memory and on disk. Power-of-two downsampling and RGB_565 (2
        // bytes per pixel instead of 4) keep decoded bitmaps small.
        this.mOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.icon_default_person_small)
                .showImageOnFail(R.drawable.icon_default_person_small)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public int getCount() {
        // A null list shows zero rows instead of throwing.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_group_image, parent, false);
        }
        final ArrayList<ImageVO> dayImages = mList.get(position);
        TextView dateTv = ViewHolder.get(convertView, R.id.group_image_date);
        GridView gridView = ViewHolder.get(convertView, R.id.group_image_grid);
        // The label takes the date of the day's first image; an empty day shows an empty label and
        // an empty grid.
        dateTv.setText(dayImages.isEmpty() ? "" : dayImages.get(0).getDate());
        // The URLs are rebuilt and a new DayImageAdapter is attached on every bind, so a recycled
        // row never keeps the previous day's images.
        final String[] urls = new String[dayImages.size()];
        for (int i = 0; i < dayImages.size(); i++) {
            urls[i] = UrlConstant.getOriginalImgUrl(dayImages.get(i).getId());
        }
        gridView.setAdapter(new DayImageAdapter(urls));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                Intent intent = new Intent(mContext, ImagePagerActivity.class);
                intent.putExtra("image_urls", urls);
                // index is the tapped cell; with 5 images, tapping the third opens the pager at
                // position 2 of the same 5 URLs.
                intent.putExtra("position", index);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    /** 一天内的图片缩略图 */
    private class DayImageAdapter extends BaseAdapter {
        private final String[] urls;

        DayImageAdapter(String[] urls) {
            this.urls = urls;
        }

        @Override
        public int getCount() {
            return urls.length;
        }

        @Override
        public Object getItem(int position) {
            return urls[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            if (convertView == null) {
                // 80dp converted to pixels for the current screen, for example 160 px at density
                // 2.0. Each cell fills its column width at that fixed height, center-cropped.
                int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80,
                        mContext.getResources().getDisplayMetrics());
                imageView = new ImageView(mContext);
                imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                imageView = (ImageView) convertView;
            }
            // Also called for recycled cells, so a reused ImageView is pointed at its new URL.
            ImageLoader.getInstance().displayImage(urls[position], imageView, mOptions);
            return imageView;
        }
    }
}

/*
 * Shows the people in a mail thread as rows of a round avatar plus a name, each row built from one
 * map keyed "url" and "name". Avatars load asynchronously through Universal Image Loader with one
 * set of display options built in the constructor, and a null list counts as empty.
 */
package com.neusoft.snap.pingan.mail.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.neusoft.snap.R;
import com.neusoft.snap.adapters.ViewHolder;
import com.neusoft.snap.views.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.HashMap;
import java.util.List;

/**
 * 邮件往来人列表：头像（url）与姓名（name）
 */
public class MailChatAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<HashMap<String, String>> data;
    private DisplayImageOptions options;

    public MailChatAdapter(Context context, List<HashMap<String, String>> data) {
        this.inflater = LayoutInflater.from(context);
        this.data = data;
        // Built once and reused for every row. The default person icon shows while loading, on
        // failure and for a missing url. Images are cached in memory and on disk, downsampled by
        // powers of two, and decoded as RGB_565, which uses half the memory per pixel of
        // ARGB_8888.
        this.options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.icon_default_person_small)
                .showImageOnFail(R.drawable.icon_default_person_small)
                .showImageOnLoading(R.drawable.icon_default_person_small)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_mail_chat, parent, false);
        }
        HashMap<String, String> item = data.get(position);
        CircleImageView avatarIv = ViewHolder.get(convertView, R.id.item_mail_chat_img);
        TextView nameTv = ViewHolder.get(convertView, R.id.item_mail_chat_name);
        // A missing key gives null from the map, which leaves the name blank; a missing url shows
        // the default icon through showImageForEmptyUri.
        nameTv.setText(item.get("name"));
        ImageLoader.getInstance().displayImage(item.get("url"), avatarIv, options);
        return convertView;
    }
}

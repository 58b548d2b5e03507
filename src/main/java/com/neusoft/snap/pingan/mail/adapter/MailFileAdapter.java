/*
 * Shows a mail's attachments as a list with two kinds of row, chosen per item by
 * MailFileVo.getType(). FILEVIEW (1) gets a title row and PHOTOVIEW (2) gets a thumbnail loaded
 * from a local path. getView inflates and tags a holder of the matching kind, or takes it from a
 * recycled view's tag. It then binds the item and connects its delete button to the MailFileDelete
 * callback set by setFileDelete. The two holder fields are shared scratch state, each valid only
 * during the getView call that set it.
 */
package com.neusoft.snap.pingan.mail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.snap.R;
import com.neusoft.snap.pingan.mail.vo.MailFileVo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MailFileAdapter extends BaseAdapter{

    public static final int FILEVIEW = 1;
    public static final int PHOTOVIEW = 2;
    /**
     * With 0, file rows show their delete button; any other value leaves that button as the layout
     * defines it.
     */
    private int deleteType = 1;
    private ViewHolderFile holderFile = null;
    private ViewHolderPhoto holderPhoto = null;
    private Context context;
    private LayoutInflater inflater;
    List<MailFileVo> data;
    private MailFileDelete fileDelete;

    private ImageLoader imageLoader;


    public MailFileAdapter(Context context, ArrayList<MailFileVo> Data, int deleteType){

        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.data = Data;
        this.deleteType = deleteType;
    }

    public void setFileDelete(MailFileDelete fileDelete){
        this.fileDelete = fileDelete;
    }

    @Override
    public int getCount() {
        return this.data.size();
    }

    @Override
    public Object getItem(int position) {
        return this.data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the item's own type, which getView handles for 1 and 2.
     */
    @Override
    public int getItemViewType(int position) {
        return this.data.get(position).getType();
    }

    /**
     * Returns 3 so that types 0 to 2 all fall below the count, since ListView requires every view
     * type to be less than getViewTypeCount().
     */
    @Override
    public int getViewTypeCount() {
        return PHOTOVIEW + 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // ListView hands back only a convertView created for the same view type, so the tag cast
        // in the else branch matches the type.
        if (convertView == null) {
            switch (type){
                case FILEVIEW:
                    convertView = this.inflater.inflate(R.layout.item_mail_file, null);
                    holderFile = new ViewHolderFile();
                    holderFile.tittle = (TextView)convertView.findViewById(R.id.item_mail_file_tittle);
                    holderFile.delete = (ImageView)convertView.findViewById(R.id.item_mail_file_delete);
                    convertView.setTag(holderFile);
                    break;
                case PHOTOVIEW:
                    convertView = this.inflater.inflate(R.layout.item_mail_photo, null);
                    holderPhoto = new ViewHolderPhoto();
                    holderPhoto.photo = (ImageView)convertView.findViewById(R.id.item_mail_photo_img);
                    holderPhoto.delete = (ImageView)convertView.findViewById(R.id.item_mail_photo_delete);
                    convertView.setTag(holderPhoto);
                    break;
            }

                 } else {
            switch (type){
                case FILEVIEW:
                    holderFile = (ViewHolderFile)convertView.getTag();
                    break;
                case PHOTOVIEW:
                    holderPhoto = (ViewHolderPhoto)convertView.getTag();
                    break;
            }
        }
        switch (type){
            case FILEVIEW:
                holderFile.tittle.setText(data.get(position).getTittle());
                // The listener is set only in the visible case; when deleteType is not 0, the
                // button keeps its layout visibility and gets no listener here.
                if(deleteType == 0){
                    holderFile.delete.setVisibility(View.VISIBLE);
                    holderFile.delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fileDelete.delete(position);
                        }
                    });
                }

                break;
            case PHOTOVIEW:
                imageLoader = ImageLoader.getInstance();
                imageLoader.displayImage("file://" + data.get(position).getUrl(), holderPhoto.photo);
                holderPhoto.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fileDelete.delete(position);
                    }
                });
                break;
        }


        return convertView;
    }

    public class ViewHolderFile {
        public TextView tittle;
        public ImageView delete;
    }

    public class ViewHolderPhoto {
        public ImageView delete;
        public ImageView photo;
    }

    /**
     * Supplied through setFileDelete before rows are tapped; receives the position of the tapped
     * item.
     */
    public interface MailFileDelete{
        void delete(int position);
    }
}

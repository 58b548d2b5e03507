/*
 * RecyclerView adapter that shows local image files for AddPhotoActivity. Each cell has a photo
 * view and a delete view. The adapter listens to clicks on both and tells them apart by view id.
 * The list position is stored in each view's tag. Tapping a photo opens a one-image preview, and
 * tapping delete calls back to the OnImgDele listener instead of removing the item itself. The
 * list is set from outside through setDataList.
 */
package com.neusoft.snap.certify.MemCertifyInfo;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.neusoft.snap.R;
import com.neusoft.snap.activities.ImagePagerActivity;
import com.neusoft.snap.vo.ImageVO;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片添加Adapter
 */
public class AddPhotoAdapter extends RecyclerView.Adapter<AddPhotoAdapter.ViewHolder> implements View.OnClickListener{

    /**
     * Implemented by the owning activity, which removes the item at the given position from its
     * own list.
     */
    interface OnImgDele{
        void onImgDele(int position);
    }

    private Context mCtx;
    private List<ImageVO> mDataList;
    private ImageLoader mImageLoader = ImageLoader.getInstance();

    private OnImgDele mOnImgDele;

    public AddPhotoAdapter(Context ctx){
        mCtx = ctx;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder = new ViewHolder(LayoutInflater.from(mCtx).inflate(
                R.layout.add_photo_img_layout, parent, false));
        // One listener instance serves every cell; onClick uses the view id to tell the photo from
        // the delete icon.
        viewHolder.photoIv.setOnClickListener(this);
        viewHolder.deleIv.setOnClickListener(this);
        return viewHolder;
    }

    public void setOnImgDele(OnImgDele onImgDele){
        mOnImgDele = onImgDele;
    }

    public void setDataList(List<ImageVO> dataList){
        mDataList = dataList;
        notifyDataSetChanged();
    }

    public void addImage(ImageVO imageVO){
        if(mDataList == null){
            mDataList = new ArrayList<>();
        }
        mDataList.add(imageVO);
        // Only the new last item is announced, so existing cells are not rebound.
        notifyItemInserted(mDataList.size() - 1);
    }

    /**
     * 删除图片
     * @param position
     */
    public void deleImage(int position){
        mDataList.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        mImageLoader.displayImage("file://" + mDataList.get(position).getUrl(), holder.photoIv);
        // Tags are rewritten on every bind, so after a full refresh they match the current
        // positions.
        holder.photoIv.setTag(position);
        holder.deleIv.setTag(position);
    }

    @Override
    public int getItemCount() {
        // A list that has not been set yet shows as zero items rather than failing.
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.team_send_img:
                Intent intent = new Intent(mCtx, ImagePagerActivity.class);
                // The preview gets only the tapped image, so its starting position is always 0.
                String[] urlArr = {"file://" + mDataList.get((Integer) v.getTag()).getUrl()};
                intent.putExtra("image_urls",urlArr);
                intent.putExtra("position", 0);
                mCtx.startActivity(intent);
                break;
            case R.id.team_send_dele:
                if(mOnImgDele != null){
                    mOnImgDele.onImgDele((Integer) v.getTag());
                }
                break;
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        private ImageView photoIv;
        private ImageView deleIv;

        public ViewHolder(View itemView) {
            super(itemView);
            photoIv = (ImageView) itemView.findViewById(R.id.team_send_img);
            deleIv = (ImageView) itemView.findViewById(R.id.team_send_dele);
        }
    }

}

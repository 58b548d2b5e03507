/*
 * Binds the province list to a RecyclerView with two row kinds. A row whose org id is empty is a
 * section header showing its org position. Any other row shows the name plus a coloured status
 * label. The adapter itself is the click listener for every name row. It learns which row was
 * tapped from the position stored in the row's tag on each bind. When the checking flag is set,
 * every tap only shows a toast. Section lookups scan the entries' section indexes.
 */
package com.neusoft.snap.certify.province;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.neusoft.snap.R;
import com.neusoft.snap.certify.CertifyResultActivity;
import com.neusoft.snap.certify.MemCertifyInfo.MemCertifyInfoActivity;
import com.neusoft.snap.certify.MemCertifyState.MemCertifyAdapter;
import com.neusoft.snap.certify.MemCertifyState.vo.MemCertifyStateResponse;
import com.neusoft.snap.utils.SnapToast;

import java.util.List;

public class ProvinceCertifyAdapter extends RecyclerView.Adapter<ProvinceCertifyAdapter.ViewHolder> implements SectionIndexer, View.OnClickListener {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int HEADER_TYPE = 0;
    private static final int NAME_TYPE = 1;

    private Context mCtx;
    private LayoutInflater mInflater;
    /**
     * Held by reference, not copied, so status changes made on this list by the owner appear on
     * the next bind.
     */
    private List<MemCertifyStateResponse> mDataList;

    /**
     * Read only inside onClick, so changing it needs no redraw.
     */
    private boolean mIsChecking;

    public ProvinceCertifyAdapter(Context ctx){
        this.mCtx = ctx;
        this.mInflater = LayoutInflater.from(ctx);
    }

    public void setChecking(boolean isChecking){
        this.mIsChecking = isChecking;
    }

    /**
     * A null list is allowed, and getItemCount then reports 0. Every change redraws all rows.
     */
    public void setDataList(List<MemCertifyStateResponse> dataList){
        this.mDataList = dataList;

        this.notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for an unknown view type, but getItemViewType returns only the two known
        // codes.
        ViewHolder viewHolder = null;

        switch (viewType){
            case HEADER_TYPE:
                viewHolder = new HeaderViewHolder(mInflater.inflate(R.layout.item_province_certify_header, parent, false));
                break;
            case NAME_TYPE:
                viewHolder = new NameViewHolder(mInflater.inflate(R.layout.item_country_certify, parent, false));
                ((NameViewHolder)viewHolder).rootLayout.setOnClickListener(this);
                break;
            default:
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bindViewHolder(position);
    }

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null or empty org id gives a header. For example, an entry with org id "" is drawn
        // with item_province_header rather than item_country_certify.
        return TextUtils.isEmpty(mDataList.get(position).getOrgId()) ? HEADER_TYPE : NAME_TYPE;
    }

    @Override
    public Object[] getSections() {
        // No section objects are supplied; only the index-based lookups below do work.
        return new Object[0];
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Returns the first position with the requested section index. If none match it returns 0,
        // so an unknown section maps to the top of the list.
        int size = mDataList.size();
        for (int i = 0; i < size; i++){
            if (mDataList.get(i).getSectionIndex() == sectionIndex){
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return mDataList.get(position).getSectionIndex();
    }

    @Override
    public void onClick(View v) {
        if (mIsChecking){
            // Shown for every row while the flag is set, whatever that row's own status is.
            SnapToast.showToast(mCtx, "该用户正在审核中");
        }else{
            // The tag is the Integer position written in NameViewHolder.bindViewHolder.
            int position = (Integer) v.getTag();
            MemCertifyStateResponse entity = mDataList.get(position);

            // CERTIFY_SUBMIT opens the result screen and CERTIFY_FAIL opens the info screen for this
            // org. Any other status, such as CERTIFY_OK, does nothing on tap.
            if (entity.getStatus() == MemCertifyAdapter.CERTIFY_SUBMIT){
                CertifyResultActivity.gotoActivity(mCtx, true);
            }else if (entity.getStatus() == MemCertifyAdapter.CERTIFY_FAIL){
                MemCertifyInfoActivity.gotoActivity(mCtx, entity.getOrgId());
            }
        }
    }

    abstract class ViewHolder extends RecyclerView.ViewHolder{
        public ViewHolder(View itemView) {
            super(itemView);
        }

        abstract void bindViewHolder(int position);
    }

    class NameViewHolder extends ViewHolder{

        View rootLayout;
        TextView nameTv, stateTv;

        public NameViewHolder(View itemView) {
            super(itemView);

            rootLayout = itemView.findViewById(R.id.item_country_certify_root);
            nameTv = (TextView) itemView.findViewById(R.id.item_country_certify_name);
            stateTv = (TextView) itemView.findViewById(R.id.item_country_certify_state);
        }

        @Override
        void bindViewHolder(int position) {
            // The tag is set before the org id check, so each bound row carries its current
            // position.
            rootLayout.setTag(position);
            MemCertifyStateResponse entity = mDataList.get(position);
            // Always true here, because getItemViewType gives NAME_TYPE only to rows with a
            // non-empty org id.
            if (!TextUtils.isEmpty(entity.getOrgId())){
                nameTv.setText(entity.getOrgPosition());

                // Anything other than CERTIFY_SUBMIT and CERTIFY_OK shows as uncertified. The state
                // view's background must be a GradientDrawable, or the cast throws
                // ClassCastException.
                if (entity.getStatus() == MemCertifyAdapter.CERTIFY_SUBMIT){
                    stateTv.setText("审核中");
                    GradientDrawable gd = (GradientDrawable) stateTv.getBackground();
                    gd.setColor(Color.parseColor("#F8D66A"));
                }else if (entity.getStatus() == MemCertifyAdapter.CERTIFY_OK){
                    stateTv.setText("已认证");
                    GradientDrawable gd = (GradientDrawable) stateTv.getBackground();
                    gd.setColor(Color.parseColor("#FFABAB"));
                }else{
                    stateTv.setText("未认证");
                    GradientDrawable gd = (GradientDrawable) stateTv.getBackground();
                    gd.setColor(Color.parseColor("#C1C4D5"));
                }
            }
        }
    }

    class HeaderViewHolder extends ViewHolder{

        TextView headerTv;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            headerTv = (TextView) itemView.findViewById(R.id.item_province_header);
        }

        @Override
        void bindViewHolder(int position) {
            // Only rows with an empty org id reach this holder, so the check always passes and the
            // org position becomes the header text.
            MemCertifyStateResponse entity = mDataList.get(position);
            if (TextUtils.isEmpty(entity.getOrgId())){
                headerTv.setText(entity.getOrgPosition());
            }
        }
    }
}

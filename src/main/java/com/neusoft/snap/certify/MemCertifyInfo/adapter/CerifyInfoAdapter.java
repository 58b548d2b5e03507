/*
 * Shows dictionary entries as one TextView row each, displaying dictName. A tap is reported to the
 * registered listener together with the type given at construction, the index and the entry. The
 * whole list is replaced through setDataList.
 */
package com.neusoft.snap.certify.MemCertifyInfo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.snap.R;
import com.neusoft.snap.certify.MemCertifyInfo.vo.CertifyInfoVo;

import java.util.List;

/**
 *  认证信息字典项列表的Adapter
 */
public class CerifyInfoAdapter extends RecyclerView.Adapter<CerifyInfoAdapter.CerifyViewHolder> {
    private Context mCtx;
    /**
     * Echoed back as the first argument of onItemClick and not used for display.
     */
    private int type;

    public void setOnCerifyItemClick(OnCerifyItemClick onCerifyItemClick) {
        mOnCerifyItemClick = onCerifyItemClick;
    }

    private OnCerifyItemClick mOnCerifyItemClick;

    public CerifyInfoAdapter(int type, Context ctx) {
        mCtx = ctx;
        this.type = type;
    }

    private List<CertifyInfoVo> mDataList;

    /**
     * Keeps the caller's list instead of a copy and redraws every row.
     */
    public void setDataList(List<CertifyInfoVo> dataList) {
        mDataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public CerifyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CerifyViewHolder(LayoutInflater.from(mCtx).inflate(R.layout.cerify_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final CerifyViewHolder holder, final int position) {
        holder.tv.setText(mDataList.get(position).getDictName());

        holder.tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that arrive before a listener is set are ignored.
                if (mOnCerifyItemClick != null) {
                    // index is the position captured at bind time, while the entry is read at the
                    // holder's current adapter position.
                    mOnCerifyItemClick
                            .onItemClick(type, position, mDataList.get(holder.getAdapterPosition()));
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is bound before setDataList is called.
        return mDataList == null ? 0 : mDataList.size();
    }
    public interface OnCerifyItemClick {
        void onItemClick(int type, int index, CertifyInfoVo cerVo);
    }

    class CerifyViewHolder extends RecyclerView.ViewHolder {
        TextView tv;

        CerifyViewHolder(View itemView) {
            super(itemView);
            tv = (TextView) itemView.findViewById(R.id.item_login_tenant_name);
        }
    }


}

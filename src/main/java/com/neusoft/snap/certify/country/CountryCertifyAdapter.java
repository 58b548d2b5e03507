/*
 * Shows the rows built by CountryCertifyActivity, each with a position title and a status label
 * coloured by its status. The adapter handles every row tap itself. onBindViewHolder stores the
 * row position as a tag, and onClick reads it back to choose between a toast, the result screen
 * and the certify form. The activity has to call setDataList and then setChecking, so that taps
 * see the current review state.
 */
package com.neusoft.snap.certify.country;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.snap.R;
import com.neusoft.snap.certify.CertifyResultActivity;
import com.neusoft.snap.certify.MemCertifyInfo.MemCertifyInfoActivity;
import com.neusoft.snap.certify.MemCertifyState.MemCertifyAdapter;
import com.neusoft.snap.certify.MemCertifyState.vo.MemCertifyStateResponse;
import com.neusoft.snap.utils.SnapToast;

import java.util.List;

public class CountryCertifyAdapter extends RecyclerView.Adapter<CountryCertifyAdapter.ViewHolder> implements View.OnClickListener{

    private Context mCtx;
    private LayoutInflater mInflater;

    private List<MemCertifyStateResponse> mDataList;

    //是否有正在审核的项
    private boolean mIsChecking;

    public CountryCertifyAdapter(Context ctx){
        mCtx = ctx;
        mInflater = LayoutInflater.from(ctx);
    }

    /**
     * While true, every tap is blocked with a toast, whatever the row's status.
     */
    public void setChecking(boolean isChecking){
        mIsChecking = isChecking;
    }


    /**
     * Keeps the caller's list reference and redraws all rows. Later changes to that list show only
     * after another notify.
     */
    public void setDataList(List<MemCertifyStateResponse> dataList){
        mDataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = mInflater.inflate(R.layout.item_country_certify, parent, false);
        // The adapter itself listens on every row's root view.
        rootView.setOnClickListener(this);
        return new ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The position is stored for onClick. That only works if rootLayout is the same view the
        // click listener was set on.
        holder.rootLayout.setTag(position);
        MemCertifyStateResponse response = mDataList.get(position);
        holder.nameTv.setText(response.getOrgPosition());
        // Any status other than CERTIFY_SUBMIT and CERTIFY_OK shows as not certified. The state
        // background must be a GradientDrawable or the cast throws.
        if(response.getStatus() == MemCertifyAdapter.CERTIFY_SUBMIT){
            holder.stateTv.setText("审核中");
            GradientDrawable gd = (GradientDrawable) holder.stateTv.getBackground();
            gd.setColor(Color.parseColor("#F8D66A"));
        }else if(response.getStatus() == MemCertifyAdapter.CERTIFY_OK){
            holder.stateTv.setText("已认证");
            GradientDrawable gd = (GradientDrawable) holder.stateTv.getBackground();
            gd.setColor(Color.parseColor("#FFABAB"));
        }else {
            holder.stateTv.setText("未认证");
            GradientDrawable gd = (GradientDrawable) holder.stateTv.getBackground();
            gd.setColor(Color.parseColor("#C1C4D5"));
        }
    }

    @Override
    public int getItemCount() {
        // Before setDataList is called the list is null, so zero rows are reported.
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public void onClick(View v) {
        // A pending review anywhere blocks every row, including already certified ones.
        if(mIsChecking){
            SnapToast.showToast(mCtx, "该用户正在审核中");
            return;
        }
        // Unboxes the Integer tag written in onBindViewHolder and uses it to index the current
        // list.
        int position = (int) v.getTag();
        MemCertifyStateResponse response = mDataList.get(position);
        // CERTIFY_SUBMIT opens the result screen and CERTIFY_FAIL opens the certify form for the
        // country org. CERTIFY_OK and any other value do nothing.
        if(response.getStatus() == MemCertifyAdapter.CERTIFY_SUBMIT){
            CertifyResultActivity.gotoActivity(mCtx, true);
        }else if(response.getStatus() == MemCertifyAdapter.CERTIFY_FAIL){
            MemCertifyInfoActivity.gotoActivity(mCtx,
                    CountryCertifyActivity.MINXIE_COUNTRY_CERTIFY_ORG_DICT, response.getOrgPosition());
        }
    }

    /**
     * Holds the root, title and status views looked up by id once per created row.
     */
    class ViewHolder extends RecyclerView.ViewHolder{

        View rootLayout;

        TextView nameTv;
        TextView stateTv;

        public ViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.item_country_certify_root);
            nameTv = (TextView) itemView.findViewById(R.id.item_country_certify_name);
            stateTv = (TextView) itemView.findViewById(R.id.item_country_certify_state);
        }
    }
}

/*
 * Shows one row per department entity, with its icon, its name and a certification-state badge
 * whose text and fill color follow the entity's state. Every row uses this adapter as its click
 * listener. Each bound row carries its entity in the root view's tag, and onClick hands that
 * entity to the registered OnItemClick.
 */
package com.neusoft.snap.certify.MemCertifyState;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.snap.R;
import com.neusoft.snap.certify.MemCertifyState.vo.WenlianDeptInfoEntity;

import java.util.List;

public class MemCertifyAdapter extends RecyclerView.Adapter<MemCertifyAdapter.ViewHolder>
    implements View.OnClickListener {
  private OnItemClick mOnItemClick;
  private Context mCtx;
  /**
   * May be null before setStateVOList is called; getItemCount then reports 0.
   */
  private List<WenlianDeptInfoEntity> mDeptInfoEntityList;

  public MemCertifyAdapter(Context ctx) {
    mCtx = ctx;
  }

  /**
   * Keeps the caller's list reference and redraws every row.
   */
  public void setStateVOList(List<WenlianDeptInfoEntity> deptInfoEntityList) {
    mDeptInfoEntityList = deptInfoEntityList;
    notifyDataSetChanged();
  }

  public void setOnItemClick(OnItemClick onItemClick) {
    mOnItemClick = onItemClick;
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    ViewHolder vh =
        new ViewHolder(LayoutInflater.from(mCtx).inflate(R.layout.item_mem_certify, parent, false));
    vh.rootLayout.setOnClickListener(this);
    // mutate gives this badge its own drawable state, so setColor in onBindViewHolder does not
    // recolor other views that share the same background resource.
    vh.stateTv.getBackground().mutate();
    return vh;
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    WenlianDeptInfoEntity deptInfoEntity = mDeptInfoEntityList.get(position);
    holder.iconIv.setBackgroundResource(deptInfoEntity.getResId());
    holder.nameTv.setText(deptInfoEntity.getDeptName());

    // States 0 and 1 get their own text and color; every other value, including CERTIFY_FAIL,
    // falls into the 未认证 branch.
    if (deptInfoEntity.getState() == CERTIFY_SUBMIT) {
      holder.stateTv.setText("审核中");
      ((GradientDrawable) holder.stateTv.getBackground()).setColor(Color.parseColor("#F8D66A"));
    } else if (deptInfoEntity.getState() == CERTIFY_OK) {
      holder.stateTv.setText("已认证");
      ((GradientDrawable) holder.stateTv.getBackground()).setColor(Color.parseColor("#FFABAB"));
    } else {
      holder.stateTv.setText("未认证");
      ((GradientDrawable) holder.stateTv.getBackground()).setColor(Color.parseColor("#C1C4D5"));
    }

    // 将实体类放在item的tag中
    holder.rootLayout.setTag(deptInfoEntity);
  }

  @Override
  public int getItemCount() {
    return mDeptInfoEntityList == null ? 0 : mDeptInfoEntityList.size();
  }

  @Override
  public void onClick(View v) {
    // 点击item根布局时，回调tag中的实体类
    if (v.getId() == R.id.item_mem_certify_root && mOnItemClick != null) {
      // The tag was set in onBindViewHolder, so it is the entity currently bound to that row.
      mOnItemClick.onItemClick((WenlianDeptInfoEntity) v.getTag());
    }
  }

  interface OnItemClick {
    void onItemClick(WenlianDeptInfoEntity deptInfoEntity);
  }

  class ViewHolder extends RecyclerView.ViewHolder {
    View rootLayout;
    ImageView iconIv;
    TextView stateTv;
    TextView nameTv;

    public ViewHolder(View itemView) {
      super(itemView);
      rootLayout = itemView.findViewById(R.id.item_mem_certify_root);
      iconIv = (ImageView) itemView.findViewById(R.id.item_mem_certify_icon);
      stateTv = (TextView) itemView.findViewById(R.id.item_mem_certify_state);
      nameTv = (TextView) itemView.findViewById(R.id.item_mem_certify_name);
    }
  }

  /**
   * These values are compared against WenlianDeptInfoEntity.getState in onBindViewHolder.
   */
  public static final int CERTIFY_SUBMIT = 0;// 审核中
  public static final int CERTIFY_OK = 1;// 已认证
  public static final int CERTIFY_FAIL = 2;// 未认证
}

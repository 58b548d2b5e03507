/*
 * Lists departments by name in a RecyclerView and passes the DeptVO behind a tapped name to the
 * registered OrgSelectListener. The listener is called without a null check, so
 * setOrgSelectListener has to be called before any row can be tapped.
 */
package com.neusoft.snap.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.snap.R;
import com.neusoft.snap.vo.DeptVO;

import java.util.ArrayList;

public class TaskSpinnerAdapter extends RecyclerView.Adapter<TaskSpinnerAdapter.MyViewHolder> {
    /**
     * Held by reference, so getItemCount and binding read the caller's list as it is now.
     */
    private ArrayList<DeptVO> mOrgList;

    private Context mContext;

    private OrgSelectListener orgSelectListener;

    public interface OrgSelectListener {
        void select(DeptVO deptVO);
    }

    public void setOrgSelectListener(OrgSelectListener orgSelectListener) {
        this.orgSelectListener = orgSelectListener;
    }

    public TaskSpinnerAdapter(Context mContext, ArrayList<DeptVO> mOrgList) {
        this.mContext = mContext;
        this.mOrgList = mOrgList;
    }
    @Override
    public TaskSpinnerAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent and attachToRoot false applies the parent's layout params
        // without adding the row; RecyclerView adds it itself.
        TaskSpinnerAdapter.MyViewHolder holder = new TaskSpinnerAdapter.MyViewHolder(LayoutInflater.from(
                mContext).inflate(R.layout.task_org_item, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(TaskSpinnerAdapter.MyViewHolder holder, final int position) {
        holder.tv.setText(mOrgList.get(position).getDeptName());
        // A new listener is attached on every bind, and it captures the position at bind time.
        holder.tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orgSelectListener.select(mOrgList.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mOrgList.size();
    }

    /**
     * Holds the single name TextView for each row.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tv;
        public MyViewHolder(View view) {
            super(view);
            tv = (TextView) view.findViewById(R.id.orgName);
        }
    }
}

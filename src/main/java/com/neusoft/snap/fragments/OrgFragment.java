/*
 * Builds a static organisation page from JSON arrays stored in string resources. onCreateView
 * inflates the layout, initView looks up the grids, lists and leader icons, and initData builds
 * the avatar display options and then fills four sections in turn. Each section creates its
 * adapter and attaches it to its grid or list. It then parses a resource string with
 * MyJsonUtils.fromJsonArray and passes the resulting list to the adapter's updateData. Chairman
 * and party-branch entries are paired with bundled drawables by position, so the order of those
 * JSON arrays must match the order of the assignments.
 */
package com.neusoft.snap.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.neusoft.libuicustom.UnScrollGridView;
import com.neusoft.nmaf.base.NmafBaseFragment;
import com.neusoft.snap.R;
import com.neusoft.snap.org.InScrollListView;
import com.neusoft.snap.org.OrgCommitteAdapter;
import com.neusoft.snap.org.OrgCommitteDataInfo;
import com.neusoft.snap.org.OrgCreateCenterAdapter;
import com.neusoft.snap.org.OrgCreateCenterData;
import com.neusoft.snap.org.OrgGroupAdapter;
import com.neusoft.snap.org.OrgGroupData;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.views.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * 组织详情fragment
 *
 */
public class OrgFragment extends NmafBaseFragment {
    private UnScrollGridView mChairmanGroupGrid;
    private UnScrollGridView mPartyBranchGrid;
    private InScrollListView mCommitteListView;
    private InScrollListView mCreateCenterListView;
    private OrgGroupAdapter mChairmanGroupAdapter;
    private OrgGroupAdapter mPartyBranchAdapter;
    private OrgCommitteAdapter mCommitteAdapter;
    private OrgCreateCenterAdapter mCreateCenterAdapter;
    /**
     * Image-loader options built in initData. Empty or failing image URIs fall back to the small
     * default person icon, and results are cached in memory and on disk. Bitmaps are decoded as
     * RGB_565 with power-of-two down-sampling to reduce memory use.
     */
    private DisplayImageOptions optionsAvatar;
    /**
     * 主席团
     */
    private CircleImageView mChairmanIcon;
    private CircleImageView mDeputyChairmanIcon;
    /**
     * 党委书记
     */
    private ImageView mPartyChairmanIcon;
    /**
     * 第一党委副书记、常务副主席
     */
    private ImageView mPartyDChairmanIcon;
    /**
     * 党委书记秘书
     */
    private ImageView mPartyMChairmanIcon;
    /**
     * 直属机关美术创作中心领导
     */
    private ImageView mArtCenterChairmanIcon;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container. initView must run before initData, because the data methods call setAdapter
        // on the views that initView looks up.
        View view = inflater.inflate(R.layout.fragment_org, container, false);
        initView(view);
        initData();
        return view;
    }

    /**
     * Every lookup must find its id in fragment_org. A missing id gives null, which fails at the
     * first setDrawType or setAdapter call on that view.
     */
    private void initView(View view) {
        mChairmanIcon = (CircleImageView) view.findViewById(R.id.chairman_icon);
        mChairmanIcon.setDrawType(1);
        mChairmanGroupGrid = (UnScrollGridView) view.findViewById(R.id.chairman_group_grid);
        mPartyBranchGrid = (UnScrollGridView) view.findViewById(R.id.party_branch_grid);
        mCommitteListView = (InScrollListView) view.findViewById(R.id.art_committe_listview);
        mCreateCenterListView = (InScrollListView) view.findViewById(R.id.create_center_listview);
        mDeputyChairmanIcon = (CircleImageView) view.findViewById(R.id.main_deputy_chairman_icon);
        mDeputyChairmanIcon.setDrawType(1);

        mPartyChairmanIcon = (ImageView) view.findViewById(R.id.party_chairman_icon);
        mPartyDChairmanIcon = (ImageView) view.findViewById(R.id.party_main_deputy_chairman_icon);
        mPartyMChairmanIcon = (ImageView) view.findViewById(R.id.party_mishu_icon);
        mArtCenterChairmanIcon = (ImageView) view.findViewById(R.id.meixie_art_center_leader_icon);
    }

    private void initData() {
        optionsAvatar = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.icon_default_person_small)
                .showImageOnFail(R.drawable.icon_default_person_small)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // The four sections share no state apart from the activity and the resources, so their
        // order only decides which section is filled first.
        initChairmanData();
        initPartyBranchData();
        initCommitteData();
        initCreateCenterData();
    }

    /**
     * Assigns a bundled portrait to each parsed entry by index, from 0 to 12. The resource array
     * therefore needs at least 13 entries, or List.get throws IndexOutOfBoundsException. Entries
     * past index 12 keep whatever drawableRs value parsing gave them.
     */
    private void initChairmanData() {
        mChairmanGroupAdapter = new OrgGroupAdapter(getActivity());
        mChairmanGroupGrid.setAdapter(mChairmanGroupAdapter);
        String data = getResources().getString(R.string.chairman_group_resources);
        List<OrgGroupData> dataList = MyJsonUtils.fromJsonArray(data, OrgGroupData.class);
        dataList.get(0).drawableRs = R.drawable.org_chairman_wang_sp;
        dataList.get(1).drawableRs = R.drawable.org_chairman_yan_ping;
        dataList.get(2).drawableRs = R.drawable.org_chairman_xujiang;
        dataList.get(3).drawableRs= R.drawable.org_chairman_lixiang;
        dataList.get(4).drawableRs = R.drawable.org_chairman_li_jh;
        dataList.get(5).drawableRs = R.drawable.org_chairman_li_xq;
        dataList.get(6).drawableRs = R.drawable.org_chairman_yangxy;
        dataList.get(7).drawableRs = R.drawable.org_chairman_wuws;
        dataList.get(8).drawableRs = R.drawable.org_chairman_hejy;
        dataList.get(9).drawableRs = R.drawable.org_chairman_zhou_jx;
        dataList.get(10).drawableRs = R.drawable.org_chairman_pang_mk;
        dataList.get(11).drawableRs = R.drawable.org_chairman_lu_xb;
        dataList.get(12).drawableRs = R.drawable.org_chairman_zengcg;

        if (dataList != null) {
            mChairmanGroupAdapter.updateData(dataList);
        }
    }

    /**
     * Follows the same pattern as the chairman grid, but with portraits only at indices 0 and 1,
     * so the party-branch array needs at least two entries.
     */
    private void initPartyBranchData() {
        mPartyBranchAdapter = new OrgGroupAdapter(getActivity());
        mPartyBranchGrid.setAdapter(mPartyBranchAdapter);
        String data = getResources().getString(R.string.party_branch_group_resources);
        List<OrgGroupData> dataList = MyJsonUtils.fromJsonArray(data, OrgGroupData.class);
        dataList.get(0).drawableRs = R.drawable.org_branch_xuli;
        dataList.get(1).drawableRs = R.drawable.org_branch_taoqin;
        if (dataList != null) {
            mPartyBranchAdapter.updateData(dataList);
        }
    }

    /**
     * Fills the committee list from a single JSON array. artSize stays 0, so the else branch
     * appends groupList to the empty mDataList. For example, a 5-entry array leads to
     * updateData(list, 0, 5).
     */
    private void initCommitteData() {
        mCommitteAdapter = new OrgCommitteAdapter(getActivity());
        mCommitteListView.setAdapter(mCommitteAdapter);
        List<OrgCommitteDataInfo> mDataList = new ArrayList<OrgCommitteDataInfo>();
        List<OrgCommitteDataInfo> groupList;
        int artSize = 0;
        int groupSize = 0;

        String groupStr = getResources().getString(R.string.group_committe_resouces);
        groupList = MyJsonUtils.fromJsonArray(groupStr, OrgCommitteDataInfo.class);
        if (groupList != null) {
            groupSize = groupList.size();
            if (artSize != 0 && mDataList.size() > 0) {
                mDataList.addAll(mDataList.size(), groupList);
            } else {
                mDataList.addAll(groupList);
            }
        }
        // If parsing yields null, the adapter still receives an empty list with counts 0 and 0.
        mCommitteAdapter.updateData(mDataList, artSize, groupSize);
    }

    /**
     * Joins the create-centre and sketch-centre arrays into one list, create-centre entries first,
     * and passes both counts with it. For example, 3 create and 4 sketch entries give a 7-item
     * list with counts (3, 4), and the sketch items sit at positions 3 to 6.
     */
    private void initCreateCenterData() {
        mCreateCenterAdapter = new OrgCreateCenterAdapter(getActivity());
        mCreateCenterListView.setAdapter(mCreateCenterAdapter);
        int createCenterSize = 0;
        int sketchCenterSize = 0;
        List<OrgCreateCenterData> dataList = new ArrayList<>();
        String createCenterData = getResources().getString(R.string.create_center_resources);
        String sketchCenterData = getResources().getString(R.string.sketch_center_resources);
        List<OrgCreateCenterData> dataList1 = MyJsonUtils.fromJsonArray(createCenterData, OrgCreateCenterData.class);
        List<OrgCreateCenterData> dataList2 = MyJsonUtils.fromJsonArray(sketchCenterData, OrgCreateCenterData.class);
        if (dataList1 != null && dataList1.size() > 0) {
            createCenterSize = dataList1.size();
            dataList.addAll(dataList1);
        }
        if (dataList2 != null && dataList2.size() > 0) {
            sketchCenterSize = dataList2.size();
            // Inserting at createCenterSize is the same as appending, because dataList holds
            // exactly the create-centre entries at this point. When the first array is null or
            // empty, createCenterSize is 0 and the sketch entries start at index 0.
            dataList.addAll(createCenterSize, dataList2);
        }
        // The adapter is updated only when the first array parsed to a non-null list. If it is
        // null, the sketch entries gathered above are not handed to the adapter.
        if (dataList1 != null) {
            mCreateCenterAdapter.updateData(dataList, createCenterSize, sketchCenterSize);
        }
    }
}

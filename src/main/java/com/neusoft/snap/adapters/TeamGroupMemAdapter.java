/*
 * Shows a team group's members in sections: the creator as leader, then admins, then other
 * members, each row with an avatar, name, position and a button that opens a shared popup menu.
 * updateListView copies the members and records the creator, then filterData groups them on a
 * background thread and swaps the result into filteredList on the UI thread. filteredList is what
 * every count, item and view method reads. A generation counter drops results from older runs that
 * finish after a newer one. The context must be an Activity, because filterData casts it to post
 * back to the UI thread.
 */
package com.neusoft.snap.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapPopupMenu;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.snap.R;
import com.neusoft.snap.views.SectionedBaseAdapter;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TeamGroupMemAdapter extends SectionedBaseAdapter {
    /**
     * A member whose user id equals this goes into the leader section ahead of the admin check.
     */
    private String creatorId;
    private List<ContactsInfoVO> dataList = new ArrayList<>();
    /**
     * Changed only on the UI thread, in filterData's posted runnable, so the list the adapter
     * reads never changes during a draw.
     */
    private final List<SectionVO> filteredList = new ArrayList<>();
    /**
     * Increased by each filterData call, and a background result is used only if its number is
     * still the latest. For example, if run 1 finishes after run 2, 1 != 2 and run 1's result is
     * dropped.
     */
    private int filterGeneration;
    private String[] sections = {};
    private Context context;

    public TeamGroupMemAdapter(Context context) {
        this.context = context;
    }

    /**
     * 刷新ListView
     */
    public void updateListView(List<ContactsInfoVO> list, String creatorId) {
        // Copies the input into this adapter's own list instead of keeping the caller's list.
        dataList.clear();
        dataList.addAll(list);
        this.creatorId = creatorId;
        filterData();
    }

    @Override
    public Object getItem(int section, int position) {
        // Indexes the section first and then the position within it.
        return filteredList.get(section).getListData().get(position);
    }

    @Override
    public long getItemId(int section, int position) {
        // Ids are positions within a section, so rows in different sections can share an id.
        return position;
    }

    @Override
    public int getSectionCount() {
        return filteredList.size();
    }

    @Override
    public int getCountForSection(int section) {
        return filteredList.get(section).getListData().size();
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        // The holder and white background are set up once, when the row is first inflated;
        // recycled rows keep them.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_team_group_mem, null);

            ViewHolder vh = new ViewHolder();
            vh.imgPhoto = (ImageView) convertView.findViewById(R.id.user_icon);
            vh.tvName = (TextView) convertView.findViewById(R.id.user_name);
            vh.tvPos = (TextView) convertView.findViewById(R.id.user_pos);
            vh.btnManager = (Button) convertView.findViewById(R.id.btn_team_group_manager);
            convertView.setTag(vh);
            convertView.setBackgroundColor(0xFFFFFFFF);
        }
        ViewHolder vh = (ViewHolder) convertView.getTag();
        // Reads from the sectioned list, not from dataList.
        ContactsInfoVO item = filteredList.get(section).getListData().get(position);
        vh.tvName.setText(item.getName());
        vh.tvPos.setText(item.getPos());

        String imageUrl = UrlConstant.getUserAvatarUrlSmall(item.getUserId());
        // Memory and disk caching are both turned off, so each bind fetches the avatar again.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false).build();
        ImageLoader.getInstance().displayImage(imageUrl, vh.imgPhoto, options);

        // 设置操作按钮
        vh.btnManager.setTag(R.id.tag_msg, item);
        // All rows open the same lazily built popup, anchored under the tapped button and 10
        // pixels lower.
        vh.btnManager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPopupMenu().showAsDropDown(v, 0, 10);
            }
        });

        // The row keeps the member as a tag, but its click listener is cleared, so only the button
        // responds.
        convertView.setTag(R.id.tag_msg, item);
        convertView.setOnClickListener(null);

        return convertView;
    }


    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        View view;
        // A section with members gets a header showing its title; an empty section gets the
        // separate null-head layout.
        if (getCountForSection(section) > 0) {
            // A new header is inflated on every call; convertView is not reused.
            view = LayoutInflater.from(context).inflate(R.layout.groups_list_head, null);
            TextView tvGroupHeadName = (TextView) view.findViewById(R.id.group_head_name);
            tvGroupHeadName.setText(filteredList.get(section).getTitle());
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.groups_list_null_head, null);
        }
        return view;
    }

    private SnapPopupMenu popupMenu;

    /**
     * The menu is built on first use and then reused. The admin item is added only when
     * UserProfileManager reports friends enabled, and init() is called after all items are added.
     */
    SnapPopupMenu getPopupMenu() {
        if (popupMenu == null) {
            popupMenu = new SnapPopupMenu(context);
            popupMenu.addItem(R.string.team_group_mem_delete,
                    R.drawable.tranparent,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });

            if (UserProfileManager.getInstance().isEnableFriend()) {
                popupMenu.addItem(R.string.team_group_mem_set_admin,
                        R.drawable.tranparent,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
            }
            popupMenu.init();
        }

        return popupMenu;
    }

    private void filterData() {
        // The sections are built on the worker thread from a copy of dataList, and the list is
        // replaced later on the UI thread.
        final List<ContactsInfoVO> snapshot = new ArrayList<>(dataList);
        final int generation = ++filterGeneration;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // LinkedHashMap keeps sections in the order their first member appears. For
                // example, if the first member is an admin, the admin section comes before the
                // leader section.
                Map<String, List<ContactsInfoVO>> sectionMap = new LinkedHashMap<String, List<ContactsInfoVO>>();
                for (ContactsInfoVO contactsInfoVO : snapshot) {
                    String sectionKey;

                    // The creator check comes first, so a creator who is also an admin appears
                    // only under the leader section.
                    if (contactsInfoVO.getUserId().equals(creatorId)) {
                        sectionKey = "组长";
                    } else if (contactsInfoVO.getTeamAdmin()) {
                        sectionKey = "管理员";
                    } else {
                        sectionKey = "团队成员";
                    }

                    List<ContactsInfoVO> subList = sectionMap.get(sectionKey);
                    // A section list is created the first time a member of that role is seen, so
                    // every section built here has at least one member.
                    if (subList == null) {
                        subList = new ArrayList<>();
                        sectionMap.put(sectionKey, subList);
                    }
                    subList.add(contactsInfoVO);
                }

                List<String> sectionKeyList = new ArrayList<>(sectionMap.keySet());
                final List<SectionVO> result = new ArrayList<>();

                // Builds one SectionVO per role, in map order.
                for (String key : sectionKeyList) {
                    SectionVO sectionVO = new SectionVO();
                    sectionVO.setTitle(key);
                    sectionVO.setListData(sectionMap.get(key));
                    result.add(sectionVO);
                }

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A newer filterData call has started since this run began, so this result
                        // is out of date and is dropped.
                        if (generation != filterGeneration) {
                            return;
                        }
                        filteredList.clear();
                        filteredList.addAll(result);
                        notifyDataSetChanged();
                    }
                });

            }
        }).start();
    }

    /**
     * Pairs a section title with its members; setListData replaces the list with the one built in
     * filterData.
     */
    private class SectionVO {
        private String title;
        private List<ContactsInfoVO> listData = new ArrayList<>();

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<ContactsInfoVO> getListData() {
            return listData;
        }

        public void setListData(List<ContactsInfoVO> listData) {
            this.listData = listData;
        }

        public void addData(ContactsInfoVO data) {
            listData.add(data);
        }
    }

    /**
     * Caches a member row's views; it is stored as the row's untagged tag when the row is first
     * inflated.
     */
    class ViewHolder {
        ImageView imgPhoto;
        TextView tvName;
        TextView tvPos;
        Button btnManager;
    }

}

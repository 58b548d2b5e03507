/*
 * Shows the current user's friends in a list and hands the tapped one back to the caller as an
 * activity result. On creation it starts two loads at once: a background database read and a
 * server request. The shared flag mServerFriendsLoaded stops a late database result from replacing
 * server data. Server records get a sort letter taken from the name's pinyin and, when isRefresh
 * is set, are written back to the database on a worker thread. MyAdapter reads mContacts directly,
 * so each load installs a new adapter after changing that list.
 */
package com.neusoft.snap.activities.contact;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.utils.NMafStringUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.reponse.ContactsResponse;
import com.neusoft.snap.utils.ChineseToPinyin;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.views.CircleImageView;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsActivity extends NmafFragmentActivity implements View.OnClickListener {
    private ListView mListView;
    private TextView headText;
    private Button backBtn, addBtn;
    private LinearLayout backLayout;
    private ContactsResponse mContactsResponse;
    /**
     * Backing list for MyAdapter. The database path swaps this reference, while the server path
     * clears and refills it in place.
     */
    private List<ContactsInfoVO> mContacts = new ArrayList<ContactsInfoVO>();
    private String url = "colleague/all/obtain";

    private DisplayImageOptions options;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    private boolean isRefresh = false;
    private boolean mServerFriendsLoaded = false;//服务器好友数据是否已到

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set first so the findViewById calls below resolve. The image options built
        // next show the default person icon for empty or failed avatar URLs. They decode RGB_565
        // bitmaps subsampled by powers of two, cached in memory and on disc.
        setContentView(R.layout.contact_activity);
        // 加载图片参数
        options = new DisplayImageOptions.Builder()
                .showStubImage(0)
                .showImageForEmptyUri(R.drawable.icon_default_person_small)
                .showImageOnFail(R.drawable.icon_default_person_small)
                .cacheInMemory()
                .cacheOnDisc()
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        mListView = (ListView) this.findViewById(R.id.contacts_list);
        mListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view,
                                            int i, long l) {
                        // Hands the tapped contact's id and name back to the caller. Position i
                        // indexes mContacts directly, since no header view is added to the list.
                        Intent in = new Intent();
                        in.putExtra("id", mContacts.get(i).getUserId());
                        in.putExtra("name", mContacts.get(i).getUserName());
                        setResult(RESULT_OK, in);
                        finish();
                    }
                });
        backBtn = (Button) this.findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);
        headText = (TextView) this.findViewById(R.id.head_text);
        headText.setText("联系人");
        addBtn = (Button) this.findViewById(R.id.btn_add_talk);
        addBtn.setVisibility(View.GONE);
        backLayout = (LinearLayout) this.findViewById(R.id.back_layout);
        backLayout.setOnClickListener(this);
        mListView.setDividerHeight(0);
        // Both loads start together. If the server answers first, mServerFriendsLoaded makes the
        // later database result discard itself.
        filledFriendsData();
        filledFriendsDataFromServer(true);
    }

    /**
     * 从数据库获取数据填充listview
     */
    private void filledFriendsData() {
        // This runs on the UI thread before the worker starts, so old rows leave the backing list
        // immediately and the worker later supplies a new list.
        if (mContacts.size() > 0) {
            mContacts.clear();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The activity may be gone by the time the thread runs, and returning early avoids
                // using a missing context.
                if (getActivity() == null)
                    return;
                // This replaces the mContacts reference with the database list rather than filling
                // the list that was cleared above, on the UI thread.
                final List<ContactsInfoVO> dbContacts = SnapDBManager.getInstance(getActivity().getApplicationContext()).getAllFriends();
                // The database list is handed to the UI thread because the ListView may only be
                // changed there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 服务器数据已到则不再用数据库数据覆盖
                        if (mServerFriendsLoaded) {
                            return;
                        }
                        mContacts = dbContacts;
                        mListView.setAdapter(new MyAdapter());
                    }
                });
            }
        }).start();
    }

    /**
     * 从服务器获取数据填充listview
     */
    private void filledFriendsDataFromServer(final boolean flag) {
        RequestParams params = new RequestParams();
        // Friends are requested for the logged-in user. The flag only reaches the empty onStart
        // branch.
        String userId = UserProfileManager.getInstance().getCurrentUserId();
        params.put("userId", userId);
        SnapHttpClient.getDirect(UrlConstant.getFriendListUrl(), params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                if (flag) {
                }
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                try {
                    String code = response.getString("code");
                    String msg = response.getString("msg");
                    // Only code "0" counts as success. Any other code leaves the current list as
                    // it is.
                    if ("0".equals(code)) {
                        List<ContactsInfoVO> friendList = new ArrayList<ContactsInfoVO>();
                        JSONArray friendArray = MyJsonUtils.getJSONArray(response, "friends");
                        for (int i = 0; i < friendArray.length(); i++) {
                            JSONObject jsonObject = friendArray.getJSONObject(i);
                            ContactsInfoVO friendContactVO = new ContactsInfoVO();

                            String userId = MyJsonUtils.getString(jsonObject, "userId");
                            String userName = MyJsonUtils.getString(jsonObject, "userName");
                            String relation = MyJsonUtils.getString(jsonObject, "relation");

                            // Sort letter example: a pinyin starting with "z" gives "Z", which
                            // matches [A-Z] and is stored. A pinyin starting with "3", or an empty
                            // name leaving "", falls back to "#".
                            String sortString = "";

                            if (NMafStringUtils.isNotEmpty(userName)) {
                                String pinyin = ChineseToPinyin.getPingYin(userName);
                                sortString = pinyin.substring(0, 1).toUpperCase();
                            }
                            // 正则表达式，判断首字母是否是英文字母
                            if (sortString.matches("[A-Z]")) {
                                friendContactVO.setSortLetters(sortString.toUpperCase());
                            } else {
                                friendContactVO.setSortLetters("#");
                            }

                            friendContactVO.setUserId(userId);
                            friendContactVO.setUserName(userName);
                            friendContactVO.setRelation(relation);

                            friendList.add(friendContactVO);
                        }
                        // The flag is set before the list changes, so a database read still in
                        // flight drops its result instead of overwriting these rows.
                        mServerFriendsLoaded = true;
                        // The list is cleared and refilled in place, and a fresh adapter is then
                        // bound so the ListView redraws from the new contents.
                        mContacts.clear();
                        mContacts.addAll(friendList);
                        mListView.setAdapter(new MyAdapter());
                        // 将接口中的联系人放到数据库中去
                        if (isRefresh) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    isRefresh = false;
                                    // Deleting everything before the batch add leaves the stored
                                    // friends equal to this server snapshot rather than a merge
                                    // with older rows.
                                    SnapDBManager.getInstance(getActivity().getApplicationContext()).deleteAllFriends();
                                    SnapDBManager.getInstance(getActivity().getApplicationContext()).batchAddContacts(mContacts);
                                    isRefresh = true;
                                }
                            }).start();
                        }
                    }

                } catch (JSONException e) {
                    // A malformed entry aborts the whole parse before mContacts is touched, so the
                    // previous list stays on screen.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Throwable error, String content) {
                // On a network failure the database copy is loaded again. If an earlier success
                // already set mServerFriendsLoaded, the list is still cleared, but the database
                // result is then discarded.
                filledFriendsData();
            }

            @Override
            public void onFinish() {
            }
        });
    }


    // 联系人集合
    private void filledData(String url) {
        // Fetches the given url, parses it with ContactsResponse and points mContacts at the
        // parsed list. Failures leave the current list unchanged.
        SnapHttpClient.get(url, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                mContactsResponse = new ContactsResponse();
                mContactsResponse.parseJson(response);
                mContacts = mContactsResponse.getContactsInfoVOs();
                mListView.setAdapter(new MyAdapter());
            }

            @Override
            public void onFailure(Throwable error, String content) {
            }

            @Override
            public void onFinish() {

            }
        });
    }


    private final class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The field is read on every call, so the count follows whichever list mContacts
            // currently points to.
            return mContacts.size();
        }

        @Override
        public Object getItem(int i) {
            return mContacts.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the item id, since contacts carry no numeric key here.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder mViewHolder;
                // Recycled rows reuse the ViewHolder stored in the tag, which skips repeated
                // findViewById lookups. Every field is rewritten below, so stale values from a
                // previous row do not show.
                if (view == null) {
                    mViewHolder = new ViewHolder();
                    view = LayoutInflater.from(ContactsActivity.this)
                            .inflate(R.layout.con_activity_item, null);
                    mViewHolder.civ = (CircleImageView) view.findViewById(R.id.contact_icon);
                    mViewHolder.tvName = (TextView) view.findViewById(R.id.user_name);
                    mViewHolder.tvDept = (TextView) view.findViewById(R.id.user_dept);
                    mViewHolder.tvPos = (TextView) view.findViewById(R.id.user_pos);

                    view.setTag(mViewHolder);
                } else {
                    mViewHolder = (ViewHolder) view.getTag();
                }
            mViewHolder.tvName.setText(mContacts.get(i).getUserName());

            mViewHolder.tvDept.setText(mContacts.get(i).getDeptInfos());
                // The shared options show the default person icon when the avatar URL is empty or
                // the download fails.
                showImageByUrl(mContacts.get(i).getAvatarUrl(), mViewHolder.civ);
                // A user name equal to the literal text "null" blanks the position field. Any
                // other name shows the stored position.
                if ("null".equals(mContacts.get(i).getUserName())) {
                    mViewHolder.tvPos.setText("");
                } else {
                    mViewHolder.tvPos.setText(mContacts.get(i).getPos());
                }
            return view;
        }

        private class ViewHolder {
            CircleImageView civ;
            TextView tvName;
            TextView tvPos;
            TextView tvDept;
        }
    }


    private void showImageByUrl(String imageUrl, ImageView iv) {
        // Each listener override only calls the default implementation, so loading behaves as if
        // no listener were given.
        imageLoader.displayImage(imageUrl, iv, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                super.onLoadingStarted(imageUri, view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The back button and its surrounding layout both close the screen without setResult, so
        // the caller receives RESULT_CANCELED.
        int id = v.getId();
        if (id == R.id.back_btn) {
            finish();
        } else if (id == R.id.back_layout) {
            finish();
        }
    }
}

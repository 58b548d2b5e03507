/*
 * Shows one mail folder (inbox, sent, drafts or deleted) fetched over HTTP, with pull-to-refresh,
 * paging from a list footer, a star filter for the inbox and a popup for binding a mailbox.
 * onCreate builds the views through initView, which ends with firstLogin: a bound user gets the
 * unread count and a first page, either directly or after receMail; an unbound user gets the login
 * popup, and a successful login starts the same loading. Every fetch goes through requestData,
 * which writes into mailData, the list handed to MailAdapter, while Type picks the folder, its
 * request parameters and its URL. isLoadingData and the footer views keep page loads from
 * overlapping, and onActivityResult applies folder changes from MailMoreActivity and read marks
 * from MailDetailActivity.
 */
package com.neusoft.snap.pingan.mail.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapColorButton;
import com.neusoft.libuicustom.SnapSwitchButton;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.R;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.pingan.mail.adapter.MailAdapter;
import com.neusoft.snap.pingan.mail.utils.MailUtils;
import com.neusoft.snap.pingan.mail.views.CommonHead;
import com.neusoft.snap.pingan.mail.vo.ReceListVo;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.views.PullToRefreshListViewGai;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MailMainActivity extends NmafFragmentActivity{

    private CommonHead head;//头布局
    /**
     * Shown by firstLogin when the server reports no bound mailbox; its dismiss listener, set in
     * initPop, brings the window alpha back to 1.
     */
    private PopupWindow popLogin;//登录pop
    private View popView;
    /**
     * Disabled on each tap before validation; re-enabled on an empty field, a bad retcode, a JSON
     * error or a network failure, and left disabled after a successful login.
     */
    private SnapColorButton loginBtn;//登录后need禁用掉此按钮
    private View mView;//pop显示时的锚点视图
    /**
     * Acts only while Type is 1; its open state also stops paging and pull-to-refresh from
     * requesting data.
     */
    private SnapSwitchButton starSwitch;//星标开关
    private PullToRefreshListViewGai mailLv;//邮件listview
    private MailAdapter mailAdapter;//邮件适配器
    /**
     * While the star switch is open, mailData holds only the starred mails and mailStarData holds
     * the full list that was hidden; once it is closed, mailData holds the full list again and
     * mailStarData is empty.
     */
    private List<ReceListVo> mailData,mailStarData;//listview数据源
    /**
     * Chooses the request filters and URL in requestData, which JSON time field is read, the
     * delete endpoint in deleteMail and the header title in initHead.
     */
    private int Type = 1;//1收件箱, 2 已发送, 3 草稿箱, 4已删除
    private LinearLayout showStar;//显示星标布局
    private View lvFavorite_footer;
    private ProgressBar lvFavorite_foot_progress;
    private TextView lvFavorite_foot_more;
    /**
     * Set when requestData starts and cleared on every response path, so reaching the footer while
     * a page is still loading sends no second request.
     */
    private boolean isLoadingData = false;
    private boolean ableToPull = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail_main);
        // The window's decor view is used as the anchor for the login popup.
        mView = getWindow().getDecorView();
        mailData = new ArrayList<>();
        mailStarData = new ArrayList<>();
        initView();
    }

    /**
     * 初始化布局
     */
    private void initView(){
        head = (CommonHead)findViewById(R.id.activity_mail_main_head);
        // Type is still 1 here, so the header reads 收件箱 with an empty count until getMailNum fills
        // it in.
        initHead("");
        head.setLeftClick(new CommonHead.CommonHeadLeftClick() {
            @Override
            public void LeftClick() {
                onBackPressed();
            }
        });
        head.setRightClick(new CommonHead.CommonHeadRightClick() {
            @Override
            public void RightClick() {
                // Request code 1; onActivityResult reads a folder type and an unread count from
                // the result to switch folders.
                Intent intent = new Intent();
                intent.setClass(MailMainActivity.this, MailMoreActivity.class);
                startActivityForResult(intent, 1);
            }
        });
        findViewById(R.id.activity_mail_main_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MailMainActivity.this, MailSearchActivity.class));
            }
        });
        // Must run before the adapter is set below, because it is what assigns mailLv.
        initListView();
        showStar = (LinearLayout)findViewById(R.id.activity_mail_main_show_star);
        starSwitch = (SnapSwitchButton)findViewById(R.id.activity_mail_main_star);
        // The switch starts closed, so the list first shows the whole folder.
        starSwitch.closeSwitch();
        starSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Type == 1) {
                    if (starSwitch.isSwitchOpen()) {
                        //关闭星标开关
                        starSwitch.setSwitchOpen(false);
                        // mailStarData holds the full list while the switch is open, so it is
                        // copied back into mailData and then emptied.
                        clearListData();
                        //将星标数据给list
                        mailData.addAll(mailStarData);
                        clearStarData();
                        mailAdapter.notifyDataSetChanged();
                        setEmptyView(1);
                    } else {
                        //打开星标开关
                        starSwitch.setSwitchOpen(true);
                        // Example: with mailData [A*, B, C*], setStarData makes mailStarData [A,
                        // C]; after the swap below, mailData is [A, C] and mailStarData is [A, B,
                        // C].
                        setStarData();

                        // mailData is cleared before it is refilled, so its full contents are
                        // copied to a temporary list first and become mailStarData afterwards.
                        List<ReceListVo> list = new ArrayList<>();
                        list.addAll(mailData);
                        clearListData();
                        mailData.addAll(mailStarData);
                        clearStarData();
                        mailStarData.addAll(list);
                        mailAdapter.notifyDataSetChanged();
                        setEmptyView(1);
                    }
                }
            }
        });
        // Built before firstLogin runs, because firstLogin may show popLogin.
        initPop();
        mailAdapter = new MailAdapter(this,mailData,Type);
        mailLv.setAdapter(mailAdapter);
        mailAdapter.setBack(new MailAdapter.MailClickBack() {
            @Override
            public void delete(int position) {
                //删除邮件操作
                Log.e("点击删除邮件", "返回的位置:" + position);
                //执行删除邮件操作
                deleteMail(position);
            }

            @Override
            public void star(int position) {
                //标星操作
                Log.e("点击标星邮件", "返回的位置:" + position);
                //执行标星操作
                starMail(position);
            }
            @Override
            public void clickItem(int position) {
                // Sends the mail, the folder type and the row position; the result under request
                // code 2 is handled in onActivityResult only for the inbox.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("vo",(Serializable) mailData.get(position));
                bundle.putInt("type",Type);
                bundle.putInt("position",position);
                intent.putExtras(bundle);
                intent.setClass(MailMainActivity.this,MailDetailActivity.class);
                startActivityForResult(intent, 2);
            }
        });
        findViewById(R.id.activity_mail_main_write_mail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // mailType 0 is the value sent when composing from this screen.
                bundle.putInt("mailType", 0);
                intent.putExtras(bundle);
                intent.setClass(MailMainActivity.this, MailWriteActivity.class);
                startActivity(intent);
            }
        });//写邮件点击事件
        // Runs last so that the popup, the list and the adapter all exist before its response
        // handler uses them.
        firstLogin();//检测第一次登入
    }

    private void initListView(){
        mailLv = (PullToRefreshListViewGai)findViewById(R.id.activity_mail_mian_list);
        // The footer is inflated without a parent and hidden; it appears only while an older page
        // loads or after the server returns no more mails.
        lvFavorite_footer = getLayoutInflater().inflate(
                R.layout.listview_footer2, null);
        lvFavorite_foot_progress = (ProgressBar) lvFavorite_footer
                .findViewById(R.id.listview_foot_progress);
        lvFavorite_foot_more = (TextView) lvFavorite_footer
                .findViewById(R.id.listview_foot_more);
        lvFavorite_footer.setVisibility(View.GONE);
        mailLv.addFooterView(lvFavorite_footer);
        mailLv.setOverScrollMode( View.OVER_SCROLL_NEVER);
        mailLv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Forwards the event so the pull-to-refresh list can keep its own header state.
                mailLv.onScrollStateChanged(absListView, scrollState);
                // Paging reads the last item's sendTime in requestData(2), which would fail on an
                // empty list, so it stops here.
                if(mailData.size() == 0) return;
                // Star mode shows a filtered copy held locally, so there is nothing to page from
                // the server.
                if(starSwitch.isSwitchOpen()) return;
                boolean scrollEnd = false;
                try {
                    // The footer is the last row, so its position matching the last visible
                    // position means the user has scrolled to the bottom; any exception from the
                    // lookup counts as not at the bottom.
                    if (absListView.getPositionForView(lvFavorite_footer) == absListView
                            .getLastVisiblePosition())
                        scrollEnd = true;
                } catch (Exception e) {
                    scrollEnd = false;
                }
                if (scrollEnd && ableToPull) {
                    // Footer text and progress are updated even when a load is already running;
                    // only the request itself is held back by isLoadingData.
                    lvFavorite_foot_more.setText(R.string.load_ing);
                    lvFavorite_foot_progress.setVisibility(View.VISIBLE);
                    if(!isLoadingData){
                        requestData(2);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mailLv.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
        mailLv.setOnRefreshListener(new PullToRefreshListViewGai.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.e("下拉刷新",starSwitch.isSwitchOpen() + "");
                // In star mode the refresh header is closed at once without a request.
                if(starSwitch.isSwitchOpen()){
                    mailLv.onRefreshComplete();
                }else{
                    // receMail(1) ends in requestData(1), which asks for mail newer than the first
                    // row and adds it to the top.
                    receMail(1);
                }
            }
        });
    }

    /**
     * 设置listview为空时显示的界面
     * @param type 0：正在加载数据  1:无数据
     */
    private void setEmptyView(int type){
        // The same empty-state view is bound again on each call; only its text changes between
        // loading (0) and no data (1).
        View emptyView = findViewById(R.id.activity_mail_main_empty_lin);
        TextView emptyTxt = (TextView) findViewById(R.id.activity_mail_main_empty_txt);
        if(type == 0){
            emptyTxt.setText("正在获取相关邮箱数据");
        }else if(type == 1){
            emptyTxt.setText("没有查询到相关邮箱数据");
        }
        mailLv.setEmptyView(emptyView);
    }

    /**
     * 初始化头布局
     */
    private void initHead(String num){
        // For the deleted folder (4) only the title changes; the count view keeps whatever
        // visibility and text it had before.
        switch (Type){
            case 1:
                head.setMidTxt("收件箱");
                head.showMidNum(true);
                head.setMidNum(num);
                break;
            case 2:
                head.setMidTxt("已发送");
                head.showMidNum(true);
                head.setMidNum(num);
                break;
            case 3:
                head.setMidTxt("草稿箱");
                head.showMidNum(true);
                head.setMidNum(num);
                break;
            case 4:
                head.setMidTxt("已删除");
                break;
        }
    }

    private void initPop(){
        popView = getLayoutInflater().inflate(R.layout.mail_login_popwindow,null);
        // The last argument makes the window focusable so the EditTexts can take keyboard input.
        popLogin = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
        setPopWindowDismiss(popLogin);
        popLogin.setFocusable(true);
        // A touch on the popup's root view, outside the inner panel, closes the popup.
        popView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                popLogin.dismiss();
                return true;
            }
        });
        final EditText name = (EditText)popView.findViewById(R.id.mail_popwindow_name);
        final EditText psd = (EditText)popView.findViewById(R.id.mail_popwindow_psd);
        ImageView nameDelete = (ImageView)popView.findViewById(R.id.mail_popwindow_name_delete);
        ImageView psdDelete = (ImageView)popView.findViewById(R.id.mail_popwindow_psd_delete);
        loginBtn = (SnapColorButton)popView.findViewById(R.id.mail_popwindow_login);
        // The inner panel consumes its own touches, so taps inside it never reach the root
        // listener that dismisses.
        popView.findViewById(R.id.mail_popwindow_view).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        nameDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                name.setText("");
            }
        });
        psdDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                psd.setText("");
            }
        });
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled first so that repeated taps cannot send several login requests at once.
                loginBtn.setEnabled(false);
                if(name.getText().toString().trim().equals("")){
                    SnapToast.showToast(MailMainActivity.this,"请输入邮箱名");
                    loginBtn.setEnabled(true);
                }else if(psd.getText().toString().trim().equals("")){
                    SnapToast.showToast(MailMainActivity.this,"请输入邮箱密码");
                    loginBtn.setEnabled(true);
                }else{
                    // The trimmed account and password are what the server receives.
                    login(name.getText().toString().trim(),psd.getText().toString().trim());
                }
            }
        });
    }

    private void setPopWindowDismiss(PopupWindow pop){
        // Every way of closing the popup, whether a touch outside or a successful login, ends up
        // here and removes the dimming.
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                changeBgColor(false);
            }
        });
    }

    private void changeBgColor(boolean pop){
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if(pop){
            // An alpha of 0.4 dims the whole activity window behind the popup; 1 restores it.
            lp.alpha = 0.4f;
            getWindow().setAttributes(lp);
        }else{
            lp.alpha =1f;
            getWindow().setAttributes(lp);
        }
    }

    private void firstLogin(){
        String url = MailUtils.MailFirstLogin ;
        RequestParams p = new RequestParams();
        p.put("userId", UserProfileManager.getInstance().getCurrentUserId());
        SnapHttpClient.postDirect(url,p, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                try {
                    if(MailUtils.judgeMailNetBack(response.getString("retcode"))){
                        // isFirst "0" means a mailbox is already bound, so loading starts; any
                        // other value shows the login popup.
                        if(response.getString("isFirst").equals("0")){
                            getMailNum();
                            Log.e("获取的状态码", "" + SnapApplication.getApplication().getMailStatus());
                            // The application-wide mail status is 0 until receMail has been
                            // started once; it is then set to 1, so later visits load directly
                            // with requestData(0).
                            if(SnapApplication.getApplication().getMailStatus() == 0) {
                                SnapApplication.getApplication().setMailStatus(1);
                                receMail(0);
                            }else{
                                requestData(0);
                            }
                        }else{
                            // Anchored on the decor view so the popup sits centered over the whole
                            // window.
                            popLogin.showAtLocation(mView, Gravity.CENTER, 0, 0);
                            changeBgColor(true);
                        }
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                SnapToast.showToast(MailMainActivity.this,"初始化数据失败");
            }
        });
    }

    private void login(String user,String psd){
        // Binds the mailbox to the current user by sending userId, account and password.
        RequestParams params = new RequestParams();
        params.put("userId", UserProfileManager.getInstance().getCurrentUserId());
        params.put("account",user);
        params.put("pwd",psd);
        Log.e("登录邮箱" ,MailUtils.MailLogin);
        SnapHttpClient.postDirect(MailUtils.MailLogin, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                Log.e("登录邮箱返回的数据:", response.toString());
                try {
                    if (MailUtils.judgeMailNetBack(response.getString("retcode"))) {
                        // Dismissing also restores the window alpha through the dismiss listener.
                        popLogin.dismiss();
                        SnapToast.showToast(MailMainActivity.this, "绑定邮箱成功");
                        getMailNum();
                        // The same start as a bound user: unread count, then receMail(0) followed
                        // by the first page.
                        receMail(0);//接受邮件
                    } else {
                        loginBtn.setEnabled(true);
                        SnapToast.showToast(MailMainActivity.this, response.getString("retmsg"));
                    }
                } catch (JSONException e) {
                    SnapToast.showToast(MailMainActivity.this, "后台异常");
                    loginBtn.setEnabled(true);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                loginBtn.setEnabled(true);
                Log.e("登录邮箱失败:", String.valueOf(error.getMessage()));
            }
        });
    }

    /**
     * 接受邮件
     */
    private void receMail(final int type){
        // type is handed on unchanged as requestData's pull mode: 0 for the first load, 1 for
        // pull-to-refresh.
        showLoadingCanNotCelable();
        RequestParams params = new RequestParams();
        params.put("userId", UserProfileManager.getInstance().getCurrentUserId());
        Log.e("邮件推送", MailUtils.MailRece + "   " + params.toString());
        SnapHttpClient.postDirect(MailUtils.MailRece, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                Log.e("是否推送邮件:", response.toString());
                // The blocking loading view is hidden whether or not the retcode is good.
                hideLoading();
                try {
                    if (MailUtils.judgeMailNetBack(response.getString("retcode"))) {
                        requestData(type);
                    } else {
                        setEmptyView(1);
                        SnapToast.showToast(MailMainActivity.this, "获取邮件异常,无法接收邮件");
                        // Only a refresh (type 1) has an open pull header that needs closing.
                        if(type == 1) mailLv.onRefreshComplete();
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                hideLoading();
                setEmptyView(1);
                SnapToast.showToast(MailMainActivity.this, "获取邮件失败,无法接收邮件");
                if(type == 1) mailLv.onRefreshComplete();
            }
        });
    }

    /**
     * 获取未读邮件个数
     */
    private void getMailNum(){
        RequestParams params = new RequestParams();
        params.put("userId", UserProfileManager.getInstance().getCurrentUserId());
        SnapHttpClient.postDirect(MailUtils.MailPoint, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                Log.e("获取邮箱个数返回的数据:", response.toString());
                try {
                    if (MailUtils.judgeMailNetBack(response.getString("retcode"))) {
                        head.showMidNum(true);
                        // The unread count from noReadNum replaces whatever count the header
                        // showed before.
                        head.setMidNum(String.valueOf(response.getInt("noReadNum")));
                        boolean isRemindFlag = response.getBoolean("isRemindFlag");
                    }
                } catch (JSONException e) {
                }
            }
        });
    }

    private void requestData(final int pull){
        isLoadingData = true;
        RequestParams params = new RequestParams();
        params.put("userId", UserProfileManager.getInstance().getCurrentUserId());
        // pull 0 is a first load with empty lastTime and pullType; pull 1 sends the first row's
        // time to get newer mail; pull 2 sends the last row's time to get older mail and needs a
        // non-empty list.
        if(pull == 0){
            params.put("lastTime", "");
        }else if(pull == 1){
            params.put("lastTime", mailData.isEmpty() ? "" : mailData.get(0).getSendTime());
        }else if(pull == 2){
            params.put("lastTime", mailData.get(mailData.size() - 1).getSendTime());
        }
        // Example: Type 3 with pull 2 sends the last row's time as lastTime, sendState "draft" and
        // pullType "2" to MailGetSendList.
        if(Type == 1) {
            params.put("isDelete","0");
            params.put("isStar","0");
        }else if(Type == 4) {
            params.put("isDelete","1");
        }else if(Type == 2) {
            params.put("sendState","send");
        }else if(Type == 3){
            params.put("sendState","draft");
        }
        if (pull == 0) {
            params.put("pullType","");
        }else{
            params.put("pullType",String.valueOf(pull));
        }
        String url = MailUtils.MailGetReceList;
        if(Type == 2 || Type == 3){
            url = MailUtils.MailGetSendList;
        }
        Log.e("请求邮箱数据",url + "   " + params.toString());
        SnapHttpClient.postDirect(url,params, new JsonHttpResponseHandler(){
            @Override
            public void onStart() {
                super.onStart();
                // The empty view shows the loading text while the request is in flight.
                setEmptyView(0);
            }
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                Log.e("邮件主页返回的数据:" + Type, response.toString());
                try {
                    String code = response.getString("retcode");
                    if(MailUtils.judgeMailNetBack(code)) {
                        JSONArray arr = response.getJSONArray("data");
                        Log.e("获取的json数组",arr.length() + "");
                        // With totalNum 0 nothing is parsed, even if the data array has entries.
                        if(response.getInt("totalNum") > 0) {
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject json = arr.getJSONObject(i);
                                ReceListVo vo = new ReceListVo();
                                vo.setMailId(json.getString("mailId"));
                                vo.setTitle(json.getString("title"));
                                vo.setUserId(json.getString("userId"));
                                vo.setFromName(json.getString("fromName"));
                                // Sent and draft entries carry no sender, read or star data, so
                                // they are shown as read and unstarred, and updateTime is stored
                                // as sendTime, which is what the next lastTime sent for paging is
                                // taken from.
                                if(Type == 1 || Type == 4){
                                    vo.setFromMail(json.getString("fromMail"));
                                    vo.setIsRead(json.getBoolean("isRead"));
                                    vo.setIsStar(json.getBoolean("isStar"));
                                    vo.setSendTime(json.getString("sendTime"));
                                }else{
                                    vo.setFromMail("");
                                    vo.setIsRead(true);
                                    vo.setIsStar(false);
                                    vo.setSendTime(json.getString("updateTime"));
                                }
                                // Any missing field throws JSONException and leaves the loop;
                                // entries added before it stay in mailData.
                                vo.setToName(json.getString("toName"));
                                vo.setToMail(json.getString("toMail"));
                                vo.setCcName(json.getString("ccName"));
                                vo.setCcMail(json.getString("ccMail"));
                                vo.setHasAttachment(json.getBoolean("hasAttachment"));
                                vo.setContent(json.getString("content"));
                                vo.setAttachmentNum(json.getInt("attachmentNum"));
                                vo.setHeaderHtml(json.getString("headerHtml"));
                                vo.setFromUserId(json.getString("fromUserId"));
                                vo.setToUserId(json.getString("toUserId"));
                                vo.setCcUserId(json.getString("ccUserId"));
                                // Each new entry goes to index 0, so the batch ends up reversed at
                                // the top: array [X, Y] on list [A] gives [Y, X, A].
                                if(pull == 1) {
                                    mailData.add(0, vo);
                                }else{
                                    mailData.add(vo);
                                }
                            }
                            Log.e("加载数据", mailData.size() + " ");
                            mailAdapter.notifyDataSetChanged();
                            Log.e("加载数据完成", mailData.size() + " ");
                            ableToPull = true;
                            mailLv.onRefreshComplete();
                            isLoadingData = false;
                            // A page with data hides the footer again.
                            lvFavorite_footer.setVisibility(View.GONE);
                        }else{
                            setEmptyView(1);
                            // On a page request with no results the footer stays visible, with its
                            // spinner hidden and the all-loaded text.
                            if(pull == 2){
                                lvFavorite_footer.setVisibility(View.VISIBLE);
                                lvFavorite_foot_progress.setVisibility(View.GONE);
                                lvFavorite_foot_more
                                        .setText(getResources().getString(
                                                R.string.already_load_data));
                                ableToPull = true;
                            }
                            mailLv.onRefreshComplete();
                            isLoadingData = false;
                        }
                    }else{
                        isLoadingData = false;
                        mailLv.onRefreshComplete();
                        SnapToast.showToast(MailMainActivity.this,response.getString("retmsg"));
                        setEmptyView(1);
                    }
                } catch (JSONException e) {
                    setEmptyView(1);
                    mailLv.onRefreshComplete();
                    isLoadingData = false;
                }
            }
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                Log.e("请求邮件主页数据失败:" + Type, String.valueOf(error.getMessage()));
                // A network failure closes the refresh header, hides the footer and frees
                // isLoadingData so the next request can start.
                setEmptyView(1);
                mailLv.onRefreshComplete();
                ableToPull = true;
                lvFavorite_footer.setVisibility(View.GONE);
                isLoadingData = false;
            }
        });
    }

    /**
     删除邮件
     */
    private void deleteMail(final int position){
        RequestParams params = new RequestParams();
        // The endpoint depends on the folder: sent and drafts use MailDeleteSend, deleted uses
        // MailDeleteDelete with the userId added, and the other folders use MailDelete.
        params.put("mailIds",mailData.get(position).getMailId());
        String url = MailUtils.MailDelete;
        if(Type == 2 || Type == 3){
            url = MailUtils.MailDeleteSend;
        }else if(Type == 4){
            url = MailUtils.MailDeleteDelete;
            params.put("userId", UserProfileManager.getInstance().getCurrentUserId());
        }
        SnapHttpClient.postDirect(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                Log.e("删除邮件返回的数据",response.toString());
                try {
                    String code = response.getString("retcode");
                    if (MailUtils.judgeMailNetBack(code)) {
                        // In star mode the mail is also removed from mailStarData, the hidden full
                        // list, so closing the switch does not bring it back; this must happen
                        // before the removal below, since it reads the mail at the same position.
                        if (starSwitch.isSwitchOpen()) {
                            changeStarData(2, mailData.get(position));
                        }
                        mailData.remove(position);
                        mailAdapter.notifyDataSetChanged();
                    } else {
                        SnapToast.showToast(MailMainActivity.this, response.getString("retmsg"));
                    }
                }catch (JSONException e){
                }
            }
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                SnapToast.showToast(MailMainActivity.this,"删除邮件出错");
            }
        });
    }

    /**
     * 标星邮件
     * @param position
     */
    private void starMail(final int position){
        RequestParams params = new RequestParams();
        // The requested state is the opposite of the row's current flag: a starred mail sends
        // isStar "0" and an unstarred one sends "1".
        params.put("mailIds",mailData.get(position).getMailId());
        if(mailData.get(position).getIsStar()){
            params.put("isStar","0");
        }else{
            params.put("isStar","1");
        }
        SnapHttpClient.postDirect(MailUtils.MailStar,params,new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                Log.e("标星邮件返回的数据",response.toString());
                try {
                    String code = response.getString("retcode");
                    if (MailUtils.judgeMailNetBack(code)) {
                        // The local flag is flipped only after the server accepts the change.
                        if (mailData.get(position).getIsStar()) {
                            mailData.get(position).setIsStar(false);
                            if (starSwitch.isSwitchOpen()) {
                                // In star mode an unstarred mail no longer fits the filter, so its
                                // entry in the full list is marked unstarred and its row is
                                // removed from the visible list.
                                changeStarData(1,mailData.get(position));
                                mailData.remove(position);//取消标星后从收藏列表移除
                            }
                        } else {
                            mailData.get(position).setIsStar(true);
                        }
                        mailAdapter.notifyDataSetChanged();
                    } else {
                        SnapToast.showToast(MailMainActivity.this, response.getString("retmsg"));
                    }
                }catch (JSONException e){

                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // The flag is unchanged on failure, so an unstarred mail means the star request
                // failed, and a starred one means the unstar request failed.
                if (!mailData.get(position).getIsStar()) {
                    SnapToast.showToast(MailMainActivity.this, "邮件标星出错");
                } else {
                    SnapToast.showToast(MailMainActivity.this, "邮件取消标星出错");
                }
            }
        });
    }

    /**
     * 设置星标后,仅在星标开关打开的时候有操作
     * @param type 1, mailstarList内的取消， 2，移除
     * @param vo
     */
    private void changeStarData(int type,ReceListVo vo){
        // Does nothing while the switch is closed, because mailStarData is then empty; only the
        // first entry with a matching mailId is changed, then the method returns.
        if (starSwitch.isSwitchOpen()) {
            for (int i = 0; i < mailStarData.size(); i++) {
                if (mailStarData.get(i).getMailId().equals(vo.getMailId())) {
                    // type 1 clears that entry's star flag; any other type removes the entry.
                    if(type == 1) {
                        mailStarData.get(i).setIsStar(false);
                    }else{
                        mailStarData.remove(i);
                    }
                    return;
                }
            }
        }
    }

    /**
     * 设置星标邮件数组
     */
    private void setStarData(){
        // Rebuilt from the current mailData each time, so it reflects stars set since the last
        // time the switch was used.
        clearStarData();
        for(int i = 0;i < mailData.size();i++){
            if(mailData.get(i).getIsStar()){
                mailStarData.add(mailData.get(i));
            }
        }
    }

    private void clearListData(){
        // Both lists are created in onCreate, so these clear calls run after that point.
        if(mailData != null) mailData.clear();
    }

    private void clearStarData(){
        if(mailStarData != null) mailStarData.clear();
    }

    /**
     * 显示带星标的布局
     */
    private void showStarLin(boolean show){
        if(show){
            showStar.setVisibility(View.VISIBLE);
        }else{
            showStar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not RESULT_OK are ignored, so cancelling MailMoreActivity or
        // MailDetailActivity changes nothing.
        if(resultCode == RESULT_OK){
            if(requestCode == 1){
                // Defaults to the current Type, which leaves the list as it is.
                int type = data.getIntExtra("type", Type);
                Log.e("更多页面返回的数据", "" + type);
                showStarLin(false);
                String num = "";
                // Only folders 1 to 3 return an unread count, and only the inbox shows the star
                // row.
                if(type <4) {
                    num = data.getStringExtra("num");
                    if(type == 1) showStarLin(true);
                }
                // Example: from inbox to sent (2): the list is cleared, the star switch is closed,
                // Type becomes 2 and a first page is requested from MailGetSendList.
                if(type != Type) {
                    Log.e("清空界面邮件列表数据", "" + mailData.size());
                    clearListData();
                    mailAdapter.notifyDataSetChanged();
                    // The switch is closed whenever the inbox is entered or left, because star
                    // filtering applies to the inbox only.
                    if(type == 1 || Type == 1) {
                        starSwitch.closeSwitch();
                    }
                    Type = type;
                    requestData(0);
                }
                // Runs even when the folder is unchanged, so the header count still updates.
                initHead(num);
            }else if(requestCode == 2 && Type == 1){
                // pos defaults to 0 and isOk defaults to true when the detail page leaves them
                // out.
                int pos = data.getIntExtra("pos",0);
                boolean isOK = data.getBooleanExtra("isOk",true);
                if(isOK){
                    if(!mailData.get(pos).getIsRead()){
                        mailData.get(pos).setIsRead(isOK);
                        mailAdapter.notifyDataSetChanged();
                    }
                    // The header count is lowered by one whenever isOk is true and the count is
                    // above zero, even if the row was already read.
                    if(head.getMidNum() > 0) {
                        int num = head.getMidNum() - 1;
                        head.setMidNum(String.valueOf(num));
                    }
                }
            }
        }
    }
}

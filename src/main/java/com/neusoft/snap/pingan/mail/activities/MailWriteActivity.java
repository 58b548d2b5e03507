/*
 * Runs the compose screen for a new mail, or for a reply or forward of the mail passed in as vo.
 * Recipients and copy recipients come from the member picker, or from the server for a reply.
 * Attachments come from the camera, the gallery or the online disk and go into fileData. The
 * handler queue uploads them one at a time and gets back a server mailId. The cancel popup, or the
 * send button once no upload is pending, posts the mail to the send or save URL. The counters
 * photoNum and photoUploadNum, the isLoadingData flag and mailId are shared by every callback on
 * the main thread, so one network request from this screen runs at a time.
 */
package com.neusoft.snap.pingan.mail.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.utils.PanUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.activities.im.SelectMembersActivity;
import com.neusoft.snap.activities.im.SelectMembersListener;
import com.neusoft.snap.activities.im.SelectMembersUtils;
import com.neusoft.snap.activities.onlinedisk.OnlineDiskActivity;
import com.neusoft.snap.activities.onlinedisk.PanSelectFilesListener;
import com.neusoft.snap.constant.FilePathConstant;
import com.neusoft.snap.pingan.mail.adapter.MailFileAdapter;
import com.neusoft.snap.pingan.mail.utils.MailUtils;
import com.neusoft.snap.pingan.mail.vo.MailFileVo;
import com.neusoft.snap.pingan.mail.vo.ReceListVo;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.views.HorizontalListView;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.FileVO;
import com.neusoft.snap.vo.SelectBaseVO;
import com.yongchun.library.view.ImageSelectorActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MailWriteActivity extends NmafFragmentActivity implements View.OnClickListener {
    private static final int PHOTOCODE = 4;
    /**
     * Request code for the camera intent. onActivityResult matches it both on success, to queue
     * the photo, and on any other result, to drop the entry that openCamera appended.
     */
    private static final int CAMERACODE = 3;

    //请求收件人数据
    private static int RECECODE = 1;
    /**
     * RECECODE and COPYCODE choose which list, name buffer and text field selectPerson and
     * clearReceOrCopyData work on.
     */
    private static int COPYCODE = 2;

    private EditText copyTxt;
    private EditText receTxt;
    private EditText themeTxt;
    private EditText contentTxt;
    /**
     * Both web views stay hidden for a new mail. For a reply or forward, headWebview shows the
     * quoted header html from vo and mainWebview shows the body html from the intent.
     */
    private WebView headWebview;
    private WebView mainWebview;
    private TextView sender;

    private MailFileAdapter fileAdapter;
    /**
     * This is the same list instance handed to MailFileAdapter, so each change here needs
     * notifyDataSetChanged. Upload callbacks hold an index into it rather than a reference, so its
     * order matters while a request is running.
     */
    private ArrayList<MailFileVo> fileData;
    private HorizontalListView fileLv;
    private LinearLayout showFile;

    private PopupWindow popSave;
    private View popView;
    private View mView;

    /**
     * 0 means a new mail, with no vo. Any positive value reads vo and sends its mail id. The value
     * 1 also loads the recipients of the original mail from the server.
     */
    private int mailType = 0;
    /**
     * photoNum counts attachments queued for the server, and photoUploadNum counts the ones the
     * server accepted. For example, three gallery picks with one finished give 3 and 1, so the
     * handler keeps starting uploads until both read 3.
     */
    private int photoNum = 0;
    private int photoUploadNum = 0;
    private boolean isUploadPhoto = false;
    /**
     * Empty for a new mail until the first attachment upload answers. From then on it holds the
     * server's mail id, which later uploads and the send or save request reuse, so all of them
     * land on the same mail.
     */
    private String mailId = "";
    /**
     * The mail being replied to or forwarded. It is read only when mailType is positive, and its
     * mail id, header html, attachment flag and user id lists feed the requests.
     */
    private ReceListVo vo = null;

    //收件人相关
    private List<ContactsInfoVO> receList = new ArrayList<>();
    /**
     * receName and receId hold comma-terminated lists, such as "Ann,Bob,", that are rebuilt
     * whenever the recipient selection changes. receName is what receTxt shows.
     */
    private StringBuffer receName = new StringBuffer();
    private StringBuffer receId = new StringBuffer();

    //抄送人相关
    private List<ContactsInfoVO> copyList = new ArrayList<>();
    private StringBuffer copyName = new StringBuffer();
    private StringBuffer copyId = new StringBuffer();

    /**
     * Set true before a request from this screen starts and cleared in each of its callbacks.
     * While true, the handler starts no upload and the send button does nothing, which keeps the
     * server calls in order.
     */
    private boolean isLoadingData = false;

    private static final int LOADINGSUC = 0;
    private static final int MSG_UPLOAD_PENDING = 1;

    /**
     * This handler drives the attachment upload queue. Every upload callback posts MSG_UPLOAD_PENDING
     * again, so attachments go up one at a time. No new upload starts while isLoadingData is true.
     * isUploadPhoto stays true until photoUploadNum catches up with photoNum, and while it is
     * true, sending and deleting files are refused.
     */
    private Handler mailWriteHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_UPLOAD_PENDING://检查并上传尚未上传的附件
                    // With photoNum at 0 nothing was queued, so the pass does nothing and
                    // isUploadPhoto keeps its value.
                    if (photoNum > 0) {
                        if (photoNum == photoUploadNum) {
                            isUploadPhoto = false;
                        } else {
                            // Each pass scans the whole list. Once sendFile or sendPanFile posts a
                            // request, isLoadingData is already true, so the remaining pending
                            // entries in the same pass are only marked as busy and wait for the
                            // message that the callback posts.
                            for (int i = 0; i < fileData.size(); i++) {
                                MailFileVo fileVo = fileData.get(i);
                                if (fileVo.getType() == MailFileAdapter.PHOTOVIEW) {//本地文件
                                    // Loading 1 marks a local file that is not on the server yet.
                                    // sendFile sets it to 0 only on success and drops a rejected
                                    // entry, so a failed upload is picked up again on the next pass.
                                    if (fileVo.getLoading() == 1) {
                                        isUploadPhoto = true;
                                        if (!isLoadingData) {
                                            sendFile(fileVo.getUrl(), i);
                                        }
                                    }
                                } else if (fileVo.getLoading() == 1) {//网盘文件
                                    isUploadPhoto = true;
                                    if (!isLoadingData) {
                                        sendPanFile(i, fileVo);
                                    }
                                }


                            }
                        }
                    }
                    break;
            }

        }
    };

    /**
     * This always posts MSG_UPLOAD_PENDING, the only code the handler acts on. The check then runs on a
     * later turn of the main thread, after the current callback has returned.
     */
    private void sendMessageToHandler() {
        // obtainMessage takes a pooled Message that is already bound to this handler.
        Message msg = mailWriteHandler.obtainMessage();
        msg.what = MSG_UPLOAD_PENDING;
        mailWriteHandler.sendMessage(msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail_write);

        // mView is the window's decor view. It is only used as the anchor passed to showAtLocation.
        mView = getWindow().getDecorView();

        // initView must come first because the later steps use its views. initFile must come
        // before getIntentData because a reply or forward appends its original attachments to
        // fileData.
        initView();
        initFile();
        getIntentData();
        initPop();


    }

    private void initView() {
        receTxt = (EditText) findViewById(R.id.activity_mail_write_rece);

        copyTxt = (EditText) findViewById(R.id.activity_mail_write_copy);
        themeTxt = (EditText) findViewById(R.id.activity_mail_write_theme);
        contentTxt = (EditText) findViewById(R.id.activity_mail_write_content);
        sender = (TextView) findViewById(R.id.activity_mail_write_sender);
        headWebview = (WebView) findViewById(R.id.activity_mail_write_head_webview);
        mainWebview = (WebView) findViewById(R.id.activity_mail_write_main_webview);
        fileLv = (HorizontalListView) findViewById(R.id.activity_mail_write_file_lv);
        showFile = (LinearLayout) findViewById(R.id.activity_mail_write_show_file);

        // The recipient and copy fields cannot be typed into. They change only through the member
        // picker or the server lookup in getMailUserInfo.
        receTxt.setEnabled(false);//不可编辑
        copyTxt.setEnabled(false);//不可编辑

        // The sender line shows the user name of the current profile.
        sender.setText(UserProfileManager.getInstance().getCurrentUserInfo().getUserName());

        findViewById(R.id.activity_mail_write_cancel).setOnClickListener(this);
        findViewById(R.id.activity_mail_write_send).setOnClickListener(this);
        findViewById(R.id.activity_mail_write_rece_add).setOnClickListener(this);
        findViewById(R.id.activity_mail_write_copy_add).setOnClickListener(this);

        findViewById(R.id.activity_mail_write_camera).setOnClickListener(this);
        findViewById(R.id.activity_mail_write_photo).setOnClickListener(this);
        findViewById(R.id.activity_mail_write_pan).setOnClickListener(this);
        findViewById(R.id.activity_mail_write_camera).setOnClickListener(this);


    }

    private void initFile() {
        fileData = new ArrayList<>();
        // The adapter's delete button calls back into the MailFileDelete set below with the row
        // position.
        fileAdapter = new MailFileAdapter(this, fileData, 0);
        fileLv.setAdapter(fileAdapter);

        fileAdapter.setFileDelete(new MailFileAdapter.MailFileDelete() {
            @Override
            public void delete(int position) {
                Log.e("点击删除文件的回调", "" + position);
                // PHOTOVIEW entries are local files that go to the server, so removing one needs a
                // server call. Other entries are only taken off the list, and photoNum is left
                // unchanged. Both are refused while uploads are pending.
                if (fileData.get(position).getType() == MailFileAdapter.PHOTOVIEW) {
                    if (!isUploadPhoto) {
                        deleteFile(position);
                    } else {
                        SnapToast.showToast(MailWriteActivity.this, "服务器忙,请稍后");
                    }
                } else if (!isUploadPhoto) {
                    fileData.remove(position);
                    fileAdapter.notifyDataSetChanged();//页面上减去图片显示
                } else {
                    SnapToast.showToast(MailWriteActivity.this, "服务器忙,请稍后");
                }

            }
        });
    }

    private void getIntentData() {
        // The extras must be present. getInt returns 0 when "mailType" is missing, which treats
        // the screen as a new mail.
        Bundle bundle = getIntent().getExtras();
        mailType = bundle.getInt("mailType");
        String html = bundle.getString("html");
        if (mailType > 0) {
            vo = (ReceListVo) bundle.getSerializable("vo");
            headWebview.setVisibility(View.VISIBLE);
            mainWebview.setVisibility(View.VISIBLE);

            // Both web views are configured before loadDataWithBaseURL is called, so the settings
            // and clients apply to the first load.
            initWebView(headWebview);
            initWebView(mainWebview);

            // Only type 1 loads the recipient and copy lists from the server. Other positive types
            // leave both fields empty for the user to fill.
            if (mailType == 1) {
                getMailUserInfo();//获取邮件收件人抄送人邮箱
            }
            // Subject and text field are prefilled from vo, and the user can edit both before
            // sending.
            themeTxt.setText(vo.getTitle());
            contentTxt.setText(vo.getContent());
            // A null base URL loads the html as data, without fetching a page. The header html
            // comes from vo and the body html from the "html" extra.
            headWebview.loadDataWithBaseURL(null, vo.getHeaderHtml(), "text/html", "UTF-8", null);
            mainWebview.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);

            // The original mail's attachments arrive as the parcelable "list". They are appended
            // without changing photoNum, so they do not add to the pending upload count.
            if (vo.getHasAttachment()) {
                ArrayList<MailFileVo> list = bundle.getParcelableArrayList("list");

                // The log line reads element 0, so when hasAttachment is true the list must hold
                // at least one entry.
                Log.e("获取的文件数据", list.get(0).getTittle() + "   " + list.get(0).getType());
                showFileLv();
                fileData.addAll(list);
                fileAdapter.notifyDataSetChanged();
            }

        }


    }

    private void initWebView(WebView webView) {
        WebSettings mWebSettings = webView.getSettings();
        // JavaScript is off for the quoted mail html. Zoom is enabled, and the zoom controls are
        // shown on API levels above Honeycomb.
        mWebSettings.setJavaScriptEnabled(false);
        mWebSettings.setAppCacheEnabled(true);
        mWebSettings.setDefaultTextEncodingName("UTF-8");
        mWebSettings.setSupportZoom(true);

        //设置是否显示缩放控件
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            mWebSettings.setDisplayZoomControls(true);
        }

        mWebSettings.setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                //开始加载的回调 启动动画
                showLoading();
            }

            @Override
            public void onPageFinished(WebView view, String url) {//加载完成关闭加载动画


                hideLoading();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                //证书有误时不继续加载页面
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //覆盖URL，指定用此WebView加载
                view.loadUrl(url);
                return true;
            }
        });
    }

    private void initPop() {
        // The popup offers save-draft and discard. It is created once here and shown again on
        // every cancel tap.
        popView = getLayoutInflater().inflate(R.layout.pop_mail_save_draft, null);
        // The last argument makes the popup focusable, so it takes touches and the back key until
        // it is dismissed.
        popSave = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setPopWindowDismiss(popSave);
        popView.findViewById(R.id.pop_mail_save_draft_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //保存记录
                //保存并退出
                popSave.dismiss();
                // The draft is saved through sendAndDarftEmail with type 1, which posts to the
                // save URL. The screen closes only when the server answers success.
                sendAndDarftEmail(1);
            }
        });
        popView.findViewById(R.id.pop_mail_save_draft_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//直接退出，不保存
                popSave.dismiss();
                // Discarding leaves the screen without a server call. Attachments already uploaded
                // are not deleted here.
                onBackPressed();
            }
        });
    }

    /**
     * 设置PopUpWindow dismiss时背景恢复正常
     */
    private void setPopWindowDismiss(PopupWindow pop) {
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                changeBgColor(false);
            }
        });
    }

    /**
     * true dims the whole window to 40% alpha while the popup is shown. The dismiss listener
     * passes false to restore full opacity.
     */
    private void changeBgColor(boolean pop) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (pop) {
            lp.alpha = 0.4f;
            getWindow().setAttributes(lp);
        } else {
            lp.alpha = 1.0f;
            getWindow().setAttributes(lp);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_mail_write_cancel:
                // The popup is centred over the decor view, and the window is dimmed right after.
                popSave.showAtLocation(mView, Gravity.CENTER, 0, 0);
                changeBgColor(true);
                break;
            case R.id.activity_mail_write_camera:
                openCamera();

                break;
            case R.id.activity_mail_write_copy_add:
                selectPerson(COPYCODE);
                break;
            case R.id.activity_mail_write_pan:


                Intent intent = new Intent();
                intent.setClass(this, OnlineDiskActivity.class);
                // The disk screen opens in send mode at the root folder, id "0", titled "My
                // files".
                intent.putExtra(PanUtils.PAN_SEND_MODE, true);
                intent.putExtra(PanUtils.CURRENT_PATH_ID, "0");
                intent.putExtra(PanUtils.CURRENT_PATH_NAME, "我的文件");

                // The listener is registered through PanUtils before the disk screen starts, and
                // it runs when the user confirms there. Each picked file becomes a FILEVIEW entry
                // with loading 1, is counted, and triggers one queue pass.
                PanUtils.setCurrentSelectListener(new PanSelectFilesListener() {
                    @Override
                    public void onSaveDatas(List<FileVO> listDatas, List<Activity> activitys) {


                        //处理返回的数据


                        Log.e("网盘返回的数据长度", "" + listDatas.size());


                        for (FileVO panVO : listDatas) {

                            panVO.setPath("0");
                            Log.e("网盘返回的数据", "id：" + panVO.getId());

                            MailFileVo fileVo = new MailFileVo();


                            fileVo.setId(panVO.getId());
                            fileVo.setTittle(panVO.getName());
                            fileVo.setLoading(1);
                            fileVo.setType(MailFileAdapter.FILEVIEW);
                            fileVo.setAttSize(panVO.getSizeInBytes());
                            fileVo.setAttType(panVO.getType());
                            fileVo.setSource("pan");
                            // The download address is the disk base URL plus "download?id=" and
                            // the file id, for example "download?id=42" for id 42. sendPanFile
                            // passes it as panUrl.
                            fileVo.setPanUrl(UrlConstant.getPanUrl() + "download?id=" + panVO.getId());

                            fileVo.setSource("pan");
                            // The mail id is stored on the entry when the file is picked. For a
                            // new mail sendPanFile sends the mailId field as it is at upload time
                            // instead of this stored value.
                            if (mailType == 0) {
                                fileVo.setMailId(mailId);
                            } else {
                                fileVo.setMailId(vo.getMailId());
                            }
                            fileVo.setIsReplyFile(MailDetailActivity.isNotReplyFile);

                            fileData.add(fileVo);
                            fileAdapter.notifyDataSetChanged();
                            // One message is posted per picked file. The isLoadingData flag still
                            // keeps the uploads serial, so the extra passes only find work already
                            // running.
                            photoNum++;
                            showFileLv();
                            sendMessageToHandler();

                        }


                        // The disk screens handed to this callback are closed, which returns the
                        // user to the compose screen.
                        PanUtils.finishAllActivity(activitys);
                    }
                });
                startActivity(intent);


                break;
            case R.id.activity_mail_write_photo:
                selectImageFromLocal();
                break;
            case R.id.activity_mail_write_rece_add:
                selectPerson(RECECODE);
                break;
            case R.id.activity_mail_write_send:


                // The checks run in order: recipients, then subject, then body. The first empty
                // one gives its toast. Raw length is tested here, so a field of only spaces
                // passes, although sendAndDarftEmail trims it later.
                if (receTxt.getText().toString().length() > 0) {
                    if (themeTxt.getText().toString().length() > 0) {
                        if (contentTxt.getText().toString().length() > 0) {

                            // Sending waits until every queued attachment is accepted. If another
                            // request is running, the tap is ignored without a message.
                            if (!isUploadPhoto) {
                                if (!isLoadingData){
                                    sendAndDarftEmail(0);
                                }



                            } else {
                                SnapToast.showToast(this, "请稍后，图片正在上传");
                            }


                        } else {
                            SnapToast.showToast(this, "邮件内容不能为空");
                        }

                    } else {
                        SnapToast.showToast(this, "邮件主题不能为空");
                    }

                } else {
                    SnapToast.showToast(this, "收件人不能为空");
                }


                break;


            default:
                break;
        }

    }

    private void showFileLv() {

        // The attachment strip is made visible once the first attachment arrives and is never
        // hidden again here.
        if (showFile.getVisibility() == View.GONE) {
            showFile.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The entry is appended before the camera opens, as PHOTOVIEW with loading 1. It is counted and
     * queued only after RESULT_OK in onActivityResult. On any other result the last entry is
     * removed again. The file name comes from the clock, for example 1234567890123.jpg in the
     * image directory.
     */
    public void openCamera() {
        // 调用系统的拍照功能
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 指定调用相机拍照后照片的储存路径
        File dir = FilePathConstant.getImagePath();
        File file = new File(dir, String.valueOf(System.currentTimeMillis()) + ".jpg");
        String localCameraPath = file.getPath();

        MailFileVo fileVo = new MailFileVo();
        fileVo.setUrl(localCameraPath);
        fileVo.setType(MailFileAdapter.PHOTOVIEW);
        fileVo.setLoading(1);
        fileVo.setIsReplyFile(MailDetailActivity.isNotReplyFile);
        fileData.add(fileData

                .size(), fileVo);

        Uri imageUri = Uri.fromFile(file);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(openCameraIntent, CAMERACODE);


    }

    public void selectImageFromLocal() {

        // Up to 9 images can be picked in multiple mode. The chosen paths return to
        // onActivityResult under ImageSelectorActivity.REQUEST_IMAGE.
        ImageSelectorActivity.start(this, 9, ImageSelectorActivity.MODE_MULTIPLE, true, false, true, false);

    }

    private void getMailUserInfo() {
        // The flag makes the upload queue wait until the recipient lookup finishes, so a request
        // never runs alongside it.
        isLoadingData = true;
        RequestParams params = new RequestParams();
        params.put("mailId", vo.getMailId());
        SnapHttpClient.postDirect(MailUtils.MailGetMailUserList, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                Log.e("查询邮件收件人抄送人信息:", response.toString());
                try {
                    // MailUtils.judgeMailNetBack decides success from the "retcode" field, and the
                    // error text comes from "retmsg".
                    if (MailUtils.judgeMailNetBack(response.getString("retcode"))) {

                        // With totalNum at 0, both fields stay empty and only the flag reset below
                        // runs.
                        if (response.getInt("totalNum") > 0) {
                            List<ContactsInfoVO> list = new ArrayList<>();

                            JSONArray arr = response.getJSONArray("data");
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject obj = arr.getJSONObject(i);

                                ContactsInfoVO cVo = new ContactsInfoVO();
                                // The server's userId goes into targetId, which is the value
                                // matched against the id lists of the original mail.
                                cVo.setTargetId(obj.getString("userId"));
                                cVo.setName(obj.getString("name"));
                                cVo.setEmail(obj.getString("email"));

                                list.add(cVo);
                            }

                            // The original sender joins the original recipients, so a reply goes
                            // to both. For example, sender "u1" and recipients "u2,u3" give the
                            // ids u1, u2 and u3.
                            String toUserid = vo.getFromUserId()+","+vo.getToUserId();
                            String[] toUserIds = toUserid.split(",");
                            String[] ccUserIds = vo.getCcUserId().split(",");


                            Log.e("收件人,抄送人" + toUserIds.length + " " + ccUserIds.length, "   收件人：" + toUserid + "  抄送人:" + vo.getCcUserId());


                            for (int a = 0; a < list.size(); a++) {


                                Log.e("list位置：" + a, list.get(a).getTargetId());
                                // Each user lands in at most one list. A match among the recipient
                                // ids wins and skips the copy check, so a user named in both
                                // places becomes only a recipient.
                                boolean isCopy = true;
                                if (toUserIds.length > 0) {
                                    for (int b = 0; b < toUserIds.length; b++) {

                                        if (list.get(a).getTargetId().equals(toUserIds[b])) {

                                            Log.e("收件人位置：" + b, toUserIds[b]);

                                            receList.add(list.get(a));
                                            receName.append(list.get(a).getName() + ",");
                                            receId.append(list.get(a).getTargetId() + ",");
                                            isCopy = false;
                                            break;
                                        }

                                    }
                                }


                                if (isCopy) {
                                    if (ccUserIds.length > 0) {
                                        for (int c = 0; c < ccUserIds.length; c++) {
                                            if (list.get(a).getTargetId().equals(ccUserIds[c])) {

                                                Log.e("抄送人位置：" + c, ccUserIds[c]);
                                                copyList.add(list.get(a));
                                                copyName.append(list.get(a).getName() + ",");
                                                copyId.append(list.get(a).getTargetId() + ",");
                                                break;

                                            }

                                        }
                                    }
                                }


                            }

                            // The fields show the comma-terminated names, for example "Ann,Bob,".
                            // sendAndDarftEmail cuts the last character before sending.
                            receTxt.setText(receName.toString());
                            copyTxt.setText(copyName.toString());
                            Log.e("收件人,抄送人邮箱", receList.size() + "  " + copyList.size());

                        }


                    } else {
                        SnapToast.showToast(MailWriteActivity.this, response.getString("retmsg"));


                    }
                    // The flag is cleared and the queue is poked on every outcome, so attachment
                    // uploads that waited behind this lookup now start.
                    isLoadingData = false;
                    sendMessageToHandler();
                } catch (JSONException e) {
                    SnapToast.showToast(MailWriteActivity.this, "后台异常");
                    isLoadingData = false;
                    sendMessageToHandler();
                }

            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                isLoadingData = false;
                sendMessageToHandler();
            }
        });
    }

    //发送邮件或保存草稿
    private void sendAndDarftEmail(final int type) {

        Log.e("发送邮件", "" + mailType);
        // The flag is set before the email check. If a recipient has no email, the else branch at
        // the end clears it again so the screen is not left blocked.
        isLoadingData = true;
        RequestParams params = new RequestParams();
        params.put("userId", UserProfileManager.getInstance().getCurrentUserId());
        // A reply or forward is tied to the original mail id, and its header html goes along as
        // contentRel.
        if (mailType > 0) {//回复邮件或转发邮件
            params.put("mailId", vo.getMailId());
            params.put("contentRel", vo.getHeaderHtml());


            // attIds lists the ids of the entries still marked as original attachments,
            // comma-terminated, for example "a1,a2,". Files added on this screen are marked
            // isNotReplyFile, so they are not listed here.
            if (vo.getHasAttachment()) {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < fileData.size(); i++) {
                    if (fileData.get(i).getIsReplyFile() == MailDetailActivity.isReplyFile) {
                        sb.append(fileData.get(i).getId() + ",");
                    }
                }

                params.put("attIds", sb.toString());
            }

        } else {
            params.put("mailId", mailId);
        }

        // The trimmed recipient text loses its last character, the trailing comma, for example
        // "Ann,Bob," becomes "Ann,Bob".
        String toName = receTxt.getText().toString().trim();

        if (!TextUtils.isEmpty(toName)) {
            params.put("toName", toName.substring(0, toName.length() - 1));
        }


        StringBuffer toStr = new StringBuffer();
        boolean isOk = true;
        // toMail joins the emails with commas and no trailing comma, for example "a@x,b@x". One
        // recipient without an email stops the whole send, with a toast naming that user.
        for (int i = 0; i < receList.size(); i++) {

            if (TextUtils.isEmpty(receList.get(i).getEmail())) {
                SnapToast.showToast(this, "对不起," + receList.get(i).getUserName() + "邮箱数据缺失，无法发送");
                isOk = false;
                break;
            } else {
                if (toStr.length() > 0) {
                    toStr.append(",");
                }
                toStr.append(receList.get(i).getEmail());

            }
        }


        if (isOk) {
            params.put("toMail", toStr.toString());
            // Copy names and emails are sent only when the copy field holds text after trimming.
            if (copyTxt.getText().toString().trim().length() > 0) {//抄送

                params.put("ccName", copyTxt.getText().toString().trim());
                StringBuffer ccStr = new StringBuffer();
                for (int i = 0; i < copyList.size(); i++) {
                    if (ccStr.length() > 0) {
                        ccStr.append(",");
                    }
                    ccStr.append(copyList.get(i).getEmail());
                }

                params.put("ccMail", ccStr.toString());
            }

            // The subject is added only when it is non-empty after trimming. The body is sent even
            // when empty.
            if (themeTxt.getText().toString().trim().length() > 0) {//主题
                params.put("title", themeTxt.getText().toString().trim());
            }
            params.put("content", contentTxt.getText().toString().trim());


            String url = MailUtils.MailSend;
            // type 0 posts to the send URL and type 1 to the save-draft URL. The toasts below
            // follow the same choice.
            if (type == 1) {
                url = MailUtils.MailSave;
            }
            Log.e("发送或者保存邮件", url + "   " + params.toString());
            // The loading dialog cannot be cancelled by the user. Success leaves through
            // onBackPressed, and every error path hides it through disMissError.
            showLoadingCanNotCelable();
            SnapHttpClient.postDirect(url, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    super.onSuccess(statusCode, response);
                    Log.e("发送邮件返回的数据:", response.toString());
                    isLoadingData = false;
                    try {
                        if (MailUtils.judgeMailNetBack(response.getString("retcode"))) {
                            if (type == 0) {
                                SnapToast.showToast(MailWriteActivity.this, "邮件发送成功");
                            } else {
                                SnapToast.showToast(MailWriteActivity.this, "邮件保存成功");
                            }
                            onBackPressed();
                        } else {
                            SnapToast.showToast(MailWriteActivity.this, response.getString("retmsg"));
                            disMissError();
                        }
                    } catch (JSONException e) {
                        SnapToast.showToast(MailWriteActivity.this, "后台异常");
                        disMissError();
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);

                    isLoadingData = false;
                    if (type == 0) {
                        SnapToast.showToast(MailWriteActivity.this, "邮件发送失败");
                    } else {
                        SnapToast.showToast(MailWriteActivity.this, "邮件保存失败");
                    }
                    disMissError();
                }
            });
        }else {
            isLoadingData = false;
        }
    }

    /**
     * Posts the local file at url as the multipart "file" part. position is the index of its entry
     * in fileData and is used again by the callback.
     */
    private void sendFile(String url, final int position) {
        isLoadingData = true;
        RequestParams params = new RequestParams();
        params.put("userId", UserProfileManager.getInstance().getCurrentUserId());
        // A reply or forward sends the original mail id. A new mail sends the current mailId
        // field, which is empty before the first successful upload.
        if (mailType > 0) {//回复邮件或转发邮件
            params.put("mailId", vo.getMailId());


        } else {
            params.put("mailId", mailId);
        }

        try {
            // RequestParams.put with a File throws FileNotFoundException when the file is missing.
            // The entry is then dropped and the queue goes on to the next entry.
            params.put("file", new File(url));

        } catch (FileNotFoundException e) {
            SnapToast.showToast(this, "图片无法找到");
            dropFile(position);
            isLoadingData = false;
            sendMessageToHandler();
            return;
        }
        Log.e("上传附件", MailUtils.MailSendFile + "   " + url);
        SnapHttpClient.postDirect(MailUtils.MailSendFile, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                Log.e("发送图片返回的数据:", response.toString());

                try {
                    // Upload replies report through "code" and "msg", while the lookup, send and
                    // delete calls read "retcode" and "retmsg".
                    if (MailUtils.judgeMailNetBack(response.getString("code"))) {
                        // The mail id from the server replaces the field, so the next upload and
                        // the final send refer to the same mail.
                        mailId = response.getString("mailId");
                        // The position was captured when the upload started, so it must still
                        // point to the same entry. Deleting files is refused while
                        // isUploadPhoto is true so that fileData positions do not shift under a
                        // pending upload.
                        fileData.get(position).setLoading(0);
                        fileData.get(position).setId(response.getString("attId"));
                        // photoUploadNum moves only on success. On a network failure the entry
                        // keeps loading 1, and the re-posted message retries it straight away.
                        photoUploadNum++;
                    } else {
                        SnapToast.showToast(MailWriteActivity.this, response.getString("msg"));
                        dropFile(position);
                    }
                    isLoadingData = false;
                    sendMessageToHandler();
                } catch (JSONException e) {
                    SnapToast.showToast(MailWriteActivity.this, "后台异常");
                    dropFile(position);
                    isLoadingData = false;
                    sendMessageToHandler();
                }

            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                isLoadingData = false;
                sendMessageToHandler();
            }
        });
    }

    /**
     * No file bytes are sent. Only the name, type, size and panUrl of the disk file are posted,
     * and the server's attId and mailId come back the same way as for a local upload.
     */
    private void sendPanFile(final int position, MailFileVo fileVo) {

        isLoadingData = true;

        RequestParams params = new RequestParams();
        params.put("userId", UserProfileManager.getInstance().getCurrentUserId());
        params.put("mailId", mailType == 0 ? mailId : fileVo.getMailId());
        params.put("fileFullName", fileVo.getTittle());
        params.put("fileType", fileVo.getAttType());
        params.put("panUrl", fileVo.getPanUrl());
        params.put("size", fileVo.getAttSize());

        Log.e("上传网盘附件", MailUtils.MailSendPanFile + "   " + params);

        SnapHttpClient.postDirect(MailUtils.MailSendPanFile, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                Log.e("上传网盘附件返回的数据:", response.toString());
                try {
                    // On success the entry gets its server attId and counts as uploaded, just as
                    // in sendFile.
                    if (MailUtils.judgeMailNetBack(response.getString("code"))) {
                        mailId = response.getString("mailId");
                        fileData.get(position).setLoading(0);
                        fileData.get(position).setId(response.getString("attId"));
                        photoUploadNum++;
                        sendMessageToHandler();
                    } else {
                        SnapToast.showToast(MailWriteActivity.this, response.getString("msg"));
                        dropFile(position);
                    }
                    isLoadingData = false;
                    sendMessageToHandler();
                } catch (JSONException e) {
                    SnapToast.showToast(MailWriteActivity.this, "后台异常");
                    dropFile(position);
                    isLoadingData = false;
                    sendMessageToHandler();
                }

            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // On a network failure the entry keeps loading 1, so the next handler pass
                // registers it again.
                Log.e("网盘文件上传失败", String.valueOf(content));
                isLoadingData = false;
                sendMessageToHandler();
            }
        });


    }

    /**
     * This takes off the list an entry whose upload was refused or cannot be read, so the queue
     * neither retries it nor waits for it.
     */
    private void dropFile(int position) {
        // Removing the entry also lowers photoNum. For example, with 3 queued and 2 accepted,
        // dropping the failed one leaves 2 and 2, so isUploadPhoto turns false and sending is
        // allowed.
        fileData.remove(position);
        fileAdapter.notifyDataSetChanged();
        photoNum--;
        if (photoNum == photoUploadNum) {
            isUploadPhoto = false;
        }
    }

    /**
     * Asks the server to delete the attachment by its attId. The entry is removed from the list
     * only when the reply reports success.
     */
    private void deleteFile(final int position) {
        RequestParams params = new RequestParams();
        params.put("attIds", fileData.get(position).getId());

        Log.e("删除附件", MailUtils.MailDeleteFile);
        SnapHttpClient.postDirect(MailUtils.MailDeleteFile, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                Log.e("删除图片返回的数据:", response.toString());

                try {
                    if (MailUtils.judgeMailNetBack(response.getString("retcode"))) {
                        fileData.remove(position);
                        fileAdapter.notifyDataSetChanged();//页面上减去图片显示
                        // Both counters drop by one, so their difference stays the same, for
                        // example 3 and 3 become 2 and 2.
                        photoNum--;
                        photoUploadNum--;
                    } else {
                        SnapToast.showToast(MailWriteActivity.this, response.getString("retmsg"));
                    }

                } catch (JSONException e) {
                    // On a parse error or a network failure the entry stays listed, and the user
                    // can tap delete again.
                    SnapToast.showToast(MailWriteActivity.this, "后台异常,删除失败");

                }

            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                SnapToast.showToast(MailWriteActivity.this, "删除失败,请重试");

            }
        });

    }

    private void disMissError() {

        // hideLoading runs on the UI thread and is skipped once the activity is finishing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!MailWriteActivity.this.isFinishing()) {

                    hideLoading();
                }
            }
        });


    }

    private void selectPerson(final int type) {

        // The current selection is stored in SnapApplication before the picker starts, so the
        // picker can read it there.
        if (type == RECECODE) {
            SnapApplication.setTeleMemberList(receList);
        } else {
            SnapApplication.setTeleMemberList(copyList);
        }

        Intent intent = new Intent();
        intent.setClass(this, SelectMembersActivity.class);

        if (type == RECECODE) {
            intent.putExtra("myTitle", "选择收件人");
        } else {
            intent.putExtra("myTitle", "选择抄送人");
        }


        // The excluded ids are the members of the list just stored, plus the current user. The
        // picker receives them as "myExcludeUserIds".
        List<ContactsInfoVO> currentMembers = SnapApplication.getTeleMemberList();
        ArrayList<String> excludeUserIds = new ArrayList<>();
        if (currentMembers != null) {
            for (ContactsInfoVO info : currentMembers) {
                excludeUserIds.add(info.getUserId());
            }
        }

        // The current user's id is added only when it is not already in the list, so it appears
        // once.
        if (!excludeUserIds.contains(UserProfileManager.getInstance().getCurrentUserInfo().getUserId()))
            excludeUserIds.add(UserProfileManager.getInstance().getCurrentUserInfo().getUserId());

        intent.putStringArrayListExtra("myExcludeUserIds", excludeUserIds);


        SelectMembersUtils.setCurrentSelectListener(new SelectMembersListener() {
            @Override
            public void onSaveDatas(List<SelectBaseVO> listDatas, List<Activity> activitys) {

                Log.e("选择联系人页面", "点击“保存”按钮后的回调:" + listDatas.size());
                // The picker's items are used as ContactsInfoVO without a check.
                List<ContactsInfoVO> list = (List<ContactsInfoVO>) (List) listDatas;


                // A new pick replaces the old selection: the list and both strings are cleared
                // first and then rebuilt, for example "Ann,Bob," after picking Ann and Bob.
                clearReceOrCopyData(type);
                if (type == RECECODE) {
                    receList.addAll(list);
                    for (int i = 0; i < receList.size(); i++) {
                        receId.append(receList.get(i).getUserId() + ",");
                        receName.append(receList.get(i).getUserName() + ",");
                    }
                    receTxt.setText(receName.toString());
                } else {
                    copyList.addAll(list);
                    for (int i = 0; i < copyList.size(); i++) {
                        copyId.append(copyList.get(i).getUserId() + ",");
                        copyName.append(copyList.get(i).getUserName() + ",");
                    }
                    copyTxt.setText(copyName.toString());
                }
                // The picker screens passed to the callback are closed after the field is updated.
                getTopActivity(activitys);

                finishAllActivity(activitys);
            }
        });
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("方法回调", "resultCode:" + resultCode);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // The entry was already appended in openCamera. Only now is it counted and queued
                // for upload.
                case CAMERACODE:
                    Log.e("相机回调成功", "" + requestCode);
                    showFileLv();
                    fileAdapter.notifyDataSetChanged();
                    photoNum++;
                    sendMessageToHandler();
                    break;

                // Each path becomes a pending local entry, and photoNum grows by the number of
                // paths, for example 3 paths add 3.
                case ImageSelectorActivity.REQUEST_IMAGE://图片选择页面返回
                    showFileLv();
                    Log.e("相册回调成功", "" + requestCode);
                    // The picker returns its paths as the serializable "outputList" extra. A null
                    // or empty list adds nothing.
                    ArrayList<String> imageList = (ArrayList<String>) data.getSerializableExtra("outputList");

                    if (imageList != null && imageList.size() > 0) {
                        for (String localSelectPath : imageList) {


                            MailFileVo fileVo = new MailFileVo();
                            fileVo.setUrl(localSelectPath);
                            fileVo.setType(MailFileAdapter.PHOTOVIEW);
                            fileVo.setLoading(1);
                            fileVo.setIsReplyFile(MailDetailActivity.isNotReplyFile);
                            fileData.add(fileData

                                    .size(), fileVo);
                        }
                        fileAdapter.notifyDataSetChanged();
                        // photoNum grows by one per path, matching the entries just appended.
                        photoNum += imageList.size();
                        sendMessageToHandler();
                    }

                    break;
            }
        } else if (requestCode == CAMERACODE) {
            Log.e("相机回调失败", "" + requestCode);
            //没有拍照,删除刚刚添加的一项
            if (fileData.size() > 0)
                fileData.remove(fileData.size() - 1);
        }

    }

    /**
     * The name and id buffers are always filled together, so clearing both under the single
     * name-length check empties them together.
     */
    private void clearReceOrCopyData(int type) {
        if (type == RECECODE) {
            receList.clear();
            if (receName.length() > 0) {
                receName.delete(0, receName.length());
                receId.delete(0, receId.length());
            }
        } else if (type == COPYCODE) {
            copyList.clear();
            if (copyName.length() > 0) {
                copyName.delete(0, copyName.length());
                copyId.delete(0, copyId.length());
            }
        }
    }
}

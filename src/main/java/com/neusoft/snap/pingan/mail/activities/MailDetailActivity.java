/*
 * Shows one mail from a list: the header fields come from the ReceListVo passed in the intent, and
 * the HTML body is fetched from the server and rendered in a WebView. When the mail has
 * attachments, their metadata is fetched into fileList and shown in a horizontal list. Tapping an
 * attachment opens a popup that can save it to the cloud drive, or open it, downloading it on a
 * background thread first if it is not already stored locally. filePos is set by the attachment
 * tap and read by the later popup actions, the download and the handler. A second popup starts
 * MailWriteActivity to reply or forward, and the back key returns the load state and list position
 * to the caller.
 */
package com.neusoft.snap.pingan.mail.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.R;
import com.neusoft.snap.constant.FilePathConstant;
import com.neusoft.snap.pingan.mail.adapter.MailFileAdapter;
import com.neusoft.snap.pingan.mail.utils.MailUtils;
import com.neusoft.snap.pingan.mail.views.CommonHead;
import com.neusoft.snap.pingan.mail.vo.MailFileVo;
import com.neusoft.snap.pingan.mail.vo.ReceListVo;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.views.HorizontalListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MailDetailActivity extends NmafFragmentActivity implements View.OnClickListener {

    /**
     * Echoed back to the caller in onBackPressed so it can tell which list row this detail belongs
     * to.
     */
    private int mailPos = 0;                //邮件在外面列表的位置
    /**
     * Set only when the content request returns a success code; it is also reported back on exit.
     */
    private boolean isLoadingFinish = false;//加载是否完成
    private String MailId;                  //获取邮件id数据
    /**
     * Stays null until the body loads, so a reply or forward started earlier passes a null html
     * extra.
     */
    private String htmlData = null;
    /**
     * Chooses the endpoint in getData (2 and 3 use the send-content URL) and whether sender extras
     * go to the chat screen (1 and 4).
     */
    private int Type;//邮件类型
    private ArrayList<MailFileVo> fileList = new ArrayList<>();//附件列表
    private MailFileAdapter fileAdapter;
    private HorizontalListView fileLv;
    /**
     * Written on each attachment tap before a popup action can run; the save, download and handler
     * code all index fileList with it.
     */
    private int filePos = 0;//当前点击的附件位置
    /**
     * Stamped on every attachment fetched in getFile.
     */
    public static int isReplyFile = 0;//是回复邮件的附件
    public static int isNotReplyFile = 1;//不是回复邮件的附件

    private CommonHead head;
    private TextView theme;         //主题
    private LinearLayout optionLin; //带附件的线性布局
    private TextView optionNum;
    private LinearLayout info1;
    private TextView time1;
    private TextView sender1;
    private TextView detail;
    private LinearLayout info2;
    private TextView sender2;
    private TextView rece;
    private TextView copy;
    private TextView hide;
    private TextView time2;
    private WebView webView;
    private WebSettings mWebSettings;
    private ImageView reply;
    private ImageView chat;
    /**
     * Carries all header data; onCreate reads it unchecked, so the launching intent must include
     * the "vo" extra.
     */
    private ReceListVo vo = null;
    private PopupWindow popDown, popReply;
    /**
     * mView is the window's decor view and serves as the anchor for centring both popups.
     */
    private View popView, mView, popReplyView;
    private TextView popDownFileName, popDownFileSize, popDownFileType;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must come before getData, because the content callback writes into the WebView
        // that initView sets up. The attachment list and adapter are built before getFile, whose
        // callback notifies that adapter. popDown exists only when the mail has attachments, which
        // is why the touch handler checks it for null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail_datail);
        mView = getWindow().getDecorView();
        Bundle bundle = getIntent().getExtras();
        vo = (ReceListVo) bundle.getSerializable("vo");
        Type = bundle.getInt("type");
        mailPos = bundle.getInt("position");//获取的邮件的位置
        MailId = vo.getMailId();
        initView();
        getData();
        if(vo.getHasAttachment()){
            initFileLv();
            getFile();
            initPop();
        }
        initReply();
    }

    @Override
    public void onBackPressed() {
        // Hands the load flag and list position back through setResult, so this screen is meant to
        // be started for a result.
        Intent intent = new Intent();
        intent.putExtra("isOk", isLoadingFinish);
        intent.putExtra("pos", mailPos);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Binds the views, configures the WebView, and fills the collapsed (info1) and expanded
     * (info2) header rows with the same sender and time. The attachment count row is shown only
     * when the mail has attachments.
     */
    private void initView() {
        head = (CommonHead) findViewById(R.id.activity_mail_detail_head);
        head.setLeftClick(new CommonHead.CommonHeadLeftClick() {
            @Override
            public void LeftClick() {
                onBackPressed();
            }
        });
        theme = (TextView) findViewById(R.id.activity_mail_detail_theme);
        optionLin = (LinearLayout) findViewById(R.id.activity_mail_detail_option_lin);
        optionNum = (TextView) findViewById(R.id.activity_mail_detail_option_num);
        info1 = (LinearLayout) findViewById(R.id.activity_mail_detail_info1);
        sender1 = (TextView) findViewById(R.id.activity_mail_detail_sender1);
        time1 = (TextView) findViewById(R.id.activity_mail_detail_time1);
        detail = (TextView) findViewById(R.id.activity_mail_detail_detail);
        info2 = (LinearLayout) findViewById(R.id.activity_mail_detail_info2);
        sender2 = (TextView) findViewById(R.id.activity_mail_detail_sender2);
        rece = (TextView) findViewById(R.id.activity_mail_detail_rece);
        copy = (TextView) findViewById(R.id.activity_mail_detail_copy);
        hide = (TextView) findViewById(R.id.activity_mail_detail_hide);
        time2 = (TextView) findViewById(R.id.activity_mail_detail_time2);
        webView = (WebView) findViewById(R.id.activity_mail_detail_webview);

        initWebView();

        fileLv = (HorizontalListView) findViewById(R.id.activity_mail_detail_file_lv);
        reply = (ImageView) findViewById(R.id.activity_mail_detail_reply);
        chat = (ImageView) findViewById(R.id.activity_mail_detail_chat);
        detail.setOnClickListener(this);
        hide.setOnClickListener(this);
        reply.setOnClickListener(this);
        chat.setOnClickListener(this);

        theme.setText(vo.getTitle());
        if (vo.getHasAttachment()) {
            optionLin.setVisibility(View.VISIBLE);
            optionNum.setText(String.valueOf(vo.getAttachmentNum()));
        }
        sender1.setText(vo.getFromName());
        sender2.setText(vo.getFromName());
        time1.setText(vo.getSendTime());
        time2.setText(vo.getSendTime());
        copy.setText(vo.getCcName());
        rece.setText(vo.getToName());
    }

    /**
     * The adapter holds a reference to fileList, so rows added in getFile appear after
     * notifyDataSetChanged.
     */
    private void initFileLv() {
        fileLv = (HorizontalListView) findViewById(R.id.activity_mail_detail_file_lv);
        fileAdapter = new MailFileAdapter(this, fileList, 1);
        fileLv.setAdapter(fileAdapter);
        fileLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Records the position for the popup buttons, dims the window, and fills the popup
                // with the attachment's name, size and type.
                final MailFileVo fileVo = fileList.get(position);
                filePos = position;
                popDown.showAtLocation(mView,
                        Gravity.CENTER, 0, 0);
                changeBgColor(true);
                popDownFileName.setText("名称:" + fileVo.getTittle());
                popDownFileSize.setText("大小:" + fileVo.getAttSize());
                popDownFileType.setText("类型:" + fileVo.getAttType());
            }
        });
    }

    /**
     * Builds the attachment popup. Each button dismisses it first, so the dismiss listener
     * restores the background before the action runs.
     */
    private void initPop() {
        popView = getLayoutInflater().inflate(R.layout.pop_mail_down_file, null);
        //创建PopupWindow实例
        popDown = new PopupWindow(popView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        setPopWindowDismiss(popDown);
        popDown.setFocusable(false);
        popDownFileName = (TextView) popView.findViewById(R.id.pop_mail_down_file_name);
        popDownFileSize = (TextView) popView.findViewById(R.id.pop_mail_down_file_size);
        popDownFileType = (TextView) popView.findViewById(R.id.pop_mail_down_file_type);
        popView.findViewById(R.id.pop_mail_down_file_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popDown.dismiss();
            }
        });
        popView.findViewById(R.id.pop_mail_down_file_pan).setOnClickListener(new View.OnClickListener() {//保存网盘
            @Override
            public void onClick(View v) {
                popDown.dismiss();
                saveFileToPan();
            }
        });
        popView.findViewById(R.id.pop_mail_down_file_down).setOnClickListener(new View.OnClickListener() {//下载
            @Override
            public void onClick(View v) {
                popDown.dismiss();
                // The local name is title + "." + type. downloadFile and the handler build the
                // same name, so a file that was downloaded once is found here the next time.
                String fileName = fileList.get(filePos).getTittle() + "." + fileList.get(filePos).getAttType();
                Log.e("下载文件", "文件名:" + fileName);
                if (!findSdCardFile(fileName)) {//sd卡没找到就自己下载
                    // The loading dialog that cannot be cancelled stays up until the handler gets
                    // the download result on the main thread.
                    showLoadingCanNotCelable();
                    new Thread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    downloadFile();
                                }
                            }
                    ).start();
                } else {
                    Log.e("在sd卡找到该文件", FilePathConstant.getImagePath() + fileName);
                    openFile(FilePathConstant.getImagePath()+"/"+fileName);
                }
            }
        });
    }

    /**
     * Any touch that reaches the activity closes whichever popup is showing; the dismiss listener
     * then undims the window.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (popDown != null) {
            if (popDown.isShowing()) {
                popDown.dismiss();
            }
        }
        if (popReply != null) {
            if (popReply.isShowing()) {
                popReply.dismiss();
            }
        }
        return super.onTouchEvent(ev);

    }

    /**
     * 设置监听,当pop关闭的时候背景恢复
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
     * 改变背景颜色
     *
     * @param pop 是否显示pop
     */
    private void changeBgColor(boolean pop) {
        // Dims the whole activity window to 40% opacity while a popup shows and restores full
        // opacity afterwards. Both popups share this through setPopWindowDismiss.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (pop) {
            lp.alpha = 0.4f;
            getWindow().setAttributes(lp);
        } else {
            lp.alpha = 1f;
            getWindow().setAttributes(lp);
        }
    }

    /**
     * 初始化回复邮件部分的弹框
     */
    private void initReply() {
        // Set up for every mail, unlike the attachment popup, so popReply is never null after
        // onCreate.
        popReplyView = getLayoutInflater().inflate(R.layout.pop_mail_reply, null);
        //创建PopupWindow实例
        popReply = new PopupWindow(popReplyView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        setPopWindowDismiss(popReply);
        popReply.setFocusable(false);
        popReplyView.findViewById(R.id.pop_mail_reply_reply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popReply.dismiss();
                replyMail(1);
            }
        });
        popReplyView.findViewById(R.id.pop_mail_reply_repeat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popReply.dismiss();
                replyMail(2);
            }
        });
    }

    /**
     * @param type 1 回复邮件  2转发邮件
     */
    private void replyMail(int type) {
        // Passes the current HTML body, the mode (1 reply, 2 forward), the mail object and the
        // attachment list to the compose screen.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("html",htmlData);
        bundle.putInt("mailType",type);
        bundle.putSerializable("vo",vo);
        bundle.putParcelableArrayList("list",fileList);
        intent.putExtras(bundle);
        intent.setClass(this, MailWriteActivity.class);
        startActivity(intent);
    }


    /**
     * 初始化webview,用于显示网络请求的html格式的内容
     */
    private void initWebView() {
        // JavaScript is off, so the mail HTML is rendered without running scripts. DOM storage and
        // the app cache are on.
        mWebSettings = webView.getSettings();
        mWebSettings.setJavaScriptEnabled(false);
        mWebSettings.setAppCacheEnabled(true);
        mWebSettings.setDefaultTextEncodingName("UTF-8");
        mWebSettings.setSupportZoom(true);        //支持缩放
        // setDisplayZoomControls is called only on API levels above Honeycomb.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            mWebSettings.setDisplayZoomControls(true);//显示webview缩放按钮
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
                // The loading indicator covers the time the WebView spends rendering the HTML
                // passed in by getData.
                showLoading();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                hideLoading();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load rather than continuing.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link tapped in the mail goes to an external ACTION_VIEW activity.
                // Returning true keeps the WebView itself from navigating, and a missing handler
                // only prints the exception.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });


    }

    @Override
    public void onClick(View v) {
        // Detail and hide swap the collapsed and expanded header rows. Reply opens the
        // reply/forward popup. Chat opens the chat list with the recipients, and adds the sender
        // only for types 1 and 4.
        switch (v.getId()) {
            case R.id.activity_mail_detail_detail://展开
                info1.setVisibility(View.GONE);
                info2.setVisibility(View.VISIBLE);
                break;
            case R.id.activity_mail_detail_hide://收起
                info1.setVisibility(View.VISIBLE);
                info2.setVisibility(View.GONE);
                break;
            case R.id.activity_mail_detail_reply://回复弹框
                popReply.showAtLocation(mView,
                        Gravity.CENTER, 0, 0);
                changeBgColor(true);
                break;
            case R.id.activity_mail_detail_chat://聊天
                Intent intent = new Intent();
                intent.putExtra("type", Type);
                if (Type == 1 || Type == 4) {
                    intent.putExtra("fromName", vo.getFromName());
                    intent.putExtra("fromId", vo.getFromUserId());
                }
                intent.putExtra("toName", vo.getToName());
                intent.putExtra("toId", vo.getToUserId());
                intent.putExtra("ccName", vo.getCcName());
                intent.putExtra("ccId", vo.getCcUserId());
                intent.setClass(this, MailChatListActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }


    /**
     * Received-mail content is requested by mail id alone. For types 2 and 3 the send-content
     * endpoint is used and the current user id is added.
     */
    private void getData() {
        RequestParams params = new RequestParams();
        params.put("mailId", MailId);
        String url = MailUtils.MailReceContent;
        if (Type == 2 || Type == 3) {
            url = MailUtils.MailSendContent;
            params.put("userId", UserProfileManager.getInstance().getCurrentUserId());
        }
        Log.e("邮件详情", url + "?" + params.toString());
        SnapHttpClient.postDirect(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                Log.e("邮件详情返回的数据", response.toString());
                try {
                    String code = response.getString("retcode");
                    if (MailUtils.judgeMailNetBack(code)) {
                        isLoadingFinish = true;
                        // The body arrives as a one-element JSON array, so its string form looks
                        // like ["<html>..."].
                        String htmlTxt = response.getJSONArray("data").toString();
                        // Longer than the four wrapper characters [" and "] means there is real
                        // content. An empty body, [""], has length 4 and is skipped.
                        if (htmlTxt.length() > 4) {
                            // Removes the leading [" and trailing "], leaving the still-escaped
                            // HTML string.
                            String htmlTxt2 = htmlTxt.substring(2, htmlTxt.length() - 2);
                            // Undoes the JSON escaping: \/ becomes /. Doubly escaped \\n and \\r
                            // become real newlines and carriage returns, and the remaining single
                            // \r, \n and \t escapes are removed. The double forms must be replaced
                            // first, or the single \n pattern would match inside \\n and leave a
                            // stray backslash.
                            htmlData = htmlTxt2.replaceAll("\\\\/", "/");
                            htmlData = htmlData.replaceAll("\\\\\\\\n", "\n");
                            htmlData = htmlData.replaceAll("\\\\\\\\r", "\r");
                            htmlData = htmlData.replaceAll("\\\\r", "");
                            htmlData = htmlData.replaceAll("\\\\n", "");
                            htmlData = htmlData.replaceAll("\\\\t", "");
                            // A null base URL loads the HTML as data with no origin, so relative
                            // links and images have nothing to resolve against.
                            webView.loadDataWithBaseURL(null, htmlData, "text/html", "UTF-8", null);
                        }
                    } else {
                        // On a non-success code the server's retmsg is shown and isLoadingFinish
                        // stays false.
                        SnapToast.showToast(MailDetailActivity.this, response.getString("retmsg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    SnapToast.showToast(MailDetailActivity.this, "邮件内容加载失败");
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
            }
        });
    }

    /**
     * 获取附件信息
     */
    private void getFile() {
        // Asks the server for this mail's attachment list by mail id. The rows are appended to
        // fileList, which the adapter is already bound to.
        RequestParams params = new RequestParams();
        params.put("mailId", MailId);
        SnapHttpClient.postDirect(MailUtils.MailGetFileList, params,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        Log.e("邮件附件返回的数据", response.toString());
                        try {
                            String code = response.getString("retcode");
                            if (MailUtils.judgeMailNetBack(code)) {
                                // Rows are parsed only when the server reports at least one
                                // attachment. Otherwise the list stays hidden.
                                if (response.getInt("attachmentNum") > 0) {
                                    JSONArray arr = response.getJSONArray("data");
                                    for (int i = 0; i < arr.length(); i++) {
                                        JSONObject json = arr.getJSONObject(i);
                                        MailFileVo fileVo = new MailFileVo();
                                        // Each server attachment is mapped field by field; attName
                                        // is stored as the title that later forms the local file
                                        // name.
                                        fileVo.setId(json.getString("id"));
                                        fileVo.setMailId(json.getString("mailId"));
                                        fileVo.setTittle(json.getString("attName"));
                                        fileVo.setAttSize(json.getString("attSize"));
                                        fileVo.setAttType(json.getString("attType"));
                                        fileVo.setSource(json.getString("source"));
                                        fileVo.setPanUrl(json.getString("panUrl"));
                                        fileVo.setIsReplyFile(isReplyFile);
                                        // Marks the row as a viewable attachment for the adapter's
                                        // layout choice.
                                        fileVo.setType(MailFileAdapter.FILEVIEW);
                                        fileList.add(fileVo);
                                    }
                                    Log.e("附件数据", "" + fileList.size());
                                    fileAdapter.notifyDataSetChanged();
                                    // The horizontal list is revealed only after rows were added
                                    // and the adapter was notified.
                                    fileLv.setVisibility(View.VISIBLE);
                                }
                            } else {
                                SnapToast.showToast(MailDetailActivity.this, response.getString("retmsg"));
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                    }
                });
    }

    /**
     * 判断sd卡是否有该附件
     *
     * @param fileName
     */
    private Boolean findSdCardFile(String fileName) {
        // Scans the attachment directory for a regular file whose name matches exactly, including
        // the extension. Subdirectories are not searched.
        boolean isHas = false;
        List<File> fList = new ArrayList<File>();

        File dir = FilePathConstant.getImagePath();
        File[] list = dir.listFiles();
        for (File file : list) {
            if (file.isFile()) {
                fList.add(file);
            }
        }
        for (int i = 0; i < fList.size(); i++) {
            File file = fList.get(i);
            if (file.getName().equals(fileName)) {
                isHas = true;
                break;
            }
        }
        return isHas;
    }


    /**
     * 保存文件到网盘
     */
    private void saveFileToPan() {
        // Asks the server to copy the attachment selected by filePos into the current user's cloud
        // drive. The loading dialog is hidden on both success and failure.
        MailFileVo fileVo = fileList.get(filePos);
        RequestParams params = new RequestParams();
        params.put("attId", fileVo.getId());
        params.put("userId", UserProfileManager.getInstance().getCurrentUserId());
        showLoading();
        Log.e("邮件附件转存网盘", MailUtils.MailFileToPan + "  参数:" + params.toString());
        SnapHttpClient.postDirect(MailUtils.MailFileToPan, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                hideLoading();
                Log.e("邮件附件转存网盘返回的数据", response.toString());
                try {
                    String code = response.getString("retcode");
                    if (MailUtils.judgeMailNetBack(code)) {
                        hideLoading();
                        SnapToast.showToast(MailDetailActivity.this, "保存网盘成功");
                    } else {
                        SnapToast.showToast(MailDetailActivity.this, response.getString("retmsg"));
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                hideLoading();
                SnapToast.showToast(MailDetailActivity.this, "转存网盘失败,请重试");
            }
        });
    }

    /**
     * Runs on the thread that created the activity, so the background download can report back and
     * the UI changes happen there. A what of 1 opens the newly saved file and 2 shows a failure
     * toast; both hide the loading dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    hideLoading();
                    openFile(FilePathConstant.getImagePath()+ "/" + fileList.get(filePos).getTittle() + "." + fileList.get(filePos).getAttType());
                    break;
                case 2:
                    hideLoading();
                    SnapToast.showToast(MailDetailActivity.this, "附件下载失败,请重试");
                    break;
            }
        }
    };

    /**
     * Description：附件下载
     */
    private void downloadFile() {
        // Runs on a worker thread. It streams the attachment with the id from filePos into the
        // attachment directory, then always posts the outcome to the handler from the finally
        // block.
        InputStream is = null;
        FileOutputStream fos = null;
        HttpURLConnection http = null;
        MailFileVo fileVo = fileList.get(filePos);
        String strUrl = MailUtils.MailDownloadFile + "?attId=" + fileVo.getId(); // 获得网络资源URL
        Log.e("获取文件url", strUrl);
        // Counts the bytes written so far. The loop stops once this reaches the size the server
        // reported.
        int curSize = 0;      //记录已经下载的文件长度
        File dir = FilePathConstant.getImagePath();
        Log.e("获取文件保存路径", dir.toString());
        File file = null;
        boolean success = false;
        try {
            URL url = new URL(strUrl);
            http = (HttpURLConnection) url.openConnection();
            is = http.getInputStream();
            // The expected length is the server's attSize parsed as a whole number. It bounds the
            // copy loop below.
            long totalSize = Integer.parseInt((fileVo.getAttSize())) ;
            Log.e("文件大小", totalSize + "");
            // The name is built from server-supplied title and type, so it is resolved and checked
            // before any bytes are written.
            file = new File(dir, fileVo.getTittle() + "." + fileVo.getAttType());
            // For example, a title of "../x" with type "txt" resolves outside the directory. The
            // IOException then sends the failure message and no file is created.
            if (!isInsideDir(dir, file)) {
                throw new IOException("附件保存路径不在下载目录内: " + file.getPath());
            }
            fos = new FileOutputStream(file);
            byte[] buffer = new byte[1024 * 100];
            int len = 0;
            // With a 100 KB buffer and a reported size of 250000, the loop runs about three times
            // and stops when the count reaches 250000 or the stream ends, whichever comes first.
            while (curSize < totalSize && (len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                curSize += len;
            }
            is.close();
            fos.close();
            http.disconnect();
            // Reached only after the streams are closed, so any exception above leaves success
            // false.
            success = true;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (http != null) {
                http.disconnect();
            }
            // Deletes a partly written file only when the output stream was opened, so a failure
            // before that point leaves no file.
            if (!success && fos != null) {
                file.delete();
            }
            Message msg = handler.obtainMessage();
            msg.what = success ? 1 : 2;
            handler.sendMessage(msg);
        }
    }


    /**
     * 判断文件是否位于指定目录之内
     */
    private boolean isInsideDir(File dir, File file) throws IOException {
        // Compares canonical paths, which resolves ".." and symbolic links. The separator is
        // appended so a directory "/a/b" does not accept "/a/bc/file" through a plain prefix
        // match.
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    // 根据后缀名用系统程序打开文件
    private void openFile(String filePath) {
        //获取后缀名
        String ext = filePath.substring(filePath.lastIndexOf(".")).toLowerCase(Locale.US);
        // The extension is taken from the last dot and lowercased, so "Report.PDF" gives ".pdf";
        // with the dot dropped, that is looked up as "pdf" in MimeTypeMap. An unknown extension
        // gives a null type. Failures, such as no app for the type, are reported in a toast.
        try {
            MimeTypeMap myMime = MimeTypeMap.getSingleton();
            String temp = ext.substring(1);
            String type = myMime.getMimeTypeFromExtension(temp);
            Intent newIntent = new Intent();
            newIntent.setAction(android.content.Intent.ACTION_VIEW);
            File file = new File(filePath);
            newIntent.setDataAndType(Uri.fromFile(file), type);
            startActivity(newIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "无法打开后缀名为." + ext + "的文件！", Toast.LENGTH_LONG).show();
        }
    }
}

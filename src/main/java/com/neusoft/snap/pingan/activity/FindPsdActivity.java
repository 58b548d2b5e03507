/*
 * Runs a password-reset screen: the user enters a phone number, requests an SMS code, then submits
 * the code with a new password typed twice. A code request posts the phone number, and on a
 * success code a Timer counts down from 90 by posting a message each second to TimeHandler, which
 * relabels the button and, at zero, re-enables it and stops the timer. isGetTest blocks new
 * requests while the countdown runs, and isRequestPhone marks a request in flight or a running
 * countdown. Submitting checks every field locally before posting the RSA-encrypted password, and
 * onDestroy stops the timer and sets destroyed so a late reply starts no countdown.
 */
package com.neusoft.snap.pingan.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.R;
import com.neusoft.snap.pingan.utils.PingAnUtils;
import com.neusoft.snap.pingan.views.RSAUtil;
import com.neusoft.snap.utils.SnapHttpClient;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPsdActivity extends NmafFragmentActivity implements View.OnClickListener{

    private String SendMessageUrl = UrlConstant.getMainUrls() + "findpassword/sendPhoneVerification";
    private String FindPsdUrl = UrlConstant.getMainUrls() + "findpassword/phone/reset";
    private EditText Phone, PhoneTest, NewPsd, ReNewPsd;
    private TextView GetPhoneTest;
    /**
     * True while the countdown is showing; onClick refuses new code requests while it is set.
     */
    private boolean isGetTest = false;
    /**
     * Set when a code request starts; cleared by a failed reply or when the countdown ends, so it
     * stays true through a successful countdown.
     */
    private boolean isRequestPhone = false;
    /**
     * Checked by the code-request reply so a response that arrives after onDestroy does not create
     * a new Timer.
     */
    private boolean destroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pingan_activity_find_psd);

        initView();

    }

    private void initView(){
        TextView Tittle = (TextView) findViewById(R.id.pingan_head_tittle);
        Tittle.setText("找回密码");
        findViewById(R.id.pingan_head_left_lin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Phone = (EditText)findViewById(R.id.pingan_act_find_psd_phone);
        PhoneTest = (EditText)findViewById(R.id.pingan_act_find_psd_phone_test);
        NewPsd = (EditText)findViewById(R.id.pingan_act_find_psd_new_psd);
        ReNewPsd = (EditText)findViewById(R.id.pingan_act_find_psd__re_new_psd);
        NewPsd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        ReNewPsd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

        GetPhoneTest = (TextView)findViewById(R.id.pingan_act_find_psd_get_phone_test);

        findViewById(R.id.pingan_act_find_psd_commit).setOnClickListener(this);
        GetPhoneTest.setOnClickListener(this);

    }

   private TimerTask task;
    private Timer timer;
    /**
     * Seconds left in the countdown; the timer thread decrements it and the handler reads it.
     */
    private int time = 90;

    /**
     * Created on the UI thread, so handleMessage runs there and may touch views, while the
     * TimerTask runs on the Timer's own thread.
     */
    private Handler TimeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 1://倒计时
                    // The task decrements before posting, so a restart at 90 first shows 89; the
                    // message sent when time drops from 1 to 0 takes the reset branch below.
                    if (time > 0) {
                        Log.e("点击获取验证码", "获取时间：" + time);
                        isGetTest = true;
                        GetPhoneTest.setText("再次获取" + time + "秒");
                    } else {
                        isGetTest = false;
                        isRequestPhone = false;
                        GetPhoneTest.setText("获取验证码");
                        GetPhoneTest.setBackgroundColor(getResources().getColor(R.color.pingan_orange));
                        // Cancelling both the task and the Timer and nulling them lets the next
                        // successful request install a fresh Timer.
                        if (task != null) {
                            task.cancel();
                            task = null;
                        }
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Needs timer to be non-null; sendMessage assigns a new Timer just before calling this.
     */
    public void RunTimer(){
        task = new TimerTask() {
            @Override
            public void run() {
                // Once time reaches 0 the task keeps running but posts nothing more, until the
                // handler cancels it.
                if (time > 0){
                    time--;
                    Message msg = TimeHandler.obtainMessage();
                    msg.what = 1;
                    TimeHandler.sendMessage(msg);
                }
            }
        };
        timer.schedule(task, 0, 1000);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.pingan_act_find_psd_commit:
                String phone = Phone.getText().toString().trim();
                String newpsd = NewPsd.getText().toString().trim();
                // Checks run in order and only the first failure is shown; the password format
                // check is delegated to PingAnUtils.checkPsd.
                if (!(phone.length() > 0)){
                    showToast("手机号码不能为空");
                }else if (!(PhoneTest.getText().toString().trim().length() > 0)){
                    showToast("手机验证码不能为空");
                }else if (!(newpsd.length() > 0)){
                    showToast("新密码不能为空");
                }else if (!PingAnUtils.checkPsd(newpsd)){
                    showToast("密码格式错误,密码为8到16位的数字加字母");
                }else if (!newpsd.equals(ReNewPsd.getText().toString().trim())){
                    showToast("两次输入的密码不相同,请重新输入");
                }else
                    commitData();

                break;
            case R.id.pingan_act_find_psd_get_phone_test:
                String ph = Phone.getText().toString().trim();
                if (!(ph.length() > 0)){
                    showToast("手机号码不能为空");
                }else if (!PingAnUtils.isMobileNO(ph)){
                    showToast("手机号输入错误");
                }else if (!isGetTest){
                    // sendMessage sets isRequestPhone to true before it returns, so the loop
                    // condition fails after the first call and one request goes out per click.
                    for(int i=1;!isRequestPhone && i<6;i++)
                        sendMessage();
                }

                break;
            default:
                break;
        }
    }


    private void sendMessage(){
        // Set before the request is posted so repeated calls in the click loop stop at once.
        isRequestPhone = true;

        RequestParams Params = new RequestParams();
        Params.put("phoneNum", Phone.getText().toString().trim());
        SnapHttpClient.postDirect(SendMessageUrl, Params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(response);
                try {
                    JSONObject obj = new JSONObject(response.toString());
                    Log.e("验证码返回", response.toString());

                    String status = obj.getString("code");
                    if (PingAnUtils.isNetSuccess(status)){
                        // Runs only on a success code, so a late reply after the screen is gone
                        // creates no Timer.
                        if (destroyed) return;
                        timer = new Timer();
                        GetPhoneTest.setBackgroundColor(getResources().getColor(R.color.pingan_orange_gray));
                        // Resets the counter for a new request, since a previous countdown leaves
                        // it at 0.
                        time = 90;
                        RunTimer();
                    }else{
                        // A rejected request clears the flag so the user can try again, and the
                        // server's msg text is shown.
                        isRequestPhone = false;
                        showToast(obj.getString("msg"));
                    }
                } catch (JSONException e) {
                    isRequestPhone = false;
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // A network failure also clears the flag so the button can send again.
                isRequestPhone = false;
            }

        });

    }


    private void commitData(){
        RequestParams Params = new RequestParams();
        Params.put("phoneNum", Phone.getText().toString().trim());
        // Both password fields carry the same encrypted NewPsd value; onClick has already required
        // ReNewPsd to match it.
        Params.put("newpwd", RSAUtil.getRsaStr(NewPsd.getText().toString().trim()));
        Params.put("repeatpwd", RSAUtil.getRsaStr(NewPsd.getText().toString().trim()));
        Params.put("phoneVification", PhoneTest.getText().toString().trim());

        Log.e("重置密码", "commit");

        SnapHttpClient.postDirect(FindPsdUrl, Params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(response);
                try {
                    JSONObject obj = new JSONObject(response.toString());
                    Log.e("注册返回", response.toString());
                    String status = obj.getString("code");
                    if (PingAnUtils.isNetSuccess(status)){
                        showToast("重置密码成功");
                        // Closes the screen after a successful reset; finish follows in case
                        // onBackPressed did not already end the activity.
                        onBackPressed();
                        finish();
                    }else
                        showToast(obj.getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("网络错误,找回密码 失败");
                }

            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                showToast("网络错误,找回密码 失败");
            }
        });

    }


    private void showToast(String msg){
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so the TimerTask posts no more messages to a destroyed activity's
        // views.
        destroyed = true;
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}

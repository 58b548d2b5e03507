/*
 * Generic one-field text editor launched for a result. The caller's bundle supplies the title,
 * tip, starting text, line mode, minimum and maximum length, and whether empty input is allowed.
 * initData applies that setup to the views, adds a length filter and, in multi-line mode, a
 * remaining-characters counter, and schedules the soft keyboard to appear. Confirming from the
 * title bar's right side checks the text and returns it under "result_from_edit" with RESULT_OK,
 * while the left side finishes without setting a result. A group-exit event whose group id matches
 * mTeamId opens the inherited change-info dialog.
 */
package com.neusoft.snap.activities.group.team;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.libuicustom.utils.SnapUIUtils;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.utils.NMafStringUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.utils.SnapToast;

import java.util.Timer;
import java.util.TimerTask;

public class TeamGroupEditActivity extends NmafFragmentActivity {

    /**
     * Read from the "TEAM_TEAM_ID" extra. CreateGroupActivity does not send it, so there it is
     * null and no event that carries a non-null group id matches.
     */
    public String mTeamId = "";
    SnapTitleBar titleBar;
    TextView tvEditTip;
    EditText editText;
    Button btnClear;
    private String title = "";
    private String editTextTip = "";
    /**
     * Bundle.getInt gives 0 for a missing key, and 0 disables the check: charMin 0 skips the
     * minimum test on confirm, and charMax 0 installs no length filter.
     */
    private int charMin = 0;
    private int charMax = 0;
    boolean singleMode = true;
    /**
     * Defaults to false, so empty text is refused on confirm unless the caller sets
     * "edit_text_can_empty".
     */
    boolean eidtTextCanEmpty = false;
    private String strEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_group_name);
        initView();
        initData();
        initListener();
    }

    @UIEventHandler(UIEventType.GroupExitMsg)
    public void eventOnGroupExit(UIEvent uiEvent) {
        String msg = (String) uiEvent.getData("group_exit_reason_msg");
        String groupId = (String) uiEvent.getData("groupId");
        if (TextUtils.equals(groupId, mTeamId)) {
            showGroupChangeInfoDialog(msg);
        }
    }

    private void initView() {
        editText = (EditText) findViewById(R.id.edit_text);
        titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        tvEditTip = (TextView) findViewById(R.id.edit_info_tip);
        btnClear = (Button) findViewById(R.id.button_clear);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        title = bundle.getString("title_bar_title");
        editTextTip = bundle.getString("edit_text_tip");
        singleMode = bundle.getBoolean("single_line");
        charMin = bundle.getInt("char_min");
        charMax = bundle.getInt("char_max");
        strEditText = bundle.getString("edit_text");
        mTeamId = bundle.getString("TEAM_TEAM_ID");
        eidtTextCanEmpty = bundle.getBoolean("edit_text_can_empty", false);
        editText.setText(strEditText);
        titleBar.setTitle(title);

        if (singleMode) {
            editText.setSingleLine(true);
            btnClear.setVisibility(View.VISIBLE);
            tvEditTip.setText(editTextTip);
        } else {
            editText.setSingleLine(false);
            editText.setHeight(SnapUIUtils.dip2px(getActivity(), 200.0F));
            btnClear.setVisibility(View.GONE);
            // The counter counts down from 200: starting text of 30 characters shows 170
            // remaining. onTextChanged keeps it current afterwards.
            String textCount = "还可输入 " + (200 - strEditText.length()) + " 个字";
            tvEditTip.setText(textCount);
        }
        // LengthFilter cuts input beyond charMax, so with 16 a pasted 20-character string keeps
        // only its first 16 characters.
        if (charMax != 0) {
            editText.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(charMax)
            });
        }
        // 自动弹出键盘
        final Timer timer = new Timer();
        // Runs once, 500 ms later, on the Timer's own thread; cancelling the timer inside the task
        // stops that thread after the single run.
        timer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        InputMethodManager inputMethodManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.showSoftInput(editText, 0);
                        timer.cancel();
                    }
                }
                , 500);
    }

    private void initListener() {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: empty text first, unless allowed, then the minimum length
                // when charMin is set. With charMin 2, a single character shows the too-short
                // toast and the activity stays open.
                if (NMafStringUtils.isEmpty(editText.getText().toString()) && !eidtTextCanEmpty) {
                    SnapToast.showToast(getActivity(), title + "不能为空");
                } else if (charMin != 0 && editText.getText().length() < charMin) {
                    SnapToast.showToast(getActivity(), title + "不能少于" + charMin + "个字");
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("result_from_edit", editText.getText().toString());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        // Single-line mode keeps the static tip, so the counter watcher is attached only in
        // multi-line mode.
        if (!singleMode) {
            editText.addTextChangedListener(new TextWatcher() {
                                                @Override
                                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                                }

                                                @Override
                                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                                    String textCount = "还可输入 " + (200 - s.length()) + " 个字";
                                                    tvEditTip.setText(textCount);

                                                }

                                                @Override
                                                public void afterTextChanged(Editable s) {

                                                }
                                            }
            );
        }
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reachable only in single-line mode, the only mode in which initData makes this
                // button visible.
                editText.setText("");
            }
        });
    }
}

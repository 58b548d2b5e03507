/*
 * Lets the user choose between a plain talk group and a team group before creating it. The
 * pre-selected and excluded user id lists from the launching intent are carried through to the
 * creation helpers. A checkbox switches team mode on and off; while it is on, tapping the name or
 * introduction row opens TeamGroupEditActivity, and onActivityResult writes the text it returns
 * back into that row. The create button reads mIsTeamGroup to choose which ContactUtils call to
 * make, and only team mode requires a non-empty name.
 */
package com.neusoft.snap.activities.group;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.utils.ContactUtils;
import com.neusoft.nmaf.utils.NMafStringUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.group.team.TeamGroupEditActivity;
import com.neusoft.snap.activities.im.SelectMembersUtils;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.utils.SnapUtils;

import java.util.ArrayList;

public class CreateGroupActivity extends NmafFragmentActivity
        implements View.OnClickListener {

    /**
     * Request codes passed to startActivityForResult by updateTeamName and updateTeamIntroduce;
     * onActivityResult matches on them to know which row to fill.
     */
    private final static int RESULT_FROM_NAME = 101;
    private final static int RESULT_FROM_INTRODUCTION = 102;

    private SnapTitleBar mTitleBar;
    private TextView mTeamNameLableTv;
    private TextView mTeamIntroduceLableTv;
    private TextView mTeamNameTv;
    private TextView mTeamIntroduceTv;
    private CheckBox mTeamChk;
    private Button mCreateGroupBtn;
    /**
     * Mirrors the checkbox and starts false, so by default the name and introduction rows ignore
     * taps and the create button takes the talk-group path.
     */
    private boolean mIsTeamGroup;
    /**
     * initData replaces both lists with the launcher's extras, and Android returns null for an
     * extra that is absent, so these empty lists only last until onCreate finishes.
     */
    ArrayList<String> mDefaultUserIdList = new ArrayList<>();
    ArrayList<String> mExcludeUserIdList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_group_activity);
        // initView must run before initListener, which attaches listeners to the views it looks
        // up; in the other order those fields would still be null.
        initView();
        initListener();
        initData();
    }

    private void initData(){
        SelectMembersUtils.addToActivityStacks(this);
        mDefaultUserIdList = getIntent().getStringArrayListExtra("mySelectUserIds");
        mExcludeUserIdList = getIntent().getStringArrayListExtra("myExcludeUserIds");
    }

    private void initListener() {
        mTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateGroupActivity.this.finish();
            }
        });
        mTeamChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Recolouring is only visual; whether the rows respond to taps is decided in
                // onClick through this flag.
                mIsTeamGroup = isChecked;
                int colorId;
                if (mIsTeamGroup) {
                    colorId = ContextCompat.getColor(CreateGroupActivity.this, R.color.common_text_color_black);
                } else {
                    colorId = ContextCompat.getColor(CreateGroupActivity.this, R.color.search_hint_color);
                }
                mTeamNameLableTv.setTextColor(colorId);
                mTeamNameTv.setTextColor(colorId);
                mTeamIntroduceLableTv.setTextColor(colorId);
                mTeamIntroduceTv.setTextColor(colorId);
            }
        });
        // The label and value of each row share the activity's onClick, so tapping either one
        // opens the same editor.
        mTeamNameLableTv.setOnClickListener(this);
        mTeamNameTv.setOnClickListener(this);
        mTeamIntroduceLableTv.setOnClickListener(this);
        mTeamIntroduceTv.setOnClickListener(this);
        mCreateGroupBtn.setOnClickListener(this);
    }

    public void initView(){
        mTitleBar = (SnapTitleBar) findViewById(R.id.create_group_top_title_bar);
        mTeamChk = (CheckBox) findViewById(R.id.create_group_team_chk);
        mTeamNameLableTv = (TextView) findViewById(R.id.create_group_team_name_txt);
        mTeamNameTv = (TextView) findViewById(R.id.create_group_team_name_et);
        mTeamIntroduceLableTv = (TextView) findViewById(R.id.create_group_team_introduce_txt);
        mTeamIntroduceTv = (TextView) findViewById(R.id.create_group_team_introduce_et);
        mCreateGroupBtn = (Button) findViewById(R.id.create_group_btn);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled edit leaves the field as it was. The editor returns its text under
        // "result_from_edit".
        if (RESULT_OK == resultCode) {
            if (RESULT_FROM_NAME == requestCode) {
                mTeamNameTv.setText(data.getStringExtra("result_from_edit"));
            } else if (RESULT_FROM_INTRODUCTION == requestCode) {
                mTeamIntroduceTv.setText(data.getStringExtra("result_from_edit"));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A tap the helper judges to be a rapid repeat is dropped, so one press cannot launch the
        // editor or the creation flow twice.
        if (SnapUtils.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.create_group_btn: {
                // Team mode needs a name, while the introduction is passed as it is and may be
                // empty. The empty string here and the "1" below are handed to ContactUtils
                // unchanged.
                if (mIsTeamGroup) {
                    String teamName = mTeamNameTv.getText().toString();
                    if (NMafStringUtils.isEmpty(teamName)) {
                        SnapToast.showToast(getActivity(), "您还没输入团队名称");
                    } else {
                        ContactUtils.createTeamGroup(getActivity(), mDefaultUserIdList, mExcludeUserIdList, "", teamName, mTeamIntroduceTv.getText().toString());
                    }

                } else {
                    ContactUtils.goToCreateTalkGroupAndAddMembers(getActivity(), mDefaultUserIdList, mExcludeUserIdList, "1");
                }
                break;
            }
            // Both ids of a row fall through to the same handler; in non-team mode the tap is
            // consumed and does nothing.
            case R.id.create_group_team_introduce_et:
            case R.id.create_group_team_introduce_txt: {
                if (mIsTeamGroup) {
                    updateTeamIntroduce();
                }
                break;
            }
            case R.id.create_group_team_name_et:
            case R.id.create_group_team_name_txt: {
                if (mIsTeamGroup) {
                    updateTeamName();
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Opens the shared editor in multi-line mode capped at 200 characters, seeded with the current
     * text after trimming. The result comes back under RESULT_FROM_INTRODUCTION.
     */
    private void updateTeamIntroduce() {
        Intent introIntent = new Intent(this, TeamGroupEditActivity.class);
        Bundle introBundle = new Bundle();
        introBundle.putString("title_bar_title", "团队简介");
        introBundle.putString("edit_text_tip", "输入团队简介，不超过200个字");
        introBundle.putString("edit_text", mTeamIntroduceTv.getText().toString().trim());
        introBundle.putBoolean("single_line", false);
        introBundle.putInt("char_max", 200);
        introIntent.putExtras(introBundle);
        startActivityForResult(introIntent, RESULT_FROM_INTRODUCTION);
    }

    /**
     * Opens the same editor in single-line mode with a 16-character cap. These bundle keys must
     * match the ones TeamGroupEditActivity.initData reads.
     */
    private void updateTeamName() {
        Intent nameIntent = new Intent(this, TeamGroupEditActivity.class);
        Bundle nameBundle = new Bundle();
        nameBundle.putString("title_bar_title", "团队名称");
        nameBundle.putString("edit_text_tip", "输入团队名称，不超过16个字");
        nameBundle.putString("edit_text", mTeamNameTv.getText().toString().trim());
        nameBundle.putBoolean("single_line", true);
        nameBundle.putInt("char_max", 16);
        nameIntent.putExtras(nameBundle);
        startActivityForResult(nameIntent, RESULT_FROM_NAME);
    }
}

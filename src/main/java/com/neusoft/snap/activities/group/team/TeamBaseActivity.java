/*
 * Base activity for team screens, holding the team id, which stays empty until a subclass fills
 * it.
 */
package com.neusoft.snap.activities.group.team;

import android.os.Bundle;

import com.neusoft.nmaf.base.NmafFragmentActivity;

/**
 * 团队基类
 */
public class TeamBaseActivity extends NmafFragmentActivity {

    public String mTeamId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}

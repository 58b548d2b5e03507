package com.neusoft.snap.activities.teleconfrence;

import com.neusoft.nmaf.base.NmafFragmentActivity;

/**
 * 会议等页面的基类
 */
public abstract class BaseActivity extends NmafFragmentActivity {
}

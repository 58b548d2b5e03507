/*
 * Lets the user fill in a project stage, or edit one, and hands it back to the caller through
 * setResult. onCreate binds the views, then getData pre-fills them from intent extras when type is
 * 2, then initPop builds the date picker popup. Tapping the date field hides the keyboard, dims
 * the window, opens the popup and loads the picker with the date already shown. Saving writes the
 * chosen date through PingAnUtils.ChangeDate. The right header button checks the fields and
 * returns them with type, position and an estimated line height.
 */
package com.neusoft.snap.pingan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.snap.R;
import com.neusoft.snap.pingan.utils.PingAnUtils;

public class AddStageActivity extends NmafFragmentActivity implements View.OnClickListener{

	private DatePicker dpDate;
	private TextView StageName;
	private TextView StageDate;
	private TextView StageAim;
	private TextView StageProgress;
	private View popDateView;
	private PopupWindow popSelectDate;
	private View mView;

	/**
	 * Set from the "type" extra; 2 means editing, and the fields are pre-filled. It is sent back
	 * unchanged.
	 */
	private int type;
	/**
	 * Sent back unchanged so the caller can tell which row was edited.
	 */
	private int position;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pingan_activity_add_project_stage);
		// The window's own view is the anchor passed to showAtLocation.
		mView = getWindow().getDecorView();
		// initView must run before getData, because getData writes into the TextViews that
		// initView looks up.
		initView();
		getData();
		initPop();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		((TextView) findViewById(R.id.pingan_head_txt_tittle)).setText("项目阶段");
		findViewById(R.id.pingan_head_txt_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		StageName =(TextView)findViewById(R.id.pingan_activity_add_stage_name);
		StageDate =(TextView)findViewById(R.id.pingan_activity_add_stage_date);
		StageAim =(TextView)findViewById(R.id.pingan_activity_add_stage_aim);
		StageProgress =(TextView)findViewById(R.id.pingan_activity_add_stage_progress);
		findViewById(R.id.pingan_head_txt_right).setOnClickListener(this);
		StageDate.setOnClickListener(this);
	}

	private void getData(){
		Intent intent = getIntent();
		// Both extras default to 1 when missing. Only type 2 copies name, date, aim and progress
		// into the form.
		type = intent.getIntExtra("type", 1);
		position = intent.getIntExtra("position",1);
		if(type==2){
			StageName.setText(intent.getStringExtra("name"));
			StageDate.setText(intent.getStringExtra("date"));
			StageAim.setText(intent.getStringExtra("aim"));
			StageProgress.setText(intent.getStringExtra("progress"));
		}
	}

	/**
	 * 初始化日期选择器
	 */
	private void initPop() {
		popDateView = getLayoutInflater().inflate(
				R.layout.pingan_popwindow_select_date, null);
		popSelectDate = new PopupWindow(popDateView,
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT, true);
		setPopWindowDismiss(popSelectDate);
		dpDate = (DatePicker) popDateView.findViewById(R.id.pop_date_select_date);
		dpDate.setMinDate(System.currentTimeMillis() - 1000);// 设置时间范围从当前日期-1秒向后
		((TextView) popDateView.findViewById(R.id.pop_date_select_tittle)).setText("选择日期");
		popDateView.findViewById(R.id.pop_date_save_date).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int year = dpDate.getYear();
						// DatePicker months start at 0, so add 1 before formatting; the click
						// handler subtracts it again before updateDate.
						int month = dpDate.getMonth() + 1;
						int day = dpDate.getDayOfMonth();
						StageDate.setText(PingAnUtils.ChangeDate(year, month, day));
						popSelectDate.dismiss();
					}
				});
		popDateView.findViewById(R.id.pop_date_cancel_date)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popSelectDate.dismiss();
					}
				});
	}

	/**
	 * 隐藏输入法
	 */
	public void hideSoftInputView() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the name field's window token, which belongs to this activity's window, so the
		// keyboard closes whichever field has focus.
		imm.hideSoftInputFromWindow(StageName.getWindowToken(), 0);
	}

	/**
	 * 改变背景色
	 *
	 * @param pop true 压入;false dismiss
	 */
	private void changeBgColor(boolean pop) {
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		if (pop) {
			// 0.4 dims the whole activity while the popup is open. The dismiss listener puts it
			// back to 1.
			lp.alpha = 0.4f;
			this.getWindow().setAttributes(lp);
		} else {
			lp.alpha = 1f;
			this.getWindow().setAttributes(lp);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.pingan_head_txt_right:
				finishPage();
				break;
			case R.id.pingan_activity_add_stage_date:
				hideSoftInputView();
				popSelectDate.showAtLocation(mView, Gravity.CENTER, 0, 0);
				changeBgColor(true);
				String date = StageDate.getText().toString();
				// Only text longer than 5 characters is parsed, split on "-" into year, month and
				// day in that order.
				if(date!=null && date.length()>5){
					String[] dateStr = date.split("-");
					int year = Integer.parseInt(dateStr[0]);
					int month = Integer.parseInt(dateStr[1]);
					int day = Integer.parseInt(dateStr[2]);
					// Back to DatePicker's month numbering, which starts at 0.
					month = month-1;
					dpDate.updateDate(year,month,day);

				}
				break;
		}
	}

	/**
	 * 保存提交，结束当前界面
	 */
	private void finishPage(){
		String name = StageName.getText().toString().trim();
		String date = StageDate.getText().toString().trim();
		String aim = StageAim.getText().toString().trim();
		String progress = StageProgress.getText().toString().trim();
		// Rules are checked in this order: name 1–49 chars, date non-empty and not
		// PingAnUtils.UNSELECTED_TEXT, aim 1–249 chars, progress at most 249 chars (empty allowed). The
		// first failure shows its toast and the page stays open.
		if(name.length()>0){
			if(!(name.length()>=50)){
				if(!(date.length()<=0||date.equals(PingAnUtils.UNSELECTED_TEXT))){
					if(aim.length()>0){
						if(!(aim.length()>=250)){
							if(!(progress.length()>=250)){
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putInt("type",type);
								bundle.putInt("position",position);
								// getLineCount gives the lines as laid out on screen. It is 0
								// before layout, which the next two lines turn into 1.
								int aimCount = StageAim.getLineCount();
								int proCount = StageProgress.getLineCount();

								aimCount = aimCount==0?1:aimCount;
								proCount = proCount==0?1:proCount;
								// Estimates lines at 15 characters each. For a 10-character aim,
								// 1. For 40 characters laid out on 4 lines, 40 is below 60, so
								// 40/15+1 = 3. For 40 characters on 2 lines, 40 is not below 30,
								// so it stays 2.
								if(aim.length()<16){
									aimCount = 1;
								}else if(aim.length()>15 && aim.length()<aimCount*15){
									aimCount = aim.length()/15 +1;
								}
								if(progress.length()<16){
									proCount = 1;
								}else if(progress.length()>15 && progress.length()<proCount*15){
									proCount = progress.length()/15 +1;
								}
								// Sum of the aim and progress line estimates, sent back to the
								// caller as "height".
								bundle.putInt("height",aimCount+proCount);
								bundle.putString("name",StageName.getText().toString().trim());
								bundle.putString("date",StageDate.getText().toString().trim());
								bundle.putString("aim",StageAim.getText().toString().trim());
								bundle.putString("progress",StageProgress.getText().toString().trim());
								intent.putExtras(bundle);
								// The result is set only when every check passes. Leaving through
								// the back button gives the default RESULT_CANCELED.
								setResult(RESULT_OK,intent);
								this.finish();
							}else {
								Toast.makeText(getApplicationContext(), "阶段进度不能超过250个字", Toast.LENGTH_SHORT).show();
							}
						}else {
							Toast.makeText(getApplicationContext(),"阶段目标不能超过250个字",Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(getApplicationContext(),"阶段目标不能为空",Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(getApplicationContext(),"阶段结束时间不能为空",Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(getApplicationContext(),"阶段名称不能超过50个字",Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(getApplicationContext(),"阶段名称不能为空",Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 设置退出监听
	 *
	 * @param pop
	 */
	private void setPopWindowDismiss(PopupWindow pop) {
		// Both save and cancel dismiss the popup, so either one restores full window opacity
		// through this listener.
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				changeBgColor(false);
			}
		});
	}

}

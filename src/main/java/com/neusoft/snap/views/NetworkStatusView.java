/*
 * Shows a network-error row that, when tapped, opens the system wireless settings screen. Every
 * constructor ends in init, which inflates the layout into this FrameLayout and sets this view as
 * the click listener of the row's root. onClick then starts the settings activity.
 */
package com.neusoft.snap.views;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.neusoft.nmaf.im.ui.event.UIEventDispatcher;
import com.neusoft.snap.R;

/**
 * 网络状态显示View
 * 
 *
 */
public class NetworkStatusView extends FrameLayout implements
		View.OnClickListener {

	protected UIEventDispatcher uiEventDispatcher = null;
	public NetworkStatusView(Context context) {
		super(context);
		init(context, null);
	}

	public NetworkStatusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public NetworkStatusView(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		// Passing this as the parent attaches the inflated layout directly as a child.
		LayoutInflater.from(context).inflate(R.layout.chat_neterror_item, this);
		View root = findViewById(R.id.root);
		// If the layout has no view with this id, the row is shown but taps do nothing.
		if (root != null){
			root.setClickable(true);
			root.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		try {
			Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
			getContext().startActivity(intent);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}

/*
 * Base fragment providing a loading dialog, optional registration with the UI event bus, CIUtil
 * resume and pause calls, and a banner shown while offline. onCreate registers a dispatcher only
 * when UIEventManager accepts the subclass, and onDestroy unregisters it and dismisses the dialog.
 * A NetworkStatusChanged event or the check in onActivityCreated toggles the banner. A static
 * helper keeps same-host links inside a WebView and sends others to outside apps.
 */
package com.neusoft.nmaf.base;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;

import com.neusoft.libuicustom.SnapLoadingDialog;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventDispatcher;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.snap.R;
import com.neusoft.snap.utils.CIUtil;
import com.neusoft.snap.utils.CheckNetUtil;
import com.neusoft.snap.views.NetworkStatusView;

/**
 * Fragment基类
 *
 */
public class NmafBaseFragment extends Fragment {

	/**
	 * Set in onAttach and passed to CIUtil in onResume and onPause.
	 */
	protected Context mCtx = null;

	protected UIEventDispatcher uiEventDispatcher = null;
	protected SnapLoadingDialog dlgLoading = null;
	
	NetworkStatusView networkStatusView = null;

	@Override
	public void onAttach(Context activity) {
		mCtx = activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dlgLoading = new SnapLoadingDialog(getActivity());
		// When the manager rejects this class, no dispatcher is made and onDestroy skips
		// unregistering.
		if (UIEventManager.getInstance().canHandleUIEvent(getClass())) {
			uiEventDispatcher = new UIEventDispatcher(this);
			UIEventManager.getInstance().register(
					uiEventDispatcher.getEventTypes(), uiEventDispatcher);
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView() must be non-null here, so subclasses need a layout from onCreateView; layouts
		// without network_status_view leave the field null and both banner updates skip.
		networkStatusView = (NetworkStatusView) getView().findViewById(R.id.network_status_view);
		if(networkStatusView!=null){
			updateNetWorkStatusView(CheckNetUtil.isNetworkAvailable());
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
		CIUtil.onResume(mCtx);
	}

	@Override
	public void onPause() {
		super.onPause();
		CIUtil.onPause(mCtx);
	}

	@Override
	public void onDestroy() {
		if (dlgLoading != null) {
			dlgLoading.dismiss();
			dlgLoading = null;
		}

		if (uiEventDispatcher != null) {
			UIEventManager.getInstance().unregister(uiEventDispatcher);
			uiEventDispatcher = null;
		}
		super.onDestroy();
	}

	public void showLoading() {
		if (dlgLoading != null) {
			dlgLoading.show();
		}
	}

	public void hideLoading() {
		if (dlgLoading != null) {
			dlgLoading.dismiss();
		}
	}
	
	@UIEventHandler(UIEventType.NetworkStatusChanged)
	public void eventOnNetworkStatusChanged(UIEvent uiEvent) {
		boolean connected = uiEvent.getBoolean("connected");
		if (networkStatusView != null) {
			updateNetWorkStatusView(connected);
		}
	}
	
	/**
	 * Callers check networkStatusView for null first; disconnected shows the banner, connected
	 * hides it.
	 */
	private void updateNetWorkStatusView(boolean connected){
		if(!connected){
			networkStatusView.setVisibility(View.VISIBLE);
		}else{
			networkStatusView.setVisibility(View.GONE);
		}
	}

	/**
	 * 网页中的链接与homeUrl同主机时在view中打开，否则交给能打开它的应用
	 */
	protected static void loadOrOpenOutside(WebView view, String url, String homeUrl) {
		// A null homeUrl yields no host, so every link goes outside; hosts that differ only in
		// letter case still load in the view. When no outside app can open the link, the exception
		// is ignored.
		String homeHost = homeUrl == null ? null : Uri.parse(homeUrl).getHost();
		if (homeHost != null && homeHost.equalsIgnoreCase(Uri.parse(url).getHost())) {
			view.loadUrl(url);
		} else {
			try {
				view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (ActivityNotFoundException e) {
				// 没有可打开该链接的应用
			}
		}
	}

}

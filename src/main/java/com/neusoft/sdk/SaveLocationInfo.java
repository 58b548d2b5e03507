/*
 * Looks up the device location through DeviceInfoUtil and hands it to DataCore as a JSON object
 * whose Loc, Country, Province and City fields come from positions 0 to 3 of the returned array,
 * each passed through Utils.nvl.
 */
package com.neusoft.sdk;

import android.content.Context;

import com.neusoft.sdk.util.DeviceInfoUtil;
import com.neusoft.sdk.util.Utils;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveLocationInfo implements Runnable{

	private WeakReference<Context> contextRef;
	
	public SaveLocationInfo(Context context)
	{
		contextRef = new WeakReference<Context>(context); 	
	}
	
	@Override
	public void run() {
		if(contextRef != null)
		{
			Context context = contextRef.get();
			JSONObject lastLocation = new JSONObject();
			DeviceInfoUtil deviceInfo = new DeviceInfoUtil(context);
			String[] loc = deviceInfo.getLocation();
			try {
				lastLocation.put("Loc", Utils.nvl(loc[0]));
				lastLocation.put("Country", Utils.nvl(loc[1]));
				lastLocation.put("Province", Utils.nvl(loc[2]));
				lastLocation.put("City", Utils.nvl(loc[3]));
				DataCore.getInstance().saveLocationInfo(context, lastLocation);
			} catch (JSONException e) {
				// Only JSONException is caught here; it is printed and no location is saved.
				e.printStackTrace();
			}
		}
	}

}

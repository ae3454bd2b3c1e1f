/*
 * Reports which kind of network is active, as one of three int codes or as matching text. Only a
 * Wi-Fi or mobile network that is connected counts; no active network, another transport type, or
 * a network not yet connected gives TYPE_NOT_CONNECTED.
 */
package kr.co.dalrotec.pdfviewer.volley;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

	public static int TYPE_WIFI = 1;
	public static int TYPE_MOBILE = 2;
	public static int TYPE_NOT_CONNECTED = 0;
	
	public static int getConnectivityStatus(Context context) {
		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
		
		if(null != networkInfo) {
			if(networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.isConnected()) {
				return TYPE_WIFI;
			} else if(networkInfo.getType() == ConnectivityManager.TYPE_MOBILE && networkInfo.isConnected()) {
				return TYPE_MOBILE;
			}
		}
		
		return TYPE_NOT_CONNECTED;
	}
	
	/**
	 * Maps each code to its text; null is returned only if the code matches none of the three
	 * public, non-final fields.
	 */
	public static String getConnectivityStatusString(Context context) {
		int conn = NetworkUtil.getConnectivityStatus(context);
		String status = null;
		if (conn == TYPE_WIFI) {
			status = "Wifi enabled";
		} else if (conn == TYPE_MOBILE) {
			status = "Mobile data enabled";
		} else if (conn == TYPE_NOT_CONNECTED) {
			status = "Not connected to Internet";
		}
		return status;
	}
}

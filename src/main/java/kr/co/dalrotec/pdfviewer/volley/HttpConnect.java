/*
 * Sends HTTP requests off the main thread and hands the reply, parsed as a JSONObject, to a
 * listener on the main thread. Each requestJson overload starts its own AsyncTask: doInBackground
 * sends a form-encoded POST when params is non-null and a GET otherwise, and reads the body into
 * the task's result field; onPostExecute then parses that field and picks a callback. The
 * overloads differ only in who is told: a JsonListener chosen by request name, the shared
 * commonJsonListener judged by the reply's flag, or an HttpListener passed with the call.
 * Redirects rewrite static Constant fields, which every user of Constant sees.
 */
package kr.co.dalrotec.pdfviewer.volley;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.RequestQueue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Map.Entry;

import kr.co.dalrotec.pdfviewer.utils.Constant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends form-encoded requests on AsyncTask threads and hands the parsed JSON to listeners.
 * Redirects are handled by hand: the Location is stored in the matching Constant URL and the
 * request is sent again to the Location.
 */
public class HttpConnect {

	/**
	 * Log tag taken from the runtime class, so a subclass logs under its own name.
	 */
	private final String TAG = getClass().getSimpleName();

	private Context mContext;
	private CommonJsonListener commonJsonListener;
	private JsonListener jsonListener;
	private RequestQueue requestQueue;
	
	public HttpConnect(Context context) {
		mContext = context;
	}

	/**
	 * Read when a task of the two-argument requestJson finishes, not when it starts, so a listener
	 * set after the call still gets that result; while it is null, results of that overload are
	 * dropped.
	 */
	public void setCommonJsonListener(CommonJsonListener commonJsonListener) {
		this.commonJsonListener = commonJsonListener;
	}
	
	/**
	 * Read when a task of the named requestJson finishes; while it is null, that overload parses
	 * the reply and tells no one.
	 */
	public void setJsonListener(JsonListener jsonListener) {
		this.jsonListener = jsonListener;
	}
	
	
	/**
	 * name picks the JsonListener callback; a redirect carries the same name and params to the
	 * next task, so the callback fires once, for the final address.
	 */
	public void requestJson(final String name, final String url, final Map<String, Object> params) {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... voids) {
				
				try {
					StringBuilder postData = new StringBuilder();
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();					
					// Automatic following is off so that a 3xx status and its Location header
					// reach the redirect branch below.
					conn.setInstanceFollowRedirects(false);
					// Output is enabled only when there is a body to send, and it must be set
					// before getOutputStream is called.
					conn.setDoOutput(params != null);

					if (params != null) {
						conn.setRequestMethod("POST");
						for (Entry<String, Object> param : params.entrySet()) {

							if (postData.length() != 0) {
								postData.append('&');
							}

							// Keys and values are URL-encoded as UTF-8, with a space becoming '+',
							// and pairs follow the map's iteration order; e.g. {id=7, q=a b} gives
							// id=7&q=a+b. A null value is sent as the text null.
							postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
							postData.append('=');
							postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
						}

						String sendData = postData.toString();
						byte[] param = sendData.getBytes("UTF-8");
						// The body is written before getResponseCode, which sends the request and
						// waits for the status line.
						conn.getOutputStream().write(param);
					} else {
						conn.setRequestMethod("GET");
					}
					
					// Codes 300 to 307, except 304 and 306, count as redirects; e.g. 302 takes the
					// else branch. Any other code reads the body, and for error codes
					// getInputStream throws, leaving result empty.
					int responseCode = conn.getResponseCode();
					Log.i(TAG, "responseCode : " + responseCode);
					// normally, 3xx is redirect
					if (responseCode < 300 || responseCode > 307
							|| responseCode == 306
							|| responseCode == 304) {

						InputStream inputStream = conn.getInputStream();
						StringBuilder sb = new StringBuilder();
						// The reply is decoded as EUC-KR, while the request body above goes out as
						// UTF-8.
						BufferedReader rd = new BufferedReader(
								new InputStreamReader(inputStream, "EUC-KR"));

						String temp = "";
						while ((temp = rd.readLine()) != null) {
							// readLine strips line endings and each line gets a single \n back, so
							// a reply with CRLF endings ends up with LF only.
							sb.append(temp + "\n");
						}
						rd.close();
						result 	= sb.toString();
						Log.i("POST HTTPS", result);
					} else {
						Log.i(TAG, "redirect..");
						String loc = conn.getHeaderField("Location");
						// The first Constant whose current value occurs in url is replaced by the
						// Location, so later reads of that Constant get the new address. The check
						// order decides which one wins if several match, and a url that matches
						// none changes nothing.
						if (url.contains(Constant.CATHARSIS_FR_9999)) {
							Constant.CATHARSIS_FR_9999 = loc;
						} else if (url.contains(Constant.FR_0001)) {
							Constant.FR_0001 = loc;
						} else if (url.contains(Constant.FR_0002)) {
							Constant.FR_0002 = loc;
						} else if (url.contains(Constant.FR_0003)) {
							Constant.FR_0003 = loc;
						}
						Log.i(TAG, "loc : " + loc);

						conn.disconnect();
						// The retry runs as a new task for the Location. cancel(true) makes this task
						// skip onPostExecute, so only the retry reports a result.
						requestJson(name, loc, params);
						cancel(true);
					}

				} catch (MalformedURLException | ProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				return null;
			}

			// Set on the background thread and read in onPostExecute. It stays empty when the
			// request failed, so parsing it fails like a body that is not JSON.
			String result = "";
			@Override
			protected void onPostExecute(Void voids) {
				super.onPostExecute(voids);
				try {
					Log.i(TAG, "requestSecondJson response : " + this.result);
					JSONObject response = new JSONObject(this.result);
					if(jsonListener != null) {
						
						// A name outside these cases gets no callback; Content and COUNT share
						// onResponse, which receives the name to tell them apart.
						switch(name) {
						case "FR_9999":
							jsonListener.onResponse9999(response);
							break;
						case "FR_0001":
							jsonListener.onResponse0001(response);
							break;
						case "FR_0002":
							jsonListener.onResponse0002(response);
							break;
						case "FR_0003":
							jsonListener.onResponse0003(response);
							break;
						case "SEQ":
							jsonListener.onResponseSeq(response);
							break;
						case "Content":
						case "COUNT":
							jsonListener.onResponse(name, response);
							break;
						}
					}

				} catch (JSONException e) {
					// A failed request or a body that is not JSON ends here, so no JsonListener
					// method is called for it.
					e.printStackTrace();
				}
			}
			
		}.execute();
	}
	
	/**
	 * The result goes to commonJsonListener. Flag "0000" calls onResponse and any other flag calls
	 * onFailed. A failed request, a body that does not parse, or one with no "flag" calls onError.
	 */
	public void requestJson(final String url, final Map<String, Object> params) {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... voids) {
				
				try {
					StringBuilder postData = new StringBuilder();
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();					
					conn.setInstanceFollowRedirects(false);
					conn.setDoOutput(params != null);

					if (params != null) {
						conn.setRequestMethod("POST");
						for (Entry<String, Object> param : params.entrySet()) {

							if (postData.length() != 0) {
								postData.append('&');
							}

							postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
							postData.append('=');
							postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
						}

						String sendData = postData.toString();
						byte[] data = sendData.getBytes("UTF-8");
						conn.getOutputStream().write(data);
					} else {
						conn.setRequestMethod("GET");
					}
					
					int responseCode = conn.getResponseCode();
					Log.i(TAG, "responseCode : " + responseCode);
					// normally, 3xx is redirect
					if (responseCode < 300 || responseCode > 307
							|| responseCode == 306
							|| responseCode == 304) {

						InputStream inputStream = conn.getInputStream();
						StringBuilder sb = new StringBuilder();
						BufferedReader rd = new BufferedReader(
								new InputStreamReader(inputStream, "EUC-KR"));

						String temp = "";
						while ((temp = rd.readLine()) != null) {
							sb.append(temp + "\n");
						}
						rd.close();
						result 	= sb.toString();
						Log.i("POST HTTPS", result);
					} else {
						Log.i(TAG, "redirect..");
						String loc = conn.getHeaderField("Location");
						if (url.contains(Constant.CATHARSIS_FR_9999)) {
							Constant.CATHARSIS_FR_9999 = loc;
						} else if (url.contains(Constant.FR_0001)) {
							Constant.FR_0001 = loc;
						} else if (url.contains(Constant.FR_0002)) {
							Constant.FR_0002 = loc;
						} else if (url.contains(Constant.FR_0003)) {
							Constant.FR_0003 = loc;
						}
						Log.i(TAG, "loc : " + loc);

						conn.disconnect();
						// Each 3xx starts one more task with the same params, so a chain of
						// redirects is followed one task per hop, and only the last task, which is
						// not cancelled, reports to commonJsonListener.
						requestJson(loc, params);
						cancel(true);
					}

				} catch (MalformedURLException | ProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				return null;
			}

			String result = "";
			@Override
			protected void onPostExecute(Void voids) {
				super.onPostExecute(voids);
				try {
					Log.i(TAG, "requestSecondJson response : " + this.result);
					JSONObject response = new JSONObject(this.result);
					// The flag is compared as text: a reply with flag "0000" reaches onResponse
					// and one with flag "9001" reaches onFailed, with the whole object passed
					// either way.
					String flag = response.getString("flag");
					if (flag.equals("0000")) {
						if(commonJsonListener != null) {
							commonJsonListener.onResponse(response);
						}
					} else {
						if(commonJsonListener != null) {
							commonJsonListener.onFailed(response);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					if(commonJsonListener != null) {
						// onError takes no arguments, so the listener cannot tell a network
						// failure from a malformed or flagless body.
						commonJsonListener.onError();
					}
				}
			}
			
		}.execute();
	}
	
	/**
	 * The reply goes to the httpListener given here rather than to a stored listener, so
	 * concurrent calls can each have their own receiver. No flag check is made, and any JSON
	 * object reaches onResult.
	 */
	public void requestJson(final String url, final Map<String, Object> params, final HttpListener httpListener) {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... voids) {
				
				try {
					StringBuilder postData = new StringBuilder();
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();					
					conn.setInstanceFollowRedirects(false);
					conn.setDoOutput(params != null);

					if (params != null) {
						conn.setRequestMethod("POST");
						for (Entry<String, Object> param : params.entrySet()) {

							if (postData.length() != 0) {
								postData.append('&');
							}

							postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
							postData.append('=');
							postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
						}

						String sendData = postData.toString();
						byte[] data = sendData.getBytes("UTF-8");
						conn.getOutputStream().write(data);
					} else {
						conn.setRequestMethod("GET");
					}
					
					int responseCode = conn.getResponseCode();
					Log.i(TAG, "responseCode : " + responseCode);
					// normally, 3xx is redirect
					if (responseCode < 300 || responseCode > 307
							|| responseCode == 306
							|| responseCode == 304) {

						InputStream inputStream = conn.getInputStream();
						StringBuilder sb = new StringBuilder();
						BufferedReader rd = new BufferedReader(
								new InputStreamReader(inputStream, "EUC-KR"));

						String temp = "";
						while ((temp = rd.readLine()) != null) {
							sb.append(temp + "\n");
						}
						rd.close();
						result 	= sb.toString();
						Log.i("POST HTTPS", result);
					} else {
						Log.i(TAG, "redirect..");
						String loc = conn.getHeaderField("Location");
						if (url.contains(Constant.CATHARSIS_FR_9999)) {
							Constant.CATHARSIS_FR_9999 = loc;
						} else if (url.contains(Constant.FR_0001)) {
							Constant.FR_0001 = loc;
						} else if (url.contains(Constant.FR_0002)) {
							Constant.FR_0002 = loc;
						} else if (url.contains(Constant.FR_0003)) {
							Constant.FR_0003 = loc;
						}
						Log.i(TAG, "loc : " + loc);

						conn.disconnect();
						// The same httpListener travels with the retry, so the reply from the
						// redirect target reaches the caller's listener.
						requestJson(loc, params, httpListener);
						cancel(true);
					}

				} catch (MalformedURLException | ProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				return null;
			}

			String result = "";
			@Override
			protected void onPostExecute(Void voids) {
				super.onPostExecute(voids);
				try {
					Log.i(TAG, "requestSecondJson response : " + this.result);
					JSONObject response = new JSONObject(this.result);
					// httpListener is called without a null check, so callers must pass one.
					httpListener.onResult(response);

				} catch (JSONException e) {
					e.printStackTrace();
					// A failed request or a parse failure is reported with code -1 and an empty message.
					httpListener.onError(-1, "");
				}
			}
			
		}.execute();
	}
}

package kr.co.dalrotec.pdfviewer.volley;

import org.json.JSONObject;

/**
 * Receives the parsed body. onError gets -1 and "" when the request failed or the body is not
 * valid JSON.
 */
public interface HttpListener {
	public void onResult(JSONObject json);
	public void onError(int errCode, String msg);
}

/*
 * Receives replies from the named requestJson, one method per request name; Content and COUNT both
 * arrive in onResponse along with the name.
 */
package kr.co.dalrotec.pdfviewer.volley;

import org.json.JSONObject;

public interface JsonListener {
	
	public void onResponse(String name, JSONObject response);
	public void onResponse9999(JSONObject response);
	public void onResponse0001(JSONObject response);
	public void onResponse0002(JSONObject response);
	public void onResponse0003(JSONObject response);
	public void onResponseSeq(JSONObject response);
	
}

/*
 * Receives a JSON request's outcome: success body, failure body, or bodiless error.
 */
package kr.co.dalrotec.pdfviewer.volley;

import org.json.JSONObject;

public interface CommonJsonListener {
    void onResponse(JSONObject response);
    void onFailed(JSONObject response);
    void onError();
}

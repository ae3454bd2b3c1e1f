package kr.co.dalrotec.pdfviewer.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import kr.co.dalrotec.pdfviewer.custom.SnackpowerWebview;

/**
 * Shows the address given in the "url" extra in a SnackpowerWebview. The view places itself in
 * its own frame, so that frame is the screen's content.
 */
public class ActivityWebView extends AppCompatActivity {

    private SnackpowerWebview webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new SnackpowerWebview(this);
        setContentView(webView.getLayout());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    /**
     * Back first leaves a fullscreen custom view, such as a video, then the screen.
     */
    @Override
    public void onBackPressed() {
        if (webView.inCustomView()) {
            webView.hideCustomView();
        } else {
            super.onBackPressed();
        }
    }
}

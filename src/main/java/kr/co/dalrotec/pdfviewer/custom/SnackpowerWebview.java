/*
 * Wraps a WebView set up for JavaScript, zoom and wide-viewport pages inside a frame inflated from
 * a layout, and shows full-screen custom views such as HTML5 video. Construction inflates the
 * screen layout, puts this view in its main content frame, and wraps everything in an outer frame
 * that callers get from getLayout() and add to their own hierarchy. When a page asks for a custom
 * view, the chrome client hides the WebView and shows that view in a separate container.
 * inCustomView and hideCustomView let the hosting screen check for that view and close it. The
 * page title and load progress go to the hosting Activity's window.
 */
package kr.co.dalrotec.pdfviewer.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import kr.co.dalrotec.pdfviewer.R;

public class SnackpowerWebview extends WebView
{
    /**
     * Must be an Activity, because init and the chrome client cast it to one; any other Context
     * throws ClassCastException.
     */
    private Context mContext;
    private MyWebChromeClient mWebChromeClient;

    /**
     * Frame from the inflated layout that holds this WebView.
     */
    private FrameLayout mContentView;
    /**
     * Non-null exactly while a custom view is shown; it stops onShowCustomView from taking a
     * second view and makes onHideCustomView return when nothing is shown.
     */
    private View mCustomView;
    private FrameLayout mCustomViewContainer;
    /**
     * Saved so that hiding can tell the WebView its custom view is gone.
     */
    private WebChromeClient.CustomViewCallback mCustomViewCallback;

    // 브라우저이면서 메인화면이 되는 FrameLayout
    private FrameLayout mBrowserFrameLayout;

    /**
     * Outermost frame returned by getLayout(); it holds mBrowserFrameLayout at full size.
     */
    private FrameLayout mLayout;


    /**
     * Shared by every instance; addView only reads these params.
     */
    static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS =
            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    public SnackpowerWebview(Context context)
    {
        super(context);
        init(context);
    }

    public SnackpowerWebview(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    public SnackpowerWebview(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    private void init(Context con)
    {
        mContext = con;
        // The cast runs on every constructor path, so creating this view needs an Activity
        // context.
        Activity activity = (Activity)mContext;

        mLayout = new FrameLayout(mContext);
        // Inflate our UI from its XML layout description.
        mBrowserFrameLayout = (FrameLayout)LayoutInflater.from(activity)
                .inflate(R.layout.read_custom_screen, null);
        // Both ids must exist in read_custom_screen; otherwise findViewById returns null and later
        // calls on these frames fail.
        mContentView = (FrameLayout) mBrowserFrameLayout.findViewById(R.id.main_content);
        mCustomViewContainer = (FrameLayout) mBrowserFrameLayout.findViewById(R.id.fullscreen_custom_content);
        mLayout.addView(mBrowserFrameLayout, COVER_SCREEN_PARAMS);

        mWebChromeClient = new MyWebChromeClient();
        this.setWebChromeClient(mWebChromeClient);

        this.setWebViewClient(new MyWebViewClient());

        WebSettings webSettings = this.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // Wide viewport with overview mode makes pages use their viewport meta tag and open zoomed
        // out to the screen width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSaveFormData(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportMultipleWindows(false);

        // Makes the main content frame this view's parent; addView throws IllegalStateException if
        // the view already has a parent.
        mContentView.addView(this);
    }


    public FrameLayout getLayout()
    {
        return mLayout;
    }

    /**
     * Lets callers check whether a custom view is shown before calling hideCustomView().
     */
    public boolean inCustomView()
    {
        return (mCustomView != null);
    }

    public void hideCustomView() {
        // Goes through the chrome client so both close paths run the same steps; it does nothing
        // when no custom view is shown.
        mWebChromeClient.onHideCustomView();
    }



    private class MyWebChromeClient extends WebChromeClient
    {
        private Bitmap mDefaultVideoPoster;
        private View mVideoProgressView;

        public MyWebChromeClient()
        {
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback)
        {
            SnackpowerWebview.this.setVisibility(View.GONE);

            // if a view already exists then immediately terminate the new one
            if (mCustomView != null)
            {
                callback.onCustomViewHidden();
                return;
            }

            // The custom view goes into its own container, leaving the WebView's frame as it was
            // so the WebView can be shown again on hide.
            mCustomViewContainer.addView(view);
            mCustomView = view;
            mCustomViewCallback = callback;
            mCustomViewContainer.setVisibility(View.VISIBLE);
        }

        @Override
        public void onHideCustomView()
        {
            if (mCustomView == null) return;

            // Show the content frame again and hide the custom view.
            mContentView.setVisibility(View.VISIBLE);
            mCustomViewContainer.setVisibility(View.GONE);
            mCustomView.setVisibility(View.GONE);

            // Remove the custom view from its container.
            mCustomViewContainer.removeView(mCustomView);
            mCustomView = null;
            mCustomViewContainer.setVisibility(View.GONE);
            // Calls the callback saved in onShowCustomView to tell the WebView the custom view was
            // dismissed.
            mCustomViewCallback.onCustomViewHidden();

            // Show the web view.
            SnackpowerWebview.this.setVisibility(View.VISIBLE);
        }

        @Override
        public Bitmap getDefaultVideoPoster()
        {

            // Decoded once, then cached for later requests.
            if (mDefaultVideoPoster == null)
            {
                mDefaultVideoPoster = BitmapFactory.decodeResource(
                        SnackpowerWebview.this.getResources(), R.drawable.video_default);
            }
            return mDefaultVideoPoster;
        }

        @Override
        public View getVideoLoadingProgressView()
        {

            // Inflated once for this client and reused after that.
            if (mVideoProgressView == null)
            {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                mVideoProgressView = inflater.inflate(R.layout.read_video_loading_progress, null);
            }
            return mVideoProgressView;
        }

        @Override
        public void onReceivedTitle(WebView view, String title)
        {
          ((Activity) mContext).setTitle(title);
        }

        /**
         * WebView reports 0 to 100; multiplying by 100 maps that onto the window progress range of
         * 0 to 10000, so 50 becomes 5000, half the bar.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
           ((Activity) mContext).getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress * 100);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                                                       GeolocationPermissions.Callback callback)
        {
            // 위치 권한 요청 시 사용자에게 허용 여부를 묻는다.
            // Each outcome invokes the callback once: OK grants, while Cancel or dismissal denies.
            // retain is false, so the origin is asked again next time.
            new AlertDialog.Builder(mContext)
                    .setTitle(origin)
                    .setMessage("위치 정보 사용을 허용하시겠습니까?")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            callback.invoke(origin, true, false);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .show();
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage cm)
        {
            // Returning true marks each console message as handled, so WebView does not pass it to
            // its default logging.
            return true;
        }
    }

    private class MyWebViewClient extends  WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // false: WebView가 직접 URL을 로드한다.
            return false;
        }

        @Override
        public void onLoadResource(WebView view, String url)
        {
            // Only delegates to the default behavior.
            super.onLoadResource(view, url);
        }
    }
}

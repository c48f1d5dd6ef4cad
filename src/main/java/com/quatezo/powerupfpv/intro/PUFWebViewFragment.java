package com.quatezo.powerupfpv.intro;

import android.annotation.TargetApi;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quatezo.powerupfpv.R;

import static android.os.Build.VERSION_CODES.LOLLIPOP;

/**
 * This class is a fragment which shows a website in a web-browser WebView
 */
public class PUFWebViewFragment extends Fragment {
  @BindView(R.id.web_view) WebView webView;
  public static final String URL_ADDRESS = "url address";

  public static PUFWebViewFragment newInstance(String url) {
    Bundle args = new Bundle();
    args.putString(URL_ADDRESS, url);
    PUFWebViewFragment fragment = new PUFWebViewFragment();
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * We're creating the web view setting up whatever necessary to make YouTube videos
   * full screen and handling no connection when arrive.
   */
  @Nullable @Override public View onCreateView(LayoutInflater inflater,
      @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.webview_fragment_layout, container, false);
    ButterKnife.bind(this, view);
    // Throws if the fragment was not built through newInstance, because the arguments would be
    // null.
    String url = getArguments().getString(URL_ADDRESS);
    WebSettings webSettings = webView.getSettings();
    WebChromeClient chromeClient = getWebChromeClient(view);
    webSettings.setJavaScriptEnabled(true);
    // Without a window of their own, links meant for a new window open in this one.
    webSettings.setSupportMultipleWindows(false);
    // Lets embedded videos start without a tap.
    webSettings.setMediaPlaybackRequiresUserGesture(false);
    webSettings.setSupportZoom(true);
    // Before Lollipop the request-based shouldOverrideUrlLoading is not called, so the
    // string-based client is used there.
    if (Build.VERSION.SDK_INT >= LOLLIPOP) {
      webView.setWebViewClient(getClientForLollipop());
    } else {
      webView.setWebViewClient(getClient());
    }
    // Back first walks the page history; only when no page is left is the key passed on to close
    // the fragment.
    webView.setOnKeyListener((v, keyCode, event) -> {
      // Acting on key up alone keeps one press from going back twice.
      if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
          && webView.canGoBack()) {
        webView.goBack();
        return true;
      }
      return false;
    });
    webView.setWebChromeClient(chromeClient);
    webView.loadUrl(url);
    return view;
  }

  @NonNull private WebViewClient getClient() {
    return new WebViewClient() {
      // Returning true after loading in this view keeps links inside the WebView instead of an
      // outside browser.
      @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
      }

      // Before Marshmallow only this older callback is called, and only for the page itself.
      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        showNoInternetDialog(view);
      }
    };
  }

  private void showNoInternetDialog(WebView view) {
    // Blanking the page hides the browser's own error page behind the dialog.
    view.loadUrl("about:blank");
    view.setBackgroundColor(Color.BLACK);
    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
    builder.setMessage("You must be connected to the internet!").setTitle("No Internet").create()
        .show();
  }

  @NonNull private WebViewClient getClientForLollipop() {
    return new WebViewClient() {
      @TargetApi(Build.VERSION_CODES.LOLLIPOP)
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        view.loadUrl(request.getUrl().toString());
        return true;
      }

      @Override
      public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // A failed image or script leaves the page; only the page's own failure shows the dialog.
        if (request.isForMainFrame()) {
          showNoInternetDialog(view);
        }
      }

      // Lollipop calls only this older callback, and only for the page itself.
      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        showNoInternetDialog(view);
      }
    };
  }

  /**
   * The view passed in must sit inside a FrameLayout, or both casts below throw.
   */
  @NonNull private WebChromeClient getWebChromeClient(View view) {
    return new WebChromeClient() {
      private View mCustomView;
      private CustomViewCallback mCustomViewCallback;

      @Override
      public void onHideCustomView() {

        ((FrameLayout) view.getParent()).removeView(mCustomView);
        mCustomView = null;
        // Full screen ends by forcing portrait, whatever orientation was in use before.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mCustomViewCallback.onCustomViewHidden();
        mCustomViewCallback = null;
      }

      @Override
      public void onShowCustomView(View customView, CustomViewCallback callback) {
        // A second show request while one view is up closes the current one rather than stacking
        // views, and the new view is told at once that it is hidden.
        if (mCustomView != null) {
          onHideCustomView();
          callback.onCustomViewHidden();
          return;
        }
        mCustomView = customView;
        // Video goes full screen in landscape.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        mCustomViewCallback = callback;
        ((FrameLayout) view.getParent()).addView(mCustomView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
      }
    };
  }
}

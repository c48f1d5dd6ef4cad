package com.quatezo.powerupfpv.intro;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quatezo.powerupfpv.R;

/**
 * Binds the fragment's WebView. findRequiredViewAsType throws if web_view is missing from the
 * layout or is not a WebView.
 */
public class PUFWebViewFragment_ViewBinding<T extends PUFWebViewFragment> implements Unbinder {
  protected T target;

  @UiThread
  public PUFWebViewFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.webView = null;

    this.target = null;
  }
}

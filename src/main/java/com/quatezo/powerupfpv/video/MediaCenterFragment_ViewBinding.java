/*
 * Connects MediaCenterFragment to its inflated layout. The constructor looks up each view by id in
 * source and stores it in the fragment's matching field. It also attaches listeners that forward
 * check changes and clicks to the fragment's handler methods. It keeps every view that received a
 * listener so that unbind can detach those listeners, clear the fragment's fields and mark itself
 * cleared; a second unbind fails.
 */
package com.quatezo.powerupfpv.video;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quatezo.powerupfpv.R;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

/**
 * T lets the same binding serve a subclass of MediaCenterFragment; target holds the fragment until
 * unbind sets it to null.
 */
public class MediaCenterFragment_ViewBinding<T extends MediaCenterFragment> implements Unbinder {
  protected T target;

  /**
   * Each view that receives a listener is kept in one of these fields so unbind can remove that
   * listener later.
   */
  private View checkAllView;

  private View downloadButtonView;

  private View deleteMediaButtonView;

  private View cancelDownloadButtonView;

  private View successBackButtonView;

  private View deleteFilesConfirmButtonView;

  @UiThread
  public MediaCenterFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each lookup is by id within source; the quoted text names the field or method the view is
    // meant for, and it appears in the error raised when that view is missing.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.media_recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.downloadFooter = Utils.findRequiredView(source, R.id.download_footer, "field 'downloadFooter'");
    target.downloadingFooter = Utils.findRequiredView(source, R.id.downloading_footer, "field 'downloadingFooter'");
    target.downloadedCounter = Utils.findRequiredViewAsType(source, R.id.downloaded_media_counter, "field 'downloadedCounter'", TextView.class);
    target.maxToDownload = Utils.findRequiredViewAsType(source, R.id.max_to_download_number, "field 'maxToDownload'", TextView.class);
    target.downloadProgressbar = Utils.findRequiredViewAsType(source, R.id.download_progressbar, "field 'downloadProgressbar'", CircularProgressView.class);
    target.deleteAfterDownloadCheckBox = Utils.findRequiredViewAsType(source, R.id.delete_after_download_checkbox, "field 'deleteAfterDownloadCheckBox'", CheckBox.class);
    target.noMediaNotice = Utils.findRequiredView(source, R.id.no_media_notice, "field 'noMediaNotice'");
    target.downloadSuccessNotice = Utils.findRequiredView(source, R.id.download_success_notice, "field 'downloadSuccessNotice'");
    target.deleteMediaFilesNotice = Utils.findRequiredView(source, R.id.remove_media_check, "field 'deleteMediaFilesNotice'");
    target.downloadFooterGradient = Utils.findRequiredView(source, R.id.download_footer_gradient, "field 'downloadFooterGradient'");
    view = Utils.findRequiredView(source, R.id.check_all, "method 'onCheckAll'");
    checkAllView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCheckAll(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.download_button, "method 'downloadMedia'");
    downloadButtonView = view;
    // DebouncingOnClickListener drops further clicks that arrive in quick succession, so a fast
    // double tap reaches downloadMedia only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.downloadMedia();
      }
    });
    view = Utils.findRequiredView(source, R.id.delete_media_button, "method 'deleteMedia'");
    deleteMediaButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deleteMedia();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_download_button, "method 'onDownloadCancelledClicked'");
    cancelDownloadButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDownloadCancelledClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.success_back_button, "method 'onSuccessBackPressed'");
    successBackButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSuccessBackPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.delete_files_confirm_button, "method 'onDeleteFilesConfirmed'");
    deleteFilesConfirmButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteFilesConfirmed();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is null only after an earlier unbind, so a second call throws here instead of
    // clearing the bindings twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing the fragment's view fields stops it from referencing the released layout.
    target.recyclerView = null;
    target.downloadFooter = null;
    target.downloadingFooter = null;
    target.downloadedCounter = null;
    target.maxToDownload = null;
    target.downloadProgressbar = null;
    target.deleteAfterDownloadCheckBox = null;
    target.noMediaNotice = null;
    target.downloadSuccessNotice = null;
    target.deleteMediaFilesNotice = null;
    target.downloadFooterGradient = null;
    ((CompoundButton) checkAllView).setOnCheckedChangeListener(null);
    checkAllView = null;
    downloadButtonView.setOnClickListener(null);
    downloadButtonView = null;
    deleteMediaButtonView.setOnClickListener(null);
    deleteMediaButtonView = null;
    cancelDownloadButtonView.setOnClickListener(null);
    cancelDownloadButtonView = null;
    successBackButtonView.setOnClickListener(null);
    successBackButtonView = null;
    deleteFilesConfirmButtonView.setOnClickListener(null);
    deleteFilesConfirmButtonView = null;

    // target is cleared last, which marks this binding as cleared for the check at the start of
    // unbind.
    this.target = null;
  }
}

/*
 * Connects TranslateActivity's view fields to the views in its layout and sends clicks on four of
 * them to the activity's onViewClicked. The constructor looks up each view by resource ID through
 * the given Finder and casts it to the field's type. For the clickable views, it also keeps the
 * untyped View in a private field of this binding. unbind() later clears every assigned target
 * field, detaches the four listeners through those kept references, and drops the target, so each
 * binding can be unbound only once.
 */
package com.example.lwyread.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.example.lwyread.R;
import com.example.lwyread.view.ClearableEditText;
import com.example.lwyread.view.RecordButton;

public class TranslateActivity_ViewBinding<T extends TranslateActivity> implements Unbinder {
  protected T target;

  /**
   * These four View references let unbind remove the click listeners even after the activity's own
   * fields for the same views have been set to null.
   */
  private View mSrcSoundView;

  private View mRltLytTransVoiceView;

  private View mTransSoundView;

  private View mTransCommitView;

  /**
   * Every lookup is required: if an ID is missing, the Finder throws, and the description string
   * passed with it names the field, and the method where one is bound, in that error.
   */
  public TranslateActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.mTitle = finder.findRequiredViewAsType(source, R.id.tv_common_title, "field 'mTitle'", TextView.class);
    target.mToolbar = finder.findRequiredViewAsType(source, R.id.toolbar_common_tools, "field 'mToolbar'", Toolbar.class);
    target.mSrcTxt = finder.findRequiredViewAsType(source, R.id.tv_trans_txt, "field 'mSrcTxt'", TextView.class);
    target.mSrcContainer = finder.findRequiredViewAsType(source, R.id.sv_trans_container, "field 'mSrcContainer'", ScrollView.class);
    target.mSrcImg = finder.findRequiredViewAsType(source, R.id.iv_trans_img, "field 'mSrcImg'", ImageView.class);
    // Uses findRequiredView followed by castView rather than findRequiredViewAsType, because the
    // untyped View is also needed to attach the listener and to keep for unbind.
    view = finder.findRequiredView(source, R.id.iv_trans_sound, "field 'mSrcSound' and method 'onViewClicked'");
    target.mSrcSound = finder.castView(view, R.id.iv_trans_sound, "field 'mSrcSound'", ImageView.class);
    mSrcSoundView = view;
    // The debouncing listener ignores a click that arrives before the previous one has been
    // handled, so a quick double tap calls onViewClicked once. All four clickable views share that
    // one handler, which receives the tapped View as its argument.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mTransTxt = finder.findRequiredViewAsType(source, R.id.edtTxt_trans_txt, "field 'mTransTxt'", ClearableEditText.class);
    target.mTransLong = finder.findRequiredViewAsType(source, R.id.tv_trans_long, "field 'mTransLong'", TextView.class);
    view = finder.findRequiredView(source, R.id.rltLyt_trans_voice, "field 'mRltLytTransVoice' and method 'onViewClicked'");
    target.mRltLytTransVoice = finder.castView(view, R.id.rltLyt_trans_voice, "field 'mRltLytTransVoice'", RelativeLayout.class);
    mRltLytTransVoiceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mTransSoundIcon = finder.findRequiredViewAsType(source, R.id.iv_trans_sound_icon, "field 'mTransSoundIcon'", ImageView.class);
    view = finder.findRequiredView(source, R.id.btn_trans_sound, "field 'mTransSound' and method 'onViewClicked'");
    target.mTransSound = finder.castView(view, R.id.btn_trans_sound, "field 'mTransSound'", RecordButton.class);
    mTransSoundView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_trans_commit, "field 'mTransCommit' and method 'onViewClicked'");
    target.mTransCommit = finder.castView(view, R.id.btn_trans_commit, "field 'mTransCommit'", Button.class);
    mTransCommitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second call finds target null and throws here, before it can reach setOnClickListener on
    // views already cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTitle = null;
    target.mToolbar = null;
    target.mSrcTxt = null;
    target.mSrcContainer = null;
    target.mSrcImg = null;
    target.mSrcSound = null;
    target.mTransTxt = null;
    target.mTransLong = null;
    target.mRltLytTransVoice = null;
    target.mTransSoundIcon = null;
    target.mTransSound = null;
    target.mTransCommit = null;

    // Removing each listener frees the anonymous listener, which holds a reference to the target,
    // from the view.
    mSrcSoundView.setOnClickListener(null);
    mSrcSoundView = null;
    mRltLytTransVoiceView.setOnClickListener(null);
    mRltLytTransVoiceView = null;
    mTransSoundView.setOnClickListener(null);
    mTransSoundView = null;
    mTransCommitView.setOnClickListener(null);
    mTransCommitView = null;

    // Clearing target is what makes the null check above reject any later unbind.
    this.target = null;
  }
}

/*
 * Binds the views of an UpDocActivity layout to the activity's fields and sends clicks on seven
 * views to its single click method. The constructor looks each id up through the Finder, casts it
 * to the field's type and keeps every clickable view in a private field. unbind uses those fields
 * to remove the listeners, then nulls the activity's view fields. unbind can run only once: it
 * clears target, so a second call throws IllegalStateException.
 */
package com.example.lwyread.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.example.lwyread.R;
import com.example.lwyread.view.ClearableEditText;

public class UpDocActivity_ViewBinding<T extends UpDocActivity> implements Unbinder {
  /**
   * Held until unbind; a null value marks the bindings as cleared.
   */
  protected T target;

  /**
   * Each clickable view is kept here only so that unbind can remove its listener later.
   */
  private View ivRemoveView;

  private View btTypeDocView;

  private View btTypeImgView;

  private View btTypeTextView;

  private View ivImgView;

  private View btnTransView;

  private View ivPickImgView;

  /**
   * Every lookup is required, and the description string names the field and method in the
   * Finder's error when an id is missing from the layout.
   */
  public UpDocActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.tv_fname = finder.findRequiredViewAsType(source, R.id.tv_fname, "field 'tv_fname'", TextView.class);
    view = finder.findRequiredView(source, R.id.iv_remove, "field 'iv_remove' and method 'click'");
    target.iv_remove = finder.castView(view, R.id.iv_remove, "field 'iv_remove'", ImageView.class);
    ivRemoveView = view;
    // The debouncing listener drops rapid repeat taps before passing a click on.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All seven clickable views share target.click, so click must tell them apart by the view
        // it receives.
        target.click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.bt_type_doc, "field 'bt_type_doc' and method 'click'");
    target.bt_type_doc = finder.castView(view, R.id.bt_type_doc, "field 'bt_type_doc'", Button.class);
    btTypeDocView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.bt_type_img, "field 'bt_type_img' and method 'click'");
    target.bt_type_img = finder.castView(view, R.id.bt_type_img, "field 'bt_type_img'", Button.class);
    btTypeImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.bt_type_text, "field 'bt_type_text' and method 'click'");
    target.bt_type_text = finder.castView(view, R.id.bt_type_text, "field 'bt_type_text'", Button.class);
    btTypeTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    target.ll_doc = finder.findRequiredViewAsType(source, R.id.ll_doc, "field 'll_doc'", LinearLayout.class);
    target.ll_text = finder.findRequiredViewAsType(source, R.id.ll_text, "field 'll_text'", LinearLayout.class);
    target.ll_img = finder.findRequiredViewAsType(source, R.id.ll_img, "field 'll_img'", LinearLayout.class);
    view = finder.findRequiredView(source, R.id.iv_img, "field 'iv_img' and method 'click'");
    target.iv_img = finder.castView(view, R.id.iv_img, "field 'iv_img'", ImageView.class);
    ivImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    target.et_srcText = finder.findRequiredViewAsType(source, R.id.et_srcText, "field 'et_srcText'", ClearableEditText.class);
    target.et_phone = finder.findRequiredViewAsType(source, R.id.et_phone, "field 'et_phone'", EditText.class);
    target.sp_day = finder.findRequiredViewAsType(source, R.id.sp_day, "field 'sp_day'", Spinner.class);
    // btn_trans and iv_pick_img have no field on the activity; they are bound only for clicks.
    view = finder.findRequiredView(source, R.id.btn_trans, "method 'click'");
    btnTransView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_pick_img, "method 'click'");
    ivPickImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, after which the stored views would already be null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tv_fname = null;
    target.iv_remove = null;
    target.bt_type_doc = null;
    target.bt_type_img = null;
    target.bt_type_text = null;
    target.ll_doc = null;
    target.ll_text = null;
    target.ll_img = null;
    target.iv_img = null;
    target.et_srcText = null;
    target.et_phone = null;
    target.sp_day = null;

    // Removing each listener drops the view's reference to the anonymous listener and, through it,
    // to the activity.
    ivRemoveView.setOnClickListener(null);
    ivRemoveView = null;
    btTypeDocView.setOnClickListener(null);
    btTypeDocView = null;
    btTypeImgView.setOnClickListener(null);
    btTypeImgView = null;
    btTypeTextView.setOnClickListener(null);
    btTypeTextView = null;
    ivImgView.setOnClickListener(null);
    ivImgView = null;
    btnTransView.setOnClickListener(null);
    btnTransView = null;
    ivPickImgView.setOnClickListener(null);
    ivPickImgView = null;

    // Cleared last, so that the null check above rejects any later call.
    this.target = null;
  }
}

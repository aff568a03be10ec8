/*
 * Binds sixteen views of DocTransHisActivity to its fields. Clicks on the agree, refuse, pay and
 * give-up buttons and on the iv_Tran_doc view all go to the single onViewClicked handler, which
 * receives the tapped view. The constructor runs each lookup in order, and any required view
 * missing from the layout throws and stops binding part way. unbind nulls all sixteen fields,
 * removes the five listeners and may run only once.
 */
package com.example.lwyread.activity;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.example.lwyread.R;

public class DocTransHisActivity_ViewBinding<T extends DocTransHisActivity> implements Unbinder {
  protected T target;

  /**
   * Each of these five fields keeps a clicked view so unbind can detach its listener after the
   * activity fields are cleared.
   */
  private View view2131689660;

  private View view2131689661;

  private View view2131689663;

  private View view2131689664;

  /**
   * This field holds the iv_Tran_doc view, which the activity has no field for, so this is its
   * only reference.
   */
  private View view2131689652;

  public DocTransHisActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.mTitle = finder.findRequiredViewAsType(source, R.id.tv_common_title, "field 'mTitle'", TextView.class);
    target.mToolbar = finder.findRequiredViewAsType(source, R.id.toolbar_common_tools, "field 'mToolbar'", Toolbar.class);
    // The et_price and et_time views are cast as TextView, while et_option is cast as EditText.
    target.et_price = finder.findRequiredViewAsType(source, R.id.et_price, "field 'et_price'", TextView.class);
    target.et_time = finder.findRequiredViewAsType(source, R.id.et_time, "field 'et_time'", TextView.class);
    target.et_option = finder.findRequiredViewAsType(source, R.id.et_option, "field 'et_option'", EditText.class);
    target.gl_timeprice = finder.findRequiredViewAsType(source, R.id.gl_timeprice, "field 'gl_timeprice'", GridLayout.class);
    target.gl_opt = finder.findRequiredViewAsType(source, R.id.gl_opt, "field 'gl_opt'", GridLayout.class);
    target.ll_btns = finder.findRequiredViewAsType(source, R.id.ll_btns, "field 'll_btns'", LinearLayout.class);
    target.ll_btns2 = finder.findRequiredViewAsType(source, R.id.ll_btns2, "field 'll_btns2'", LinearLayout.class);
    target.ll_doc_view = finder.findRequiredViewAsType(source, R.id.ll_doc_view, "field 'll_doc_view'", LinearLayout.class);
    target.workflowRecyclerView = finder.findRequiredViewAsType(source, R.id.workflow_recycler, "field 'workflowRecyclerView'", RecyclerView.class);
    view = finder.findRequiredView(source, R.id.btn_agree, "field 'btn_agree' and method 'onViewClicked'");
    target.btn_agree = finder.castView(view, R.id.btn_agree, "field 'btn_agree'", Button.class);
    view2131689660 = view;
    // The debouncing listener stops a quick double tap from calling onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_refuse, "field 'btn_refuse' and method 'onViewClicked'");
    target.btn_refuse = finder.castView(view, R.id.btn_refuse, "field 'btn_refuse'", Button.class);
    view2131689661 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_pay, "field 'btn_pay' and method 'onViewClicked'");
    target.btn_pay = finder.castView(view, R.id.btn_pay, "field 'btn_pay'", Button.class);
    view2131689663 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_giveup, "field 'btn_giveup' and method 'onViewClicked'");
    target.btn_giveup = finder.castView(view, R.id.btn_giveup, "field 'btn_giveup'", Button.class);
    view2131689664 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tv_doc_name = finder.findRequiredViewAsType(source, R.id.tv_doc_name, "field 'tv_doc_name'", TextView.class);
    // The iv_Tran_doc view is looked up only for its click, yet findRequiredView still makes
    // binding fail if it is missing.
    view = finder.findRequiredView(source, R.id.iv_Tran_doc, "method 'onViewClicked'");
    view2131689652 = view;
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
    // A null target means unbind already ran, so a second call throws before touching any view.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTitle = null;
    target.mToolbar = null;
    target.et_price = null;
    target.et_time = null;
    target.et_option = null;
    target.gl_timeprice = null;
    target.gl_opt = null;
    target.ll_btns = null;
    target.ll_btns2 = null;
    target.ll_doc_view = null;
    target.workflowRecyclerView = null;
    target.btn_agree = null;
    target.btn_refuse = null;
    target.btn_pay = null;
    target.btn_giveup = null;
    target.tv_doc_name = null;

    // The listeners are removed through the stored views, because the button fields above were
    // just nulled.
    view2131689660.setOnClickListener(null);
    view2131689660 = null;
    view2131689661.setOnClickListener(null);
    view2131689661 = null;
    view2131689663.setOnClickListener(null);
    view2131689663 = null;
    view2131689664.setOnClickListener(null);
    view2131689664 = null;
    view2131689652.setOnClickListener(null);
    view2131689652 = null;

    // Clearing the target makes any later unbind call hit the check above.
    this.target = null;
  }
}

/*
 * Looks up the fragment's views in the inflated layout, fills its bound fields, and wires the scan
 * and classroom buttons to their click methods through debouncing click listeners. unbind nulls
 * those fields and removes both listeners. It works only once: a second call throws
 * IllegalStateException.
 */
package com.bravano.vvportal.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.publish.app.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BookshelfFragment_ViewBinding implements Unbinder {
  private BookshelfFragment target;

  /**
   * The button views are kept here so unbind can remove their listeners after the fragment's
   * fields are nulled.
   */
  private View learnScanView;
  private View learnClassView;

  public BookshelfFragment_ViewBinding(final BookshelfFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup is required and typed, so a missing id or a view of the wrong class fails at
    // bind time.
    target.rv = Utils.findRequiredViewAsType(source, R.id.rv_book_shelf, "field 'rv'", RecyclerView.class);
    target.rvLearn = Utils.findRequiredViewAsType(source, R.id.rv_book_shelf_learn, "field 'rvLearn'", RecyclerView.class);
    target.groupLearn = Utils.findRequiredViewAsType(source, R.id.group_book_shelf_learn, "field 'groupLearn'", SmartRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_learn_page_scan, "field 'btnLearnScan' and method 'onLearnScanClick'");
    target.btnLearnScan = view;
    learnScanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLearnScanClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_learn_page_classroom, "field 'btnLearnClass' and method 'onLearnClassClick'");
    target.btnLearnClass = view;
    learnClassView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLearnClassClick();
      }
    });
  }

  @Override
  public void unbind() {
    BookshelfFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first is what makes a repeated unbind throw.
    this.target = null;

    target.rv = null;
    target.rvLearn = null;
    target.groupLearn = null;
    target.btnLearnScan = null;
    target.btnLearnClass = null;

    learnScanView.setOnClickListener(null);
    learnScanView = null;
    learnClassView.setOnClickListener(null);
    learnClassView = null;
  }
}

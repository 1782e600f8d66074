/*
 * Binds the personal page's views to a PersonalFragment. The constructor looks up each view by id
 * in the source view, stores it in the fragment's fields, wires debounced clicks to the fragment's
 * handlers and reads a few colours and sizes. unbind undoes the view part. The constructor must
 * run once the layout exists, and unbind at most once, after which the fragment holds no views.
 */
package com.bravano.vvportal.personal;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravano.vvportal.customview.ArcImageView;
import com.publish.app.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class PersonalFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null means the bindings are already gone.
   */
  private PersonalFragment target;

  /**
   * Each view that got a listener is kept here, even when the fragment has no field for it, so
   * unbind can remove the listener.
   */
  private View menuView;
  private View returnView;
  private View scanView;
  private View settingView;
  private View userLogoView;
  private View vipCenterView;

  /**
   * The clicked views are kept in fields so unbind can detach their listeners.
   */
  public PersonalFragment_ViewBinding(final PersonalFragment target, View source) {
    this.target = target;

    View view;
    // The findRequired calls throw if the id is absent or, for the typed ones, if the view has
    // another type; the quoted text names the field or method in that message.
    target.srl = Utils.findRequiredViewAsType(source, R.id.sml_personal_surface, "field 'srl'", SmartRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.personal_btn_menu, "field 'btnMenu' and method 'onMenuClick'");
    target.btnMenu = view;
    menuView = view;
    // A DebouncingOnClickListener drops further clicks until a re-enable posted to the main thread
    // runs, so a fast double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMenuClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_personal_user_logo, "field 'ivUserLogo' and method 'onUserHeadClick'");
    // The view is found once and then cast, so the field and the click listener refer to the same
    // ImageView.
    target.ivUserLogo = Utils.castView(view, R.id.iv_personal_user_logo, "field 'ivUserLogo'", ImageView.class);
    userLogoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUserHeadClick();
      }
    });
    target.ivHeaderBg = Utils.findRequiredViewAsType(source, R.id.iv_personal_header_bg, "field 'ivHeaderBg'", ArcImageView.class);
    target.tvUserLogo = Utils.findRequiredViewAsType(source, R.id.tv_personal_user_logo, "field 'tvUserLogo'", TextView.class);
    target.tvVipLabel = Utils.findRequiredViewAsType(source, R.id.tv_level_label, "field 'tvVipLabel'", TextView.class);
    target.tvUserLogoVip = Utils.findRequiredViewAsType(source, R.id.tv_vip_user_logo_name, "field 'tvUserLogoVip'", TextView.class);
    target.groupHeaderHeader = Utils.findRequiredView(source, R.id.personal_header_header, "field 'groupHeaderHeader'");
    target.groupVipBtn = Utils.findRequiredViewAsType(source, R.id.personal_header_vip_btn, "field 'groupVipBtn'", Group.class);
    target.groupUserLogoVip = Utils.findRequiredViewAsType(source, R.id.personal_header_user_vip, "field 'groupUserLogoVip'", Group.class);
    target.groupBtn = Utils.findRequiredViewAsType(source, R.id.personal_group_btn, "field 'groupBtn'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_top_bar_scan, "field 'btnScan' and method 'onMicroLibScanClick'");
    target.btnScan = view;
    scanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMicroLibScanClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_top_bar_return, "field 'btnReturn' and method 'onMicroLibReturnClick'");
    target.btnReturn = view;
    returnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMicroLibReturnClick();
      }
    });
    // The top bar's setting view gets a field but no listener, while personal_btn_setting below
    // gets a listener but no field.
    target.btnSetting = Utils.findRequiredView(source, R.id.btn_top_bar_setting, "field 'btnSetting'");
    view = Utils.findRequiredView(source, R.id.personal_btn_setting, "method 'onSettingClick'");
    settingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSettingClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_vip_center, "method 'onVipCenterClick'");
    vipCenterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVipCenterClick();
      }
    });

    // Colours and sizes are read once here from the source view's context; unbind leaves these int
    // fields as they are.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.yueColor = ContextCompat.getColor(context, R.color.selectedTextColor);
    target.dictColor = ContextCompat.getColor(context, R.color.dict_text_color);
    target.tvUserLogoMaxWidth = res.getDimensionPixelSize(R.dimen.personal_tv_user_logo_max_width);
    target.tvUserLogoMaxWidthVip = res.getDimensionPixelSize(R.dimen.personal_tv_user_logo_max_width_vip);
  }

  /**
   * The target is cleared first, so a second call throws instead of unbinding twice. All bound
   * view fields are nulled, and the listeners are detached from the clicked views.
   */
  @Override
  public void unbind() {
    PersonalFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the fragment from holding views after they are gone.
    target.srl = null;
    target.btnMenu = null;
    target.ivUserLogo = null;
    target.ivHeaderBg = null;
    target.tvUserLogo = null;
    target.tvVipLabel = null;
    target.tvUserLogoVip = null;
    target.groupHeaderHeader = null;
    target.groupVipBtn = null;
    target.groupUserLogoVip = null;
    target.groupBtn = null;
    target.btnScan = null;
    target.btnReturn = null;
    target.btnSetting = null;

    // The anonymous listeners hold the target, so detaching them breaks the link from each view
    // back to the fragment.
    menuView.setOnClickListener(null);
    menuView = null;
    returnView.setOnClickListener(null);
    returnView = null;
    scanView.setOnClickListener(null);
    scanView = null;
    settingView.setOnClickListener(null);
    settingView = null;
    userLogoView.setOnClickListener(null);
    userLogoView = null;
    vipCenterView.setOnClickListener(null);
    vipCenterView = null;
  }
}

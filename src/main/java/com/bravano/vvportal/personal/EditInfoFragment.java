/*
 * Shows the signed-in user's profile fields and lets the user edit them through picker and editor
 * dialogs. Each row opens a dialog. The dialog's choice comes back as an EventBus event, and the
 * handlers turn it into a StatisticsUtil.modifyInfo call tagged with an info type. The outcome
 * arrives as an "edit_info_success" or "edit_info_fail" broadcast to EditInfoReceiver, which
 * refreshes the matching row through handleEditSuccess or shows an error toast. onCreate must run
 * before onCreateView, because it fills fragmentManager, headSize and provinceArray, which the
 * view code reads; both need the activity set in onAttachContext.
 */
package com.bravano.vvportal.personal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import base.BaseFragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.publish.app.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.microlib.MicroLibActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import event.DatePickedEvent;
import event.GenderPickedEvent;
import event.NickNameModEvent;
import event.ProvincePickedEvent;

import helper.BitmapHelper;
import helper.DateUtil;
import helper.IconTools;
import util.LayoutCalculator;
import helper.PermissionHelper;

import image.ImageLoader;

import callback.ReturnCallback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import network.ServerApi;
import network.WorkerData;

import stats.StatisticsUtil;

import util.ClickUtil;
import util.ShelfTracker;
import util.TextViewUtil;

/**
 * Implements HeadPickCallback so the head picker dialog can ask this fragment for camera or
 * storage access.
 */
public class EditInfoFragment extends BaseFragment implements View.OnClickListener, UserHeadPickerDialog.HeadPickCallback {
    private HostActivity activity;
    private FragmentManager fragmentManager;
    private String tag;

    private Unbinder unbinder;

    private PopupFragmentTitle titleBar;

    private View headLayout;

    private CircleImageView headImage;

    private View accountLayout;

    private TextView accountText;

    private View birthdayLayout;

    private TextView birthdayText;

    private View provinceLayout;

    private TextView provinceText;

    private View genderLayout;

    private TextView genderText;

    private View nickNameLayout;

    private TextView nickNameText;

    private View stuNumLayout;

    private TextView stuNumText;

    private View stuNameLayout;

    private TextView stuNameText;

    private View modifyPasswordLayout;

    private View bl3Layout;

    private View bl2Layout;

    private ReturnCallback headCallback;
    private EditInfoCallback callback;

    /**
     * Indexed by province code minus one: stored code 3 reads provinceArray[2], and
     * onProvincePicked maps a picked name back to index plus one.
     */
    private String[] provinceArray;

    /**
     * Pixel size of the head image, used as the crop width and height and as the divisor for the
     * decode sample size in cropAvatarImage.
     */
    private int headSize;

    /**
     * Value of IconTools.useDefaultHead() taken once in onCreate; decides whether the head row and
     * the bl3/bl2 layouts are shown.
     */
    private boolean isRestricted;

    /**
     * Created and registered in onCreate, and unregistered in onDestroy, so it outlives the view
     * between onDestroyView and onDestroy.
     */
    private EditInfoReceiver receiver;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_info, container, false);
        unbinder = ButterKnife.bind(this, view);
        bindViews(view);
        bindClickListeners();
        // Runs after bindClickListeners because setOnClickListener makes a view clickable again,
        // which would undo the setClickable(false) calls that refreshUserInfo makes on the account
        // row.
        refreshUserInfo();
        // A head picker already held by the fragment manager under "frag_head" gets this fragment
        // as its callback, so it reports to this instance.
        bindHeadPickerCallback();
        if (isRestricted) {
            headLayout.setVisibility(View.GONE);
            bl3Layout.setVisibility(View.GONE);
            bl2Layout.setVisibility(View.GONE);
        } else {
            headLayout.setVisibility(View.VISIBLE);
            bl3Layout.setVisibility(View.VISIBLE);
            bl2Layout.setVisibility(View.VISIBLE);
            loadHeadImage();
        }
        // consume all touches on the root view
        view.setOnTouchListener((v, event) -> true);
        // Paired with the unregister in onDestroyView, so picker events are only handled while
        // this view exists.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        return view;
    }

    private void bindViews(View view) {
        titleBar = view.findViewById(R.id.pft_edit_info);
        modifyPasswordLayout = view.findViewById(R.id.rl_edit_info_modify_password);
        bl3Layout = view.findViewById(R.id.bl3);
        bl2Layout = view.findViewById(R.id.bl2);
        headLayout = view.findViewById(R.id.rl_edit_info_head);
        headImage = view.findViewById(R.id.iv_edit_info_head);
        accountLayout = view.findViewById(R.id.rl_edit_info_account);
        accountText = view.findViewById(R.id.tv_edit_info_account);
        birthdayLayout = view.findViewById(R.id.rl_edit_info_birthday);
        birthdayText = view.findViewById(R.id.tv_edit_info_birthday);
        provinceLayout = view.findViewById(R.id.rl_edit_info_province);
        provinceText = view.findViewById(R.id.tv_edit_info_province);
        genderLayout = view.findViewById(R.id.rl_edit_info_gender);
        genderText = view.findViewById(R.id.tv_edit_info_gender);
        nickNameLayout = view.findViewById(R.id.rl_edit_info_nick_name);
        nickNameText = view.findViewById(R.id.tv_edit_info_nick_name);
        stuNumLayout = view.findViewById(R.id.rl_edit_info_stu_num);
        stuNumText = view.findViewById(R.id.tv_edit_info_stu_num);
        stuNameLayout = view.findViewById(R.id.rl_edit_info_stu_name);
        stuNameText = view.findViewById(R.id.tv_edit_info_stu_name);
    }

    private void bindClickListeners() {
        nickNameLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        genderLayout.setOnClickListener(this);
        provinceLayout.setOnClickListener(this);
        modifyPasswordLayout.setOnClickListener(this);
        headLayout.setOnClickListener(this);
        accountLayout.setOnClickListener(this);
        stuNumLayout.setOnClickListener(this);
        stuNameLayout.setOnClickListener(this);
        titleBar.setPTFReturnCallback(this::onTitleReturn);
        // Relies on activity being set already; the title style depends on whether the host is a
        // MicroLibActivity.
        titleBar.applyStyle(activity instanceof MicroLibActivity, activity.getTitleStyle());
    }

    private void bindHeadPickerCallback() {
        Fragment f = fragmentManager.findFragmentByTag("frag_head");
        if (f != null) {
            UserHeadPickerDialog d = (UserHeadPickerDialog) f;
            d.setCallback(this);
        }
    }

    /**
     * Does nothing when there is no current user. Each row is filled from the user object, and a
     * null nickname or student number leaves the row's previous text in place.
     */
    void refreshUserInfo() {
        if (BaseApplication.instance.getUser() != null) {
            if (BaseApplication.instance.getUser().canModifyPassword())
                modifyPasswordLayout.setVisibility(View.VISIBLE);
            else
                modifyPasswordLayout.setVisibility(View.GONE);

            // With no account, the row shows, in order of preference: the account label; a green
            // bind prompt with the row clickable, when binding is allowed and nothing is bound
            // yet; otherwise the bound account in grey and not clickable.
            if (TextUtils.isEmpty(BaseApplication.instance.getUser().account)) {
                if (!TextUtils.isEmpty(BaseApplication.instance.getUser().accountLabel)) {
                    TextViewUtil.setText(accountText, BaseApplication.instance.getUser().accountLabel);
                } else if (BaseApplication.instance.getUser().canBindAccount() && TextUtils.isEmpty(BaseApplication.instance.getUser().boundAccount)) {
                    TextViewUtil.setTextRes(accountText, R.string.s0022);
                    accountText.setTextColor(Color.parseColor("#67b214"));
                    accountLayout.setClickable(true);
                } else {
                    TextViewUtil.setText(accountText, BaseApplication.instance.getUser().boundAccount);
                    accountText.setTextColor(Color.parseColor("#8a8a8a"));
                    accountLayout.setClickable(false);
                }
            } else {
                TextViewUtil.setText(accountText, BaseApplication.instance.getUser().account);
                accountLayout.setClickable(false);
            }

            if (BaseApplication.instance.getUser().nickName != null)
                nickNameText.setText(BaseApplication.instance.getUser().nickName);

            // A birthday of 0 means unset; any other value is treated as epoch milliseconds and
            // formatted with DateUtil's date format.
            if (BaseApplication.instance.getUser().birthday == 0)
                birthdayText.setText("");
            else {
                TextViewUtil.setText(birthdayText, DateUtil.getDateFormat().format(new Date(BaseApplication.instance.getUser().birthday)));
            }

            // Province codes are 1-based and 0 or below means unset, e.g. code 1 shows
            // provinceArray[0].
            if (BaseApplication.instance.getUser().province <= 0)
                TextViewUtil.setText(provinceText, "");
            else {
                TextViewUtil.setText(provinceText, provinceArray[BaseApplication.instance.getUser().province - 1]);
            }

            // Gender 1 and 2 each get their own string; any other value leaves the row empty.
            if (BaseApplication.instance.getUser().gender == 1)
                genderText.setText(getResources().getString(R.string.sts_15010));
            else if (BaseApplication.instance.getUser().gender == 2)
                genderText.setText(getResources().getString(R.string.sts_15013));
            else
                genderText.setText("");

            // Student rows are hidden for guests or when the config turns student info off;
            // otherwise both rows are shown and filled.
            if (!BaseApplication.instance.config.isStudentInfoEnabled() || BaseApplication.instance.getUser().isGuest()) {
                stuNumLayout.setVisibility(View.GONE);
                stuNameLayout.setVisibility(View.GONE);
            } else {
                stuNumLayout.setVisibility(View.VISIBLE);
                stuNameLayout.setVisibility(View.VISIBLE);
                showStuNum();
                showStuName();
            }
        }
    }

    private void showHeadPicker() {
        UserHeadPickerDialog dialog = UserHeadPickerDialog.newInstance();
        dialog.setCallback(this);
        // The tag must stay "frag_head", because bindHeadPickerCallback looks the dialog up by it.
        dialog.show(fragmentManager, "frag_head");
    }

    private void showBirthdayPicker() {
        // Type 1 is the only DatePickedEvent type that onDatePicked acts on.
        BirthdayPickerDialog.newInstance(BaseApplication.instance.getUser().birthday, 1).show(fragmentManager, "frag_date_picker");
    }

    private void showGenderPicker() {
        // GenderPickerDialog puts this type into its GenderPickedEvent, and onGenderPicked only
        // acts on type 1.
        GenderPickerDialog.newInstance(1).show(fragmentManager, "frag_gender_picker");
    }

    /**
     * One editor dialog serves the nickname (type 1), student number (type 3) and student name
     * (type 4), all under one tag that dismissNickNameEditor uses to close it.
     */
    private void showNickNameEditor(String value, int type) {
        EditNickNameDialogFragment.newInstance(value, type).show(fragmentManager, "frag_mod_nick_name");
    }

    private void showModifyPassword() {
        ModifyPasswordDialogFragment.newInstance().show(fragmentManager, "frag_mod_pwd");
    }

    private void showStuNum() {
        if (BaseApplication.instance.getUser().studentNumber != null)
            stuNumText.setText(BaseApplication.instance.getUser().studentNumber);
    }

    private void showStuName() {
        // Null and empty names both show as an empty string.
        stuNameText.setText(TextUtils.isEmpty(BaseApplication.instance.getUser().studentName) ? "" : BaseApplication.instance.getUser().studentName);
    }

    private void showProvincePicker() {
        ProvincePickerDialog.newInstance(1).show(fragmentManager, "frag_province_picker");
    }

    private void showEditFailure() {
        activity.showToast(R.string.sts_15002);
    }

    private void showEditError(int errorCode) {
        // Error code 1160 has its own message; every other code falls back to the generic failure
        // toast.
        if (1160 == errorCode)
            activity.showToast(R.string.sts_15003);
        else
            showEditFailure();
    }

    /**
     * The type picks which row to refresh: 3 nickname, 5 or 6 both student rows, 0 birthday, 2
     * gender, 1 province, 4 head. The nickname and student cases also close the editor dialog, and
     * nickname and head notify callback. The success toast is shown for any type, including
     * unmatched ones, but nothing runs when there is no current user.
     */
    private void handleEditSuccess(int type) {
        if (BaseApplication.instance.getUser() != null) {
            if (type == 3) {
                if (BaseApplication.instance.getUser().nickName != null)
                    nickNameText.setText(BaseApplication.instance.getUser().nickName);
                dismissNickNameEditor();
                callback.onInfoChanged();
            } else if (type == 5 || type == 6) {
                showStuNum();
                showStuName();
                dismissNickNameEditor();
            } else if (type == 0) {
                if (BaseApplication.instance.getUser().birthday == 0)
                    birthdayText.setText("");
                else {
                    TextViewUtil.setText(birthdayText, DateUtil.getDateFormat().format(new Date(BaseApplication.instance.getUser().birthday)));
                }
            } else if (type == 2) {
                if (BaseApplication.instance.getUser().gender == 1) {
                    genderText.setText(getResources().getString(R.string.sts_15010));
                } else if (BaseApplication.instance.getUser().gender == 2) {
                    genderText.setText(getResources().getString(R.string.sts_15013));
                } else {
                    genderText.setText("");
                }
            } else if (type == 1) {
                if (BaseApplication.instance.getUser().province <= 0)
                    TextViewUtil.setText(provinceText, "");
                else {
                    TextViewUtil.setText(provinceText, provinceArray[BaseApplication.instance.getUser().province - 1]);
                }
            } else if (type == 4) {
                loadHeadImage();
                callback.onHeadChanged();
            }
            activity.showToast(R.string.sts_15001);
        }
    }

    /**
     * Removes the editor only if it is still attached under its tag; an already closed editor is
     * skipped.
     */
    private void dismissNickNameEditor() {
        Fragment f = fragmentManager.findFragmentByTag("frag_mod_nick_name");
        if (f != null) {
            fragmentManager.beginTransaction().remove(f).commit();
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private void registerEditReceiver() {
        // The filter covers exactly the two actions EditInfoReceiver tells apart.
        receiver = new EditInfoReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("edit_info_fail");
        intentFilter.addAction("edit_info_success");
        ShelfTracker.registerReceiver(receiver, intentFilter);
    }

    // 打开相机
    private void openCamera() {
        // The result comes back to onActivityResult under CHOOSE_REQUEST, with the cropped path in
        // the media item.
        PictureSelector.create(this)
                .openCamera(PictureMimeType.ofImage())
                .imageEngine(HeadImageEngine.INSTANCE)
                .maxSelectNum(1)//最大图片选择数量 int
                .selectionMode(PictureConfig.SINGLE)//单选
                .isCamera(false)// 是否显示拍照按钮 true or false
                .isZoomAnim(false)// 图片列表点击 缩放效果
                .previewImage(false)// 是否可预览图片 true or false
                .enableCrop(true)
                .cropWH(headSize, headSize)// 裁剪宽高 int
                .circleDimmedLayer(true)//设置圆形裁剪框
                .freeStyleCropEnabled(true)//自由裁剪
                .showCropFrame(false)// 是否显示裁剪矩形边框
                .showCropGrid(false)// 是否显示裁剪矩形网格
                .rotateEnabled(true)//是否能旋转图片
                .scaleEnabled(true)//是否能缩放图片
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    private void openGallery() {
        // Same settings and request code as openCamera, so both sources go through one result
        // branch.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(HeadImageEngine.INSTANCE)
                .maxSelectNum(1)//最大图片选择数量 int
                .selectionMode(PictureConfig.SINGLE)//单选
                .isCamera(false)// 是否显示拍照按钮 true or false
                .isZoomAnim(false)// 图片列表点击 缩放效果
                .previewImage(false)// 是否可预览图片 true or false
                .enableCrop(true)
                .cropWH(headSize, headSize)// 裁剪宽高 int
                .circleDimmedLayer(true) //设置圆形裁剪框
                .freeStyleCropEnabled(true)//自由裁剪
                .showCropFrame(false)// 是否显示裁剪矩形边框
                .showCropGrid(false)// 是否显示裁剪矩形网格
                .rotateEnabled(true)//是否能旋转图片
                .scaleEnabled(true)//是否能缩放图片
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    @Override
    public void requestCameraAccess() {
        // The rationale is shown through the host activity; a grant opens the camera and a denial
        // shows a toast.
        PermissionHelper.requestCamera(this,
                (context, pList, pResult) -> activity.showPermissionRationale(R.string.cam_request, context, pList, pResult),
                this::onCameraPermissionGranted,
                this::onCameraPermissionDenied);
    }

    private void onCameraPermissionGranted(List<String> pList) {
        openCamera();
    }

    private void onCameraPermissionDenied(List<String> pList) {
        activity.showToast(R.string.cam_deny);
    }

    @Override
    public void requestStorageAccess() {
        // Mirrors requestCameraAccess for storage: a grant opens the gallery and a denial shows a
        // toast.
        PermissionHelper.requestStorage(this,
                (context, pList, pResult) -> activity.showPermissionRationale(R.string.sd_request, context, pList, pResult),
                this::onStoragePermissionGranted,
                this::onStoragePermissionDenied);
    }

    private void onStoragePermissionGranted(List<String> pList) {
        openGallery();
    }

    private void onStoragePermissionDenied(List<String> pList) {
        activity.showToast(R.string.sd_deny);
    }

    @Override
    public void onActivityResult(int pRequestCode, int pResultCode, Intent pData) {
        super.onActivityResult(pRequestCode, pResultCode, pData);
        // Cancelled or failed picks and other request codes are ignored. An empty selection list
        // is skipped, and only the first item's cropped path is used.
        if (pResultCode == Activity.RESULT_OK) {
            switch (pRequestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(pData);
                    if (!selectList.isEmpty()) {
                        String path = selectList.get(0).getCutPath();
                        Uri uri = Uri.fromFile(new File(path));
                        cropAvatarImage(uri);
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped when there is no user, when loginType is 2, or when ClickUtil reports
        // a fast repeat click.
        if (BaseApplication.instance.getUser() == null) return;

        if (BaseApplication.instance.getUser().loginType == 2) return;
        if (ClickUtil.isFastClick()) return;
        String value;

        switch (v.getId()) {
            case R.id.rl_edit_info_head:
                // Re-checked at click time, because isRestricted only holds the value read in onCreate.
                if (IconTools.useDefaultHead()) return;
                showHeadPicker();
                break;
            case R.id.rl_edit_info_account:
                // The account row only reaches here while it is clickable, which refreshUserInfo
                // allows only when the bind prompt is shown.
                activity.showBindAccount();
                break;
            case R.id.rl_edit_info_birthday:
                showBirthdayPicker();
                break;
            case R.id.rl_edit_info_gender:
                showGenderPicker();
                break;
            case R.id.rl_edit_info_modify_password:
                showModifyPassword();
                break;
            case R.id.rl_edit_info_nick_name:
                value = BaseApplication.instance.getUser().nickName;
                showNickNameEditor(value, 1);
                break;
            case R.id.rl_edit_info_province:
                showProvincePicker();
                break;
            case R.id.rl_edit_info_stu_num:
                value = BaseApplication.instance.getUser().studentNumber;
                showNickNameEditor(value, 3);
                break;
            case R.id.rl_edit_info_stu_name:
                value = BaseApplication.instance.getUser().studentName;
                showNickNameEditor(value, 4);
                break;
        }
    }

    /**
     * Decodes twice: first bounds only, to read the size, then the pixels with a sample size. The
     * decoded bitmap is passed to BitmapHelper.saveUserHead even when it is null. The upload
     * request is sent only for a non-null bitmap while the network is up. An IOException is
     * printed and dropped, so the user sees no error.
     */
    private void cropAvatarImage(Uri uri) {
        try {
            BitmapFactory.Options optionsCrop = new BitmapFactory.Options();
            optionsCrop.inJustDecodeBounds = true;
            InputStream in = BaseApplication.instance.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, optionsCrop);
            in.close();
            int imageHeight = optionsCrop.outHeight;
            int imageWidth = optionsCrop.outWidth;
            // sample size from the average ratio of both sides to the head size
            int rate = (imageHeight / headSize + imageWidth / headSize) / 2;
            optionsCrop.inJustDecodeBounds = false;
            optionsCrop.inSampleSize = rate;

            in = BaseApplication.instance.getContentResolver().openInputStream(uri);
            Bitmap image = BitmapFactory.decodeStream(in, null, optionsCrop);
            in.close();
            BitmapHelper.saveUserHead(image);
            if (image != null) {
                if (ServerApi.isNetworkAvailable())
                    StatisticsUtil.modifyInfo(4, null); // 头像更改
                else
                    activity.showNetworkError();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the bundled default icon when default heads are in use. Otherwise it loads the user's
     * head URL, and only when a user is present.
     */
    public void loadHeadImage() {
        if (IconTools.useDefaultHead()) {
            headImage.setImageResource(R.mipmap.ic_dict_user_logo);
        } else {
            if (BaseApplication.instance.getUser() != null) {
                String url = ImageLoader.getUserHeadUrl();
                ImageLoader.loadUserHead(LayoutCalculator.getHeadOptions(), this, headImage, url);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNickNameMod(NickNameModEvent e) {
        // Nickname, student number and student name edits arrive as editor types 1, 3 and 4; the
        // server type comes from e.infoType, not from e.type.
        if (4 == e.type || 3 == e.type || 1 == e.type) {
            if (ServerApi.isNetworkAvailable())
                StatisticsUtil.modifyInfo(e.infoType, e.value);
            else activity.showNetworkError();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDatePicked(DatePickedEvent e) {
        if (1 == e.type) {
            if (ServerApi.isNetworkAvailable())
                StatisticsUtil.modifyInfo(0, e.date);
            else
                activity.showNetworkError();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGenderPicked(GenderPickedEvent e) {
        if (1 == e.type) {
            if (ServerApi.isNetworkAvailable())
                StatisticsUtil.modifyInfo(2, e.gender);
            else
                activity.showNetworkError();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProvincePicked(ProvincePickedEvent e) {
        // Only type 1 events come from this fragment's picker; other types are ignored here.
        if (1 == e.type) {
            int provinceCode = 0;
            // Linear search turns the picked name back into a 1-based code. A name not in the
            // array leaves the code at 0, which refreshUserInfo shows as empty.
            for (int i = 0; i < provinceArray.length; i++) {
                if (e.province.equals(provinceArray[i])) {
                    provinceCode = i + 1;
                    break;
                }
            }

            if (ServerApi.isNetworkAvailable())
                StatisticsUtil.modifyInfo(1, provinceCode);
            else
                activity.showNetworkError();
        }
    }

    @Override
    public void onDestroyView() {
        // Mirrors the register in onCreateView; after this no picker events reach the fragment.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        ShelfTracker.unregisterReceiver(receiver);
        // Cancels pending requests by this instance's tag.
        BaseApplication.instance.cancelRequests(tag);
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken once here, so onClick checks IconTools again at click time.
        isRestricted = IconTools.useDefaultHead();
        // The timestamp makes the tag differ per instance. onDestroy cancels requests by this tag.
        tag = getClass().getSimpleName() + System.currentTimeMillis();
        fragmentManager = activity.getSupportFragmentManager();
        headSize = activity.getResources().getDimensionPixelSize(R.dimen.personal_iv_user_head_size);
        provinceArray = activity.getResources().getStringArray(R.array.province);
        registerEditReceiver();
    }

    @Override
    protected void onAttachContext(Context context) {
        // The host must be a HostActivity, otherwise this cast throws ClassCastException.
        activity = (HostActivity) getActivity();
    }

    @Override
    public void onDetach() {
        // Cleared on detach, so any method that uses activity must not run after onDetach.
        activity = null;
        super.onDetach();
    }

    public void setHeadCallback(ReturnCallback callback) {
        this.headCallback = callback;
    }

    /**
     * Forwards the title bar's return action to headCallback, and does nothing if none is set.
     */
    private void onTitleReturn() {
        if (null != headCallback) headCallback.onReturn();
    }

    public static EditInfoFragment newInstance() {
        return new EditInfoFragment();
    }

    public void setCallback(EditInfoCallback callback) {
        this.callback = callback;
    }

    /**
     * onInfoChanged fires after a successful nickname edit and onHeadChanged after a successful
     * head change, both from handleEditSuccess.
     */
    public interface EditInfoCallback {
        void onInfoChanged();

        void onHeadChanged();
    }

    /**
     * An inner class, so it can call the fragment's methods directly. Only broadcasts with worker
     * flag 50 are handled. On success, work code 1 refreshes the row for the type in
     * KEY_WORKER_DATA_2, or skips it when that extra is missing (-1); any other code goes to
     * showEditError.
     */
    class EditInfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                int flag = intent.getIntExtra("KEY_WORKER_FLAG", -1);
                if (action.equals("edit_info_success")) {
                    WorkerData work = (WorkerData) intent.getSerializableExtra("KEY_WORKER_DATA");
                    if (flag == 50) {
                        int type = intent.getIntExtra("KEY_WORKER_DATA_2", -1);
                        if (work.code == 1) {
                            if (type != -1)
                                handleEditSuccess(type);
                        } else {
                            showEditError(work.code);
                        }
                    }
                } else if (action.equals("edit_info_fail")) {
                    if (flag == 50) {
                        showEditFailure();
                    }
                }
            }
        }
    }
}

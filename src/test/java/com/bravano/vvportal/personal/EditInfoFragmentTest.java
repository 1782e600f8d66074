/*
 * Robolectric tests open EditInfoFragment in BookStoreActivity through FragmentNavigator as
 * TestServer's user 1. Each test checks one profile row: the dialog it opens, the value the server
 * stores, the text the row shows and the user held by BaseApplication. open() records the page's
 * callbacks in calls, and clickRow() idles, clicks a row, idles again and finds the dialog by tag.
 * A save is confirmed by waiting for the sts_15001 toast. Picker results reach the page as
 * EventBus events, which two tests post directly. The last test builds GoodsResourceDetailButton
 * both the way inflation does and in code.
 */
package com.bravano.vvportal.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.viewer.view.GoodsResourceDetailButton;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.publish.app.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import event.GenderPickedEvent;
import event.ProvincePickedEvent;
import helper.BitmapHelper;
import helper.DateUtil;
import helper.FragmentNavigator;
import network.TestServer;

@RunWith(RobolectricTestRunner.class)
public class EditInfoFragmentTest {
    private BookStoreActivity activity;
    private FragmentManager fm;
    private EditInfoFragment page;
    /**
     * Collects "info" and "head" as the page calls back. JUnit makes a new instance for each test,
     * so the list starts empty each time.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Start, then reset, then sign in, so every test sees user 1 as the server first stores
        // them.
        TestServer.start();
        TestServer.reset();
        TestServer.signIn(1);
        activity = Robolectric.setupActivity(BookStoreActivity.class);
        fm = activity.getSupportFragmentManager();
    }

    @After
    public void tearDown() {
        // The property is JVM-wide, so it is cleared after each test; otherwise later tests would
        // open the page with rows hidden.
        System.clearProperty("portal.restricted");
    }

    private View open() {
        // The callback only logs into calls; the null and 0 arguments are passed as they stand.
        FragmentNavigator.openEditInfo(fm, "edit", new EditInfoFragment.EditInfoCallback() {
            public void onInfoChanged() { calls.add("info"); }
            public void onHeadChanged() { calls.add("head"); }
        }, null, 0);
        // Idling commits the fragment transaction, so the tag lookup below finds the page.
        idle();
        page = (EditInfoFragment) fm.findFragmentByTag("edit");
        return page.requireView();
    }

    private void idle() {
        // Moves the main looper 600 ms ahead, so delayed posts and short animations run before the
        // next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /**
     * Returns the dialog found by tag, cast unchecked to the caller's type, or null if none was
     * added.
     */
    private <T extends DialogFragment> T clickRow(View view, int id, String tag) {
        // Idles before the click so work left from earlier steps does not run in between the click
        // and the lookup.
        idle();
        view.findViewById(id).performClick();
        idle();
        return (T) fm.findFragmentByTag(tag);
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private void awaitToast(int res) {
        // Passes once the latest toast equals the resource's text.
        TestServer.await(() -> activity.getString(res).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void showsTheProfile() {
        View view = open();
        model.UserInfo user = BaseApplication.instance.getUser();
        // Expected values are derived from the stored user, so the test holds for any profile.
        // Province is stored 1-based: 5 shows provinces[4], and 0 shows "". Gender 1 shows Male, 2
        // shows Female, and anything else shows "".
        assertEquals(user.nickName == null ? "" : user.nickName, text(view, R.id.tv_edit_info_nick_name));
        String[] provinces = activity.getResources().getStringArray(R.array.province);
        assertEquals(user.province > 0 ? provinces[user.province - 1] : "", text(view, R.id.tv_edit_info_province));
        assertEquals(user.birthday == 0 ? "" : DateUtil.getDateFormat().format(new java.util.Date(user.birthday)), text(view, R.id.tv_edit_info_birthday));
        assertEquals(user.gender == 1 ? "Male" : user.gender == 2 ? "Female" : "", text(view, R.id.tv_edit_info_gender));
        assertNotEquals("", text(view, R.id.tv_edit_info_account));
        assertEquals(View.VISIBLE, view.findViewById(R.id.rl_edit_info_head).getVisibility());
    }

    @Test
    public void nickNameEditorChangesItOnTheServer() {
        View view = open();
        // After the save toast, the row and the app's user both show the new name, the editor is
        // gone and the page has called back with "info".
        DialogFragment editor = clickRow(view, R.id.rl_edit_info_nick_name, "frag_mod_nick_name");
        ((EditText) editor.requireView().findViewById(R.id.et_edit_nick_name)).setText("Nova");
        editor.requireView().findViewById(R.id.btn_edit_nick_name_save).performClick();
        awaitToast(R.string.sts_15001);
        idle();
        assertEquals("Nova", text(view, R.id.tv_edit_info_nick_name));
        assertEquals("Nova", BaseApplication.instance.getUser().nickName);
        assertNull(fm.findFragmentByTag("frag_mod_nick_name"));
        assertTrue(calls.contains("info"));
        // The student number row opens the same editor under the same tag and with the same field,
        // but the save goes to studentNumber.
        editor = clickRow(view, R.id.rl_edit_info_stu_num, "frag_mod_nick_name");
        ((EditText) editor.requireView().findViewById(R.id.et_edit_nick_name)).setText("20239999");
        editor.requireView().findViewById(R.id.btn_edit_nick_name_save).performClick();
        TestServer.await(() -> "20239999".equals(BaseApplication.instance.getUser().studentNumber));
        idle();
        assertEquals("20239999", text(view, R.id.tv_edit_info_stu_num));
    }

    @Test
    public void birthdayPickerChangesIt() {
        View view = open();
        DialogFragment picker = clickRow(view, R.id.rl_edit_info_birthday, "frag_date_picker");
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        // Sets 6 May 2012 and confirms; the stored birthday must equal that date at local
        // midnight.
        dialog.updateDate(2012, Calendar.MAY, 6);
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        awaitToast(R.string.sts_15001);
        Calendar c = Calendar.getInstance();
        // clear() zeroes the time of day, so c holds the same millis as a date picked with no
        // time.
        c.clear();
        c.set(2012, Calendar.MAY, 6);
        assertEquals(c.getTimeInMillis(), BaseApplication.instance.getUser().birthday);
        assertEquals(DateUtil.getDateFormat().format(c.getTime()), text(view, R.id.tv_edit_info_birthday));
    }

    @Test
    public void genderPickerChangesIt() {
        View view = open();
        // Picks whichever gender the user does not have, so the change shows whatever the starting
        // value.
        int next = BaseApplication.instance.getUser().gender == 1 ? 2 : 1;
        DialogFragment picker = clickRow(view, R.id.rl_edit_info_gender, "frag_gender_picker");
        picker.requireView().findViewById(next == 1 ? R.id.gender_male : R.id.gender_female).performClick();
        // The pick takes effect only once the dialog's title is clicked.
        picker.requireView().findViewById(R.id.tv_gender_picker_title).performClick();
        awaitToast(R.string.sts_15001);
        assertEquals(next, BaseApplication.instance.getUser().gender);
        assertEquals(next == 1 ? "Male" : "Female", text(view, R.id.tv_edit_info_gender));
    }

    @Test
    public void provincePickerSendsThe1BasedPosition() {
        View view = open();
        DialogFragment picker = clickRow(view, R.id.rl_edit_info_province, "frag_province_picker");
        RecyclerView list = picker.requireView().findViewById(R.id.rv_province_picker);
        // Measuring and laying out the list makes it bind holders; without that, the lookup of
        // position 4 would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        // Position 4 is the fifth province, so the server must store 5 and the row shows
        // provinces[4].
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        picker.requireView().findViewById(R.id.tv_province_picker_title).performClick();
        awaitToast(R.string.sts_15001);
        assertEquals(5, BaseApplication.instance.getUser().province);
        assertEquals(activity.getResources().getStringArray(R.array.province)[4], text(view, R.id.tv_edit_info_province));
    }

    @Test
    public void unknownProvinceSendsZero() {
        View view = open();
        // A name that is not in the province array is saved as 0, and the row shows "".
        EventBus.getDefault().post(new ProvincePickedEvent("Atlantis", 1));
        awaitToast(R.string.sts_15001);
        assertEquals(0, BaseApplication.instance.getUser().province);
        assertEquals("", text(view, R.id.tv_edit_info_province));
    }

    @Test
    public void eventsOfAnotherTypeAreIgnored() {
        open();
        int gender = BaseApplication.instance.getUser().gender;
        // A gender event with 2 as its second argument is ignored by this page: no toast and no
        // change.
        EventBus.getDefault().post(new GenderPickedEvent(gender == 1 ? 2 : 1, 2));
        idle();
        // No toast at all means no save was even tried.
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(gender, BaseApplication.instance.getUser().gender);
    }

    @Test
    public void refusedNickNameShowsCode1160Message() {
        View view = open();
        DialogFragment editor = clickRow(view, R.id.rl_edit_info_nick_name, "frag_mod_nick_name");
        ((EditText) editor.requireView().findViewById(R.id.et_edit_nick_name)).setText("Bob");
        editor.requireView().findViewById(R.id.btn_edit_nick_name_save).performClick();
        awaitToast(R.string.sts_15003);
        assertEquals("Alice", text(view, R.id.tv_edit_info_nick_name));
        assertTrue(editor.isAdded());
    }

    @Test
    public void restrictedHeadHidesThreeRows() {
        // Set before open() so the page sees it while building its view.
        System.setProperty("portal.restricted", "true");
        View view = open();
        for (int id : new int[]{R.id.rl_edit_info_head, R.id.bl2, R.id.bl3}) {
            assertEquals(View.GONE, view.findViewById(id).getVisibility());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cropResultIsSampledSavedAndUploaded() throws Exception {
        // Native graphics mode makes Bitmap compress and decode work on real pixels, so the saved
        // file's size can be checked.
        View view = open();
        // With the camera permission granted, choosing the dialog's first item starts the picker
        // activity without a permission prompt.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        DialogFragment picker = clickRow(view, R.id.rl_edit_info_head, "frag_head");
        AlertDialog dialog = (AlertDialog) picker.getDialog();
        shadowOf(dialog).clickOnItem(0);
        idle();
        // the picker activity started for the page's result
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;

        // The crop the camera stand-in delivers: 6 x 2 head sizes, so the sample size is (6 + 2) / 2 = 4.
        int head = activity.getResources().getDimensionPixelSize(R.dimen.personal_iv_user_head_size);
        // The crop is written as a PNG into the cache and handed back through the media's cut
        // path.
        File crop = new File(activity.getCacheDir(), "crop.png");
        try (FileOutputStream out = new FileOutputStream(crop)) {
            Bitmap.createBitmap(head * 6, head * 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LocalMedia media = new LocalMedia();
        media.setCutPath(crop.getPath());
        ArrayList<LocalMedia> result = new ArrayList<>();
        result.add(media);
        // The result goes to the request captured above, with RESULT_OK and the one-item selection
        // list.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION, result));
        awaitToast(R.string.sts_15001);
        BitmapFactory.Options saved = new BitmapFactory.Options();
        // Reads only the size of the saved head file, without decoding its pixels.
        saved.inJustDecodeBounds = true;
        try (java.io.InputStream in = new java.io.FileInputStream(BitmapHelper.getUserHeadFile())) {
            BitmapFactory.decodeStream(in, null, saved);
        }
        assertEquals(head * 6 / 4, saved.outWidth);
        assertEquals(head * 2 / 4, saved.outHeight);
        assertTrue(calls.contains("head"));
        // the page shows the uploaded head, loaded from the server
        android.widget.ImageView shown = view.findViewById(R.id.iv_edit_info_head);
        // The width check makes sure the drawable is the sampled upload coming back from the
        // server, and not some other bitmap.
        TestServer.await(() -> shown.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && ((android.graphics.drawable.BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == head * 6 / 4);
    }

    @Test
    public void goodsResourceButtonShowsIconAndTitle() {
        // As a layout inflates it: constructed, then onFinishInflate binds its children.
        GoodsResourceDetailButton button = new GoodsResourceDetailButton(activity, Robolectric.buildAttributeSet().build()) {
            { onFinishInflate(); }
        };
        // setText and setIcon write into the children that onFinishInflate bound in the
        // initializer above.
        button.setText("Audio");
        button.setIcon(R.mipmap.ic_dict_user_logo);
        assertEquals("Audio", ((TextView) button.findViewById(R.id.tv_goods_btn)).getText().toString());
        assertTrue(((android.widget.ImageView) button.findViewById(R.id.iv_goods_btn)).getDrawable() != null);
        // made in code, it gets no onFinishInflate and binds in its constructor
        GoodsResourceDetailButton made = new GoodsResourceDetailButton(activity);
        made.setText("Video");
        assertEquals("Video", ((TextView) made.findViewById(R.id.tv_goods_btn)).getText().toString());
    }
}

/*
 * Every page is added, never replaced, in one transaction that also pushes it onto the back stack,
 * so the pages beneath it stay alive. Edit info, message, purchase and setting wire their own
 * callbacks and go straight to open. Most other pages pass through openTitled, which can set a
 * title from a string resource and always sets a return callback. openPage builds a plain
 * TitlePageFragment that differs from the others only by its title.
 */
package helper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.fragment.TitlePageFragment;
import com.bravano.vvportal.microlib.favorite.FavoriteFragment;
import com.bravano.vvportal.personal.AboutUsFragment;
import com.bravano.vvportal.personal.ActivateFragment;
import com.bravano.vvportal.personal.AgreementFragment;
import com.bravano.vvportal.personal.EditInfoFragment;
import com.bravano.vvportal.personal.PersonalMessageFragment;
import com.bravano.vvportal.personal.PurchaseFragment;
import com.bravano.vvportal.personal.ServiceFragment;
import com.bravano.vvportal.personal.SettingFragment;
import com.bravano.vvportal.personal.UserCancelFragment;
import com.bravano.vvportal.promo.PromoFragment;
import com.publish.app.R;

import org.greenrobot.eventbus.EventBus;

import callback.ReturnCallback;
import event.ChildReturnEvent;

/**
 * Opens the child pages, each added on the back stack under its tag.
 * containerId: a container view id (StartActivity's root, BookStoreActivity.getContainerId()); any other value means the activity's content.
 * Pages with no return callback post ChildReturnEvent on return, so the personal centre pops them and counts its state.
 */
public class FragmentNavigator {

    public static void openEditInfo(FragmentManager fm, String tag, EditInfoFragment.EditInfoCallback callback, ReturnCallback returnCallback, int containerId) {
        EditInfoFragment f = EditInfoFragment.newInstance();
        // The edit callback and returnCallback are both set here. returnCallback goes in through
        // setHeadCallback, not as a return callback.
        f.setCallback(callback);
        f.setHeadCallback(returnCallback);
        open(fm, tag, containerId, f);
    }

    public static void openMessage(FragmentManager fm, String tag, boolean isPaper, ReturnCallback returnCallback, int containerId) {
        // The first newInstance flag is fixed at false, and only isPaper comes from the caller.
        PersonalMessageFragment f = PersonalMessageFragment.newInstance(false, isPaper);
        f.setBackListener(returnCallback);
        open(fm, tag, containerId, f);
    }

    public static void openPurchase(FragmentManager fm, String tag, boolean forceGetData, ReturnCallback returnCallback, int containerId) {
        // forceGetData is handed to the page as it is created.
        PurchaseFragment f = PurchaseFragment.newInstance(forceGetData);
        f.setReturnCallback(returnCallback);
        open(fm, tag, containerId, f);
    }

    public static void openSetting(FragmentManager fm, String tag, SettingFragment.SettingListener listener, ReturnCallback returnCallback, int containerId) {
        SettingFragment f = SettingFragment.newInstance();
        f.setListener(listener);
        f.setReturnCallback(returnCallback);
        open(fm, tag, containerId, f);
    }

    public static void openAgreement(FragmentManager fm, String tag, int containerId, int type) {
        // The agreement page goes straight to open with no return callback, so it gets no
        // ChildReturnEvent fallback.
        open(fm, tag, containerId, AgreementFragment.newInstance(type));
    }

    public static void openAboutUs(FragmentManager fm, String tag, ReturnCallback returnCallback, int containerId) {
        // These pages are TitlePageFragment subclasses created directly, so openTitled sets their
        // title from the resource.
        openTitled(fm, tag, containerId, new AboutUsFragment(), R.string.nav_about_us, returnCallback);
    }

    public static void openService(FragmentManager fm, String tag, ReturnCallback returnCallback, int containerId) {
        openTitled(fm, tag, containerId, new ServiceFragment(), R.string.sts_15024, returnCallback);
    }

    public static void openPromo(FragmentManager fm, String tag, ReturnCallback returnCallback, int containerId) {
        openTitled(fm, tag, containerId, new PromoFragment(), R.string.sts_15049, returnCallback);
    }

    public static void openActivate(FragmentManager fm, String tag, ReturnCallback returnCallback, int containerId) {
        openTitled(fm, tag, containerId, new ActivateFragment(), R.string.sts_16006, returnCallback);
    }

    public static void openFavorite(FragmentManager fm, String tag, ReturnCallback returnCallback, int containerId) {
        openTitled(fm, tag, containerId, new FavoriteFragment(), R.string.sts_15047, returnCallback);
    }

    public static void openUserCancel(FragmentManager fm, String tag, int containerId) {
        // The return callback is null, so returning from this page always posts ChildReturnEvent.
        openTitled(fm, tag, containerId, new UserCancelFragment(), R.string.nav_user_cancel, null);
    }

    public static void openAccountSafe(FragmentManager fm, String tag, int containerId) {
        openPage(fm, tag, containerId, R.string.nav_account_safe);
    }

    public static void openClassroom(FragmentManager fm, String tag, int containerId) {
        openPage(fm, tag, containerId, R.string.my_classroom);
    }

    public static void openBookCase(FragmentManager fm, String tag, int containerId) {
        openPage(fm, tag, containerId, R.string.my_book_case2);
    }

    public static void openMyClass(FragmentManager fm, String tag, int containerId) {
        openPage(fm, tag, containerId, R.string.my_class);
    }

    public static void openReadRecord(FragmentManager fm, String tag, int containerId) {
        openPage(fm, tag, containerId, R.string.read_record);
    }

    public static void openNewClassroom(FragmentManager fm, String tag, int containerId) {
        // Uses the same title resource as openClassroom; the two differ only in the tag the caller
        // passes.
        openPage(fm, tag, containerId, R.string.my_classroom);
    }

    public static void openBabyInfo(FragmentManager fm, String tag, int containerId) {
        openPage(fm, tag, containerId, R.string.baby_info);
    }

    public static void openTraining(FragmentManager fm, String tag, int containerId) {
        openPage(fm, tag, containerId, R.string.my_training);
    }

    public static void openOrgInfo(FragmentManager fm, String tag, int containerId) {
        openPage(fm, tag, containerId, R.string.my_org);
    }

    /** Gives a TitlePageFragment subclass its title, as TitlePageFragment.newInstance stores it. */
    public static <T extends TitlePageFragment> T titled(T f, String title) {
        // Copies the arguments that newInstance built, replacing any arguments f already had, and
        // returns the same f so it can be used inline.
        f.setArguments(TitlePageFragment.newInstance(title).getArguments());
        return f;
    }

    private static void openPage(FragmentManager fm, String tag, int containerId, int titleRes) {
        // titleRes 0 tells openTitled to keep the title newInstance already stored.
        openTitled(fm, tag, containerId, TitlePageFragment.newInstance(BaseApplication.instance.getString(titleRes)), 0, null);
    }

    private static void openTitled(FragmentManager fm, String tag, int containerId, TitlePageFragment f, int titleRes, ReturnCallback returnCallback) {
        // A titleRes of 0 skips this step and leaves the fragment's current arguments untouched.
        if (titleRes != 0) {
            titled(f, BaseApplication.instance.getString(titleRes));
        }
        // Set on every page opened through here, replacing any return callback the fragment
        // already held.
        f.setReturnCallback(returnCallback != null ? returnCallback : () -> EventBus.getDefault().post(new ChildReturnEvent()));
        open(fm, tag, containerId, f);
    }

    private static void open(FragmentManager fm, String tag, int containerId, Fragment f) {
        // The unsigned shift keeps only the top byte. For example, 0x7f0a0012 >>> 24 is 0x7f, so
        // that id is used as the container. Zero or a small value gives 0 and falls back to the
        // activity's content.
        int container = containerId >>> 24 != 0 ? containerId : android.R.id.content;
        // commit is asynchronous, so the fragment is not yet attached when this method returns.
        fm.beginTransaction().add(container, f, tag).addToBackStack(tag).commit();
    }
}

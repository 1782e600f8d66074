/*
 * The user's profile as read from server JSON, with helpers that turn loginType and vipLevel into
 * what the screens need. guest builds the signed-out user, whose only set field is the guest
 * folder name. fromJson fills every field from the key of the same name, with 0 or null for a
 * missing key. loadAvatar passes the head image address to the image loader.
 */
package model;

import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

import image.ImageLoader;
import util.LayoutCalculator;

/**
 * The user as the server gives it. loginType 0 is the guest (not signed in), 1 an account with
 * a password, 2 a third-party sign-in that may bind an account. userType 2 is a school-managed
 * user. birthday is epoch ms (0 unset); province 1-based (0 unset); gender 1 male, 2 female.
 */
public class UserInfo {
    public int id;
    public int userType;
    public int loginType;
    public int schoolId;
    public int province;
    public int gender;
    public int vipLevel;
    public long vipExpire;
    public long birthday;
    public double balance;
    public String displayName;
    public String nickName;
    public String account;
    public String accountLabel;
    public String boundAccount;
    public String mobile;
    public String phone;
    public String studentNumber;
    public String studentName;
    public String headUrl;
    public String userFolder;

    public static UserInfo guest() {
        // A guest keeps loginType 0 and id 0 by default, so isGuest is true and isReady is false.
        UserInfo u = new UserInfo();
        u.userFolder = "guest";
        return u;
    }

    public boolean isGuest() {
        return loginType == 0;
    }

    /** The full user has been read from the server. */
    public boolean isReady() {
        // It needs both a non-guest loginType and a non-null account. A signed-in user read
        // without an account key is not ready.
        return !isGuest() && account != null;
    }

    public boolean isMember() {
        return vipLevel > 0;
    }

    public String getVipLabel() {
        // A vipLevel of 3 gives the label VIP3; 0 or less gives null.
        return isMember() ? "VIP" + vipLevel : null;
    }

    public boolean hasActiveVip() {
        // It needs a level above 0 and a vipExpire later than now in milliseconds. A member whose
        // vipExpire is 0 has no active VIP.
        return isMember() && vipExpire > System.currentTimeMillis();
    }

    public boolean canModifyPassword() {
        return loginType == 1;
    }

    public boolean canBindAccount() {
        return loginType == 2;
    }

    public void loadAvatar(Fragment fragment, ImageView imageView, boolean dictMode) {
        // In dict mode null is passed instead of headUrl.
        ImageLoader.loadUserHead(LayoutCalculator.getHeadOptions(), fragment, imageView, dictMode ? null : headUrl);
    }

    public static UserInfo fromJson(JSONObject o) {
        UserInfo u = new UserInfo();
        u.id = o.optInt("id");
        u.userType = o.optInt("userType");
        u.loginType = o.optInt("loginType");
        u.schoolId = o.optInt("schoolId");
        u.province = o.optInt("province");
        u.gender = o.optInt("gender");
        u.vipLevel = o.optInt("vipLevel");
        u.vipExpire = o.optLong("vipExpire");
        u.birthday = o.optLong("birthday");
        // A missing balance reads as 0.
        u.balance = o.optDouble("balance", 0);
        u.displayName = o.optString("displayName", null);
        u.nickName = o.optString("nickName", null);
        u.account = o.optString("account", null);
        u.accountLabel = o.optString("accountLabel", null);
        u.boundAccount = o.optString("boundAccount", null);
        u.mobile = o.optString("mobile", null);
        u.phone = o.optString("phone", null);
        u.studentNumber = o.optString("studentNumber", null);
        u.studentName = o.optString("studentName", null);
        u.headUrl = o.optString("headUrl", null);
        // Unlike guest(), a user read without the userFolder key has a null folder.
        u.userFolder = o.optString("userFolder", null);
        return u;
    }
}

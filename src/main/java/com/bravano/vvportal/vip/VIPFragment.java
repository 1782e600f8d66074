/*
 * Opens VIPFragment pages titled from string resources by adding them over the activity's content
 * and pushing them onto the back stack under their tag. Both entry points share one private
 * transaction builder, and only showVip can ask for an animation.
 */
package com.bravano.vvportal.vip;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.fragment.TitlePageFragment;
import com.publish.app.R;

import helper.FragmentNavigator;

/** The VIP page and the VIP centre: their title and return (the code defines no more). */
public class VIPFragment extends TitlePageFragment {

    public static void showVip(FragmentManager fm) {
        showVip(fm, false);
    }

    public static void showVip(FragmentManager fm, boolean animMoveIn) {
        show(fm, "FRAG_VIP", R.string.nav_vip, animMoveIn);
    }

    public static void showVipCenter(FragmentManager fm) {
        show(fm, "FRAG_VIP_CENTER", R.string.nav_vip_center, false);
    }

    private static void show(FragmentManager fm, String tag, int title, boolean animMoveIn) {
        FragmentTransaction ft = fm.beginTransaction();
        if (animMoveIn) {
            // The new page slides in on enter and slides out when popped. Zero means no animation
            // for the exit and pop-enter transitions.
            ft.setCustomAnimations(android.R.anim.slide_in_left, 0, 0, android.R.anim.slide_out_right);
        }
        // FragmentNavigator.titled puts the resolved title into the new fragment's arguments
        // before the fragment is added.
        ft.add(android.R.id.content, FragmentNavigator.titled(new VIPFragment(), BaseApplication.instance.getString(title)), tag)
                .addToBackStack(tag).commit();
    }
}

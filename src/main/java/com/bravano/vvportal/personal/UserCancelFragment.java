package com.bravano.vvportal.personal;

import com.bravano.vvportal.fragment.TitlePageFragment;

/**
 * The account cancellation page: its title and return. Status 0 is the only state this page
 * reaches (the code defines no cancellation steps), so back pops it.
 */
public class UserCancelFragment extends TitlePageFragment {
    private int status;

    public int getStatus() {
        return status;
    }

    public void onBackConfirmed() {
        status = 0;
    }
}

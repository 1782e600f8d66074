package com.bravano.vvportal.personal;

import com.bravano.vvportal.fragment.TitlePageFragment;

/**
 * The about-us page: its title and a return.
 */
public class AboutUsFragment extends TitlePageFragment {
}

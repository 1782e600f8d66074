package com.bravano.vvportal.personal;

import com.bravano.vvportal.fragment.TitlePageFragment;

/** The activation page: its title and return (the code defines no more). */
public class ActivateFragment extends TitlePageFragment {
}

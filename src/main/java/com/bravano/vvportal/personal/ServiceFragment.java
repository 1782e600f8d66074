package com.bravano.vvportal.personal;

import com.bravano.vvportal.fragment.TitlePageFragment;

/** The customer service page: its title and return (the code defines no more). */
public class ServiceFragment extends TitlePageFragment {
}

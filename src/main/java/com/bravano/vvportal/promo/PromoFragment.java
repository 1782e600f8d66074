package com.bravano.vvportal.promo;

import com.bravano.vvportal.fragment.TitlePageFragment;

/** The coupons page: its title and return (the code defines no more). */
public class PromoFragment extends TitlePageFragment {
}

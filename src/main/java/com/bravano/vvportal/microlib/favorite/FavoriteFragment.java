package com.bravano.vvportal.microlib.favorite;

import com.bravano.vvportal.fragment.TitlePageFragment;

/** The favourites page: its title and return (the code defines no more). */
public class FavoriteFragment extends TitlePageFragment {
}

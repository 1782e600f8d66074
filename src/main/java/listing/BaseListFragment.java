package listing;

import base.BaseFragment;

/**
 * Base of the list pages; the list position members live in BaseFragment.
 */
public abstract class BaseListFragment extends BaseFragment {
}

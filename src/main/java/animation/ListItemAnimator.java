package animation;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * Item animator of the plain lists: adds and removals animate, a changed row is redrawn in place.
 */
public class ListItemAnimator extends DefaultItemAnimator {

    public ListItemAnimator() {
        setSupportsChangeAnimations(false);
    }
}

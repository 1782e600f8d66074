package animator;

import androidx.recyclerview.widget.DefaultItemAnimator;

/** Item animator of the book lists: changes update in place without a cross-fade. */
public class BookItemAnimator extends DefaultItemAnimator {
    public BookItemAnimator() {
        setSupportsChangeAnimations(false);
    }
}

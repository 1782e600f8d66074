package dict;

public class DictAll {
    /** Default of the dictionary slide (look-up by sliding over a word) setting. */
    public static final boolean DICT_SLIDE = true;
}

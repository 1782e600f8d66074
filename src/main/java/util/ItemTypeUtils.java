package util;

/** Shelf item types: 1 a book, 2 a book set (series). */
public class ItemTypeUtils {
    public static boolean isBook(int type) {
        return type == 1;
    }

    public static boolean isBookSet(int type) {
        return type == 2;
    }
}

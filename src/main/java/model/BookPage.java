package model;

import java.io.Serializable;

/**
 * A page of a book, as the reader opens it.
 */
public class BookPage implements Serializable {
    public int index;
}

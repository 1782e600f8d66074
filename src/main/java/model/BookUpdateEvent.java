package model;

import java.io.Serializable;

/**
 * A paid item's new state, carried by the pay broadcasts.
 */
public class BookUpdateEvent implements Serializable {
    public int id;
    public int type;
    public boolean paid;
}

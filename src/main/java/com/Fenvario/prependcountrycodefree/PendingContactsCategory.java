package com.Fenvario.prependcountrycodefree;

/**
 * A group of pending numbers that share their starting digits and their length.
 */
public class PendingContactsCategory {
    public String StartingWith;
    public String Length;
    public int Count;
}

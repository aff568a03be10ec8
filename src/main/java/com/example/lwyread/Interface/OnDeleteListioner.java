package com.example.lwyread.Interface;

/**
 * Swipe-to-delete callbacks of a list row.
 */
public interface OnDeleteListioner {

    /** The delete button was hidden again. */
    void onBack();

    boolean isCandelete(int index);

    void onDelete(int index);

}

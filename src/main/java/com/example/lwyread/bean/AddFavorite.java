/*
 * Holds only the integer code of a JSON reply.
 */
package com.example.lwyread.bean;

public class AddFavorite {
    private int code;

    public int getCode() {
        return code;
    }
}

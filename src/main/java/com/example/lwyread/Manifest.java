package com.example.lwyread;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.example.lwyread.permission.JPUSH_MESSAGE";
    }
}

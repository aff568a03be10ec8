package com.example.lwyread.bean;

/**
 * Reply of course/courseInfByID (no screen reads it).
 */
public class CourseDetail {
}

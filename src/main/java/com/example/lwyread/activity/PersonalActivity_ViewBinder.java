/*
 * Lets ButterKnife bind PersonalActivity: bind passes the target, finder and source to
 * PersonalActivity_ViewBinding and returns it as the Unbinder.
 */
package com.example.lwyread.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PersonalActivity_ViewBinder
        implements ViewBinder<PersonalActivity> {
    @Override
    public Unbinder bind(Finder finder, PersonalActivity target, Object source) {
        //noinspection unchecked
        return new PersonalActivity_ViewBinding(target, finder, source);
    }
}

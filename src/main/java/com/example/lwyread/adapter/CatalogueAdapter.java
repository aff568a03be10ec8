/*
 * Backs a two-level expandable list with two maps: one from group key to group title, and one from
 * group key to a map of child key to child title. Groups follow the outer keys, sorted once in the
 * constructor into mKeyArray. Each child lookup sorts that group's child keys again, so children
 * appear in key order. Ids are the keys parsed as longs, and rows are plain TextViews built in
 * code and reused through convertView. Groups added to the map after construction are not counted,
 * because mKeyArray is a snapshot.
 */
package com.example.lwyread.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Map;

public class CatalogueAdapter extends BaseExpandableListAdapter {
    private static final String TAG = "CatalogueAdapter";

    /**
     * Outer key is the group key; the inner map goes from child key to the child's title.
     */
    private Map<Integer,Map<Integer,String>> mItems;
    /**
     * Must hold a title for every key of mItems, or getGroup fails on a null.
     */
    private Map<Integer,String> mGroupName;

    private LayoutInflater mLayoutInflater;

    private int mLearningMode;

    private Context mContext;

    /**
     * Sorted snapshot of mItems' keys; the group position indexes into it.
     */
    private Object []  mKeyArray;

    public CatalogueAdapter(Context context, Map<Integer,String> group,
                            Map<Integer,Map<Integer,String>> items,int mode) {
        mContext = context;
        mItems = items;
        mGroupName = group;
        mLearningMode = mode;

        mLayoutInflater = LayoutInflater.from(mContext);

        mKeyArray = mItems.keySet().toArray();

        // Sorting uses the keys' natural order, so Integer keys come out numerically, e.g. {10, 2,
        // 1} becomes {1, 2, 10}.
        Arrays.sort(mKeyArray);

    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public int getGroupCount() {
        return mKeyArray.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Group position to key to child map; the size of that map is the child count.
        return mItems.get(mKeyArray[groupPosition]).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroupName.get(mKeyArray[groupPosition]).toString();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Child keys are collected and sorted again on every call, so position n always means the
        // n-th smallest key.
        Object[] childKeys = mItems.get(mKeyArray[groupPosition]).keySet().toArray();

        Arrays.sort(childKeys);
        
        return mItems.get(mKeyArray[groupPosition]).get(childKeys[childPosition]);
    }

    @Override
    public long getGroupId(int groupPosition) {

        // Parses the key's text form, e.g. key 3 gives id 3; hasStableIds returning true relies on
        // these key-based ids.
        return Long.parseLong(mKeyArray[groupPosition].toString());
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {

        Object[] childKeys = mItems.get(mKeyArray[groupPosition]).keySet().toArray();

        Arrays.sort(childKeys);

        return Long.parseLong(childKeys[childPosition].toString());
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Group rows are built once per recycled view; padding and text size apply only when
            // the view is first created.
            TextView tx=new TextView(mContext);
            int px=20;
            tx.setPadding(px,px,px,px);
            tx.setTextSize(16f);

            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams
                    (AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);

            tx.setLayoutParams(layoutParams);

            convertView=tx;
        }
        TextView tx=(TextView)convertView;
        // Bold is set on every bind, so a reused view is bold as well.
        tx.getPaint().setFakeBoldText(true);
        tx.setText(getGroup(groupPosition).toString());

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            TextView tx=new TextView(mContext);
            int px=20;
            tx.setPadding(px,px,px,px);

            tx.setTextSize(16f);

            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams
                    (AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);

            tx.setLayoutParams(layoutParams);

            convertView=tx;
        }

        Object[] childKeys = mItems.get(mKeyArray[groupPosition]).keySet().toArray();

        Arrays.sort(childKeys);

        // The text is the group key followed directly by the child key, two spaces, then the
        // title; group 1, child 3, title "Intro" gives "13  Intro".
        String s =mKeyArray[groupPosition].toString()+childKeys[childPosition].toString()+"  "
                +mItems.get((mKeyArray[groupPosition])).get(childKeys[childPosition]).toString();
        ((TextView)convertView).setText(s);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {

    }

    @Override
    public void onGroupCollapsed(int groupPosition) {

    }

    @Override
    public long getCombinedChildId(long groupId, long childId) {
        return 0;
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        return 0;
    }
}

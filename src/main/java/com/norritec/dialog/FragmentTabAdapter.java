/*
 * Pager adapter backed by a list in insertion order: addFragment appends, while getItem and
 * getCount read that list, so page i is the i-th fragment added. addFragment does not notify the
 * pager of the change.
 */
package com.norritec.dialog;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class FragmentTabAdapter extends FragmentPagerAdapter
{
    ArrayList<Fragment> fragments;

    public FragmentTabAdapter(FragmentManager fm)
    {
        super(fm);
        fragments = new ArrayList<>();
    }

    @Override
    public Fragment getItem(int position)
    {
        return fragments.get(position);
    }

    @Override
    public int getCount()
    {
        return fragments.size();
    }

    public void addFragment(Fragment ft)
    {
        fragments.add(ft);
    }
}

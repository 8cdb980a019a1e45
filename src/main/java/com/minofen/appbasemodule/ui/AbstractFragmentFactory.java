/*
 * Builds FragmentBase instances by reflection from classes that subclasses register in fragmentMap
 * under string IDs, and installs a first fragment into an activity. Every string overload looks
 * the class up and passes it on to the class-based createFragment.
 */
package com.minofen.appbasemodule.ui;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.minofen.appbasemodule.R;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractFragmentFactory  implements IFragmentFactoryBase
{
    /**
     * Subclasses fill this map. An ID with no entry yields a null class, and createFragment then
     * returns null.
     */
    protected Map<String, Class<?>> fragmentMap = new HashMap<>();

    public FragmentBase createFragment(Class<?> fragment, boolean isrootfragment, int layoutid)
    {
        if (fragment == null)
        {
            return null;
        }
        FragmentBase f = null;
        try
        {
            // Needs a public no-argument constructor. Any failure, including a class that is not a
            // FragmentBase, is printed and leaves f null.
            f = (FragmentBase) fragment.newInstance();
            // Only positive layout IDs are applied, so the -1 passed by the one-argument overload
            // keeps the fragment's own layout setting.
            if (layoutid > 0)
            {
                f.setLayout(layoutid);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return f;
    }

    public FragmentBase createFragment(String fragmentid, int layoutid)
    {
        // Concatenating with "" turns a null ID into the key "null" instead of looking up null.
        Class<?> c = fragmentMap.get("" + fragmentid);
        return createFragment(c, true, layoutid);
    }
    @Override
    public FragmentBase createFragment(String fragmentid)
    {
        Class<?> c = fragmentMap.get("" + fragmentid);
        return createFragment(c, true, -1);
    }

    /**
     * The isrootfragment flag has no effect, either here or in the class-based overload.
     */
    public FragmentBase createFragment(String fragmentid, boolean isrootfragment, int layoutid)
    {
        Class<?> c = fragmentMap.get("" + fragmentid);
        return createFragment(c, true, layoutid);
    }
    
    @Override
    public void initActivity(FragmentActivity activity, FragmentBase fragment, boolean addbackstack)
    {
        // Replaces the activity's content with activity_base, whose activity_base container hosts
        // the fragment. The fragment's tag is also used as the back-stack name.
        activity.setContentView(R.layout.activity_base);
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.add(R.id.activity_base, fragment, fragment.getFragmentTag());
        if(addbackstack) {
            ft.addToBackStack(fragment.getFragmentTag());
        }
        ft.commit();
    }
}

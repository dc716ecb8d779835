/*
 * A single shared factory builds fragments by reflection from their class. With reuse true, the
 * first instance made for a class is stored in a map and returned on later calls. With reuse
 * false, each call builds a new fragment and stores nothing.
 */
package com.app.baseframe.base;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates fragments from their class; with reuse, the instance made for a class is kept and given
 * again.
 */
public class FragmentFactory {

    private static final FragmentFactory factory = new FragmentFactory();
    private final Map<Class<?>, Fragment> fragments = new HashMap<>();

    public static FragmentFactory getFragmentFactory() {
        return factory;
    }

    public Fragment getFragment(Class<?> fragmentClass, boolean reuse) {
        Fragment fragment = reuse ? fragments.get(fragmentClass) : null;
        if (fragment == null) {
            try {
                // The class needs an accessible no-argument constructor. Access and instantiation
                // failures are rethrown as IllegalArgumentException naming the class.
                fragment = (Fragment) fragmentClass.newInstance();
            } catch (IllegalAccessException | InstantiationException e) {
                throw new IllegalArgumentException("cannot create " + fragmentClass.getName(), e);
            }
            if (reuse) {
                fragments.put(fragmentClass, fragment);
            }
        }
        return fragment;
    }
}

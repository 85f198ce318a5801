/*
 * Supplies fragments as pages to a pager that drives the PagerAdapterBase callbacks. startUpdate
 * checks that the container has an id. instantiateItem and destroyItem queue attach, add and
 * detach operations on one shared FragmentTransaction, which finishUpdate commits at once and then
 * clears. Each fragment is tagged with the container id and getItemId, so a detached fragment is
 * found again and reattached instead of being rebuilt through getItem. setPrimaryItem tracks
 * currentFragment, the single page whose menu and user-visible hint are switched on.
 */
package com.melrerex.erciyuan.Video.yviewpager;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentSwitcherAdapter extends PagerAdapterBase {

    private final FragmentManager    fragmentManager;
    private       FragmentTransaction currentTransaction = null;
    private       Fragment            currentFragment    = null;

    public FragmentSwitcherAdapter(FragmentManager mFragmentManager) {
        this.fragmentManager = mFragmentManager;
    }

    @Override
    public void startUpdate(ViewGroup container) {
        // The container id is both the add target and part of every fragment tag, so a container
        // without an id is rejected before any page is made.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The transaction is opened lazily and shared by all calls until finishUpdate, so several
        // page changes land in one commit.
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }

        // Do we already have this fragment?
        final long id = getItemId(position);

        // With the default getItemId, container id 5 and position 2 give the tag
        // "android:switcher:5:2".
        final String name = makeFragmentTag(container.getId(), id);
        Fragment fragment = fragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            currentTransaction.attach(fragment);
        } else {
            fragment = getItem(position);

            currentTransaction.add(container.getId(), fragment, makeFragmentTag(container.getId(), id));
        }

        // A newly added or reattached page starts with its menu and visibility hint off unless it
        // is already the primary page.
        if (fragment != currentFragment) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }

        // Detach keeps the fragment in the manager under its tag, which is what lets
        // instantiateItem find and reattach it later.
        currentTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != currentFragment) {
            if (currentFragment != null) {
                currentFragment.setMenuVisibility(false);
                currentFragment.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }

            currentFragment = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (currentTransaction != null) {
            // The commit runs synchronously and is allowed after state is saved; clearing the
            // field makes the next update open a fresh transaction.
            currentTransaction.commitNowAllowingStateLoss();
            currentTransaction = null;
        }
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    /**
     * 返回与指定position位置关联的唯一标识
     *
     * @param position 位置
     * @return id = position
     */
    public long getItemId(int position) {
        // The returned id goes into the fragment tag, so an override must give each page a unique
        // id that stays the same across calls.
        return position;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    /**
     * 生成Fragment在FragmentManager中的标识
     *
     * @param viewId ViewPager的id
     * @param id     Fragment的id
     * @return 格式为"android:switcher:viewId:id"的字符串
     */
    private static String makeFragmentTag(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

    /**
     * 子类必须覆写该方法提供对应的Fragment。
     *
     * @param position 位置
     * @return Fragment
     */
    public abstract Fragment getItem(int position);
}

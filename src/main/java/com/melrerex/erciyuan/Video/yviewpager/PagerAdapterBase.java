/*
 * Base for pager adapters. Each ViewGroup callback casts the container to View and forwards it to
 * the deprecated View overload, so a subclass may override either form. The View forms of
 * instantiateItem and destroyItem throw unless overridden; the other View forms do nothing.
 * Defaults give every page a width of 1f and return -1 from getItemPosition. notifyDataSetChanged
 * informs the single registered observer and then the observers of dataSetObservable.
 */
package com.melrerex.erciyuan.Video.yviewpager;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapterBase {
    /**
     * Only one observer is held: registerDataSetObserver replaces any earlier one instead of
     * adding to it.
     */
    private       DataSetObserver dataSetObserver;
    private final DataSetObservable dataSetObservable = new DataSetObservable();

    public void startUpdate(ViewGroup container) {
        startUpdate((View) container);
    }

    public Object instantiateItem(ViewGroup container, int position) {
        return instantiateItem((View) container, position);
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        destroyItem((View) container, position, object);
    }

    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        setPrimaryItem((View) container, position, object);
    }

    public void finishUpdate(ViewGroup container) {
        finishUpdate((View) container);
    }

    @Deprecated
    public void startUpdate(View container) {
    }


    @Deprecated
    public Object instantiateItem(View container, int position) {
        throw new UnsupportedOperationException("Required method instantiateItem was not overridden");
    }

    @Deprecated
    public void destroyItem(View container, int position, Object object) {
        throw new UnsupportedOperationException("Required method destroyItem was not overridden");
    }

    @Deprecated
    public void setPrimaryItem(View container, int position, Object object) {
    }

    @Deprecated
    public void finishUpdate(View container) {
    }

    public abstract int getCount();

    public float getPageWidth(int position) {
        return 1f;
    }

    public abstract boolean isViewFromObject(View view, Object object);

    public int getItemPosition(Object object) {
        return -1;
    }

    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    public Parcelable saveState() {
        return null;
    }

    public void notifyDataSetChanged() {
        // The observer is read under the same lock as registration, and dataSetObservable is
        // notified afterwards, outside the lock.
        synchronized (this) {
            if (dataSetObserver != null) {
                dataSetObserver.onChanged();
            }
        }
        dataSetObservable.notifyChanged();
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        synchronized (this) {
            dataSetObserver = observer;
        }
    }
}

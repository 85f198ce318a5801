/*
 * Splits a gift list into ViewPager pages of GiftGridAdapter.PAGE_SIZE gifts. Each page is a
 * freshly inflated grid with its own GiftGridAdapter, given the page's gifts, the page index and
 * the shared selection listener. Tapping a grid cell passes the tapped index within that page to
 * the page's adapter. The page view itself is the page key, added on creation and removed on
 * destruction.
 */
package com.obnevel.video.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.obnevel.video.R;
import com.obnevel.video.models.GiftModel;

import java.util.ArrayList;

public class GiftPagerAdapter extends PagerAdapter{

    Context context;

    ArrayList<GiftModel> gifts;

    GiftGridAdapter.GiftSelectListener selectionListener;

    private int columns=3;

    private int selectedIndex=-1;

    /**
     * Replaced by a new list on each page creation, so each GiftGridAdapter keeps the list it was
     * built with.
     */
    ArrayList<GiftModel> pageItems;

    public GiftPagerAdapter(Context context, ArrayList<GiftModel>gifts, GiftGridAdapter.GiftSelectListener listener){
        this.gifts = gifts;
        this.context = context;
        selectionListener=listener;
    }
    /**
     * number of pages, 8 gifts each
     */
    public int getCount() {
        // Dividing by PAGE_SIZE as a double keeps the fraction for ceil: 17 gifts give 3 pages, the
        // last holding 1, and 0 gifts give 0 pages.
        return (int)Math.ceil(gifts.size() / (double) GiftGridAdapter.PAGE_SIZE);
    }

    /**
     * The container is cast to ViewPager. The inflated page is added to it and returned as the key
     * that isViewFromObject matches.
     */
    public Object instantiateItem(View collection,final int position){
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = null;
        view = inflater.inflate(R.layout.gift_grid,null);
        // Page 2 starts at 2 * PAGE_SIZE. The loop also stops at the list's end, so the last page
        // may be shorter.
        int start = GiftGridAdapter.PAGE_SIZE*position;

        pageItems = new ArrayList<>();

        // each page holds up to 8 gifts
        for(int i = start; i < (start+GiftGridAdapter.PAGE_SIZE) && i < gifts.size();i++) {
            pageItems.add(gifts.get(i));
        }
        GridView gridview = (GridView) view.findViewById(R.id.emoticons_grid);
        final GiftGridAdapter gridAdapter = new GiftGridAdapter(context, pageItems,position, selectionListener);
        gridview.setAdapter(gridAdapter);
        // Index is the position within this page, not in the whole gift list.
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                for (int i = 0; i < adapterView.getCount(); ++i) {
                    ImageView imageView=(ImageView)adapterView.getChildAt(i).findViewById(R.id.ivCheck_way);
                    gridAdapter.setSelectedPosition(index);
                }

            }
        });

        ((ViewPager) collection).addView(view);

        return view;

    }

    /**
     * Removes the same view that instantiateItem added and returned.
     */
    public void destroyItem(View collection, int position, Object view) {
        ((ViewPager) collection).removeView((View) view);
    }

    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because the key object is the page view itself.
        return view==object;
    }

}

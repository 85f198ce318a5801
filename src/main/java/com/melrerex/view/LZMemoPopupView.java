/*
 * Pages a list of memo image paths in a ViewPager inside a view inflated from memo_pop_view, with
 * eight paths on each page. The constructor stores the paths before init builds the adapter. The
 * adapter reads the outer path list once and builds one MemoItemView per page up front. Each page
 * reports a selection to the shared innerMemoResCallback, which forwards it to whatever callback
 * was last set. A selection made while no callback is set is dropped. The static sizes are derived
 * from screen width for whoever places the popup.
 */
package com.melrerex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.melrerex.erciyuan.R;
import com.melrerex.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class LZMemoPopupView extends LinearLayout {

    /**
     * Popup size derived from screen width, computed once in the static initializer. Width is
     * screen width minus 20. Height is screen width minus 12, integer-divided by 4, doubled, plus
     * 10: a 1080 px width gives (1068 / 4) * 2 + 10 = 544, and a width of 1060.
     */
    public static int windowHeight = (UIHelper.getScreenWidthPix(null) - 12) / 4 * 2 + 10;
    public static int windowWidth = UIHelper.getScreenWidthPix(null) - 20;

    private Context          context;
    private ViewPager        viewPager;
    private MemoAdapter      viewPagerAdapter;

    public LZMemoPopupView(Context context, List<String> path) {
        super(context);
        this.context = context;
        // This must be assigned before init, because the adapter constructor splits this list
        // immediately. It replaces the empty list from the field initializer, which ran just
        // before this line.
        this.path = path;
        addView(LayoutInflater.from(context).inflate(R.layout.memo_pop_view, null),
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        init();
    }

    private void init() {
        initViews();
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // The adapter is an inner class, so it reads path, context and innerMemoResCallback from
        // this view.
        viewPagerAdapter = new LZMemoPopupView.MemoAdapter();
        viewPager.setAdapter(viewPagerAdapter);
    }

    List<String>                        path     = new ArrayList<String>();
    /**
     * Outside listener for memo selections; it may stay null.
     */
    private MemoItemView.MemoResCallback callback;

    public MemoItemView.MemoResCallback getCallback() {
        return callback;
    }

    public void setCallback(MemoItemView.MemoResCallback callback) {
        this.callback = callback;
    }

    public class MemoAdapter extends PagerAdapter {

        /**
         * Pages are built once and kept; instantiateItem attaches the same instance whenever a
         * page comes back into range.
         */
        List<MemoItemView> views      = new ArrayList<MemoItemView>();

        public MemoAdapter() {
            int formatCount = getFormatCount();
            for (int i = 0; i < formatCount; i++) {
                List<String> pathList = new ArrayList<String>();
                // Page i covers indexes i*8 through i*8+7, clipped to the last index. With 19
                // paths, page 0 takes 0..7, page 1 takes 8..15 and page 2 takes 16..18.
                int from = i * 8;
                int to   = i * 8 + 7;
                if (to > path.size() - 1) {
                    to = path.size() - 1;
                }
                for (int j = from; j <= to; j++) {
                    pathList.add(path.get(j));
                }
                MemoItemView memoItemView = new MemoItemView(context, pathList, true, 0);
                // Every page shares the one forwarding callback rather than the outside one.
                memoItemView.setCallback(innerMemoResCallback);
                views.add(memoItemView);
            }
        }

        @Override
        public int getCount() {
            return getFormatCount();
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            // instantiateItem returns the page view itself as its key, so an identity check is
            // enough.
            return v == o;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ViewPager pager = ((ViewPager) container);
            // This only detaches the view; the instance stays in views so it can be re-added
            // later.
            pager.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ViewPager pager = ((ViewPager) container);
            pager.addView(views.get(position));
            return views.get(position);
        }

        private int getFormatCount() {
            // Pages needed at eight paths each, rounded up. For example, 8 paths give 1 page, 9
            // give 2, and an empty list gives 0, so no pages are built.
            return (int) Math.ceil(path.size() / 8F);
        }
    }

    /**
     * Reads callback at selection time, so setCallback works whether it is called before or after
     * the pages exist.
     */
    private MemoItemView.MemoResCallback innerMemoResCallback = new MemoItemView.MemoResCallback() {

                                                              @Override
                                                              public void onSelectMemo(String path,
                                                                      Bitmap memoImage) {
                                                                  if (null != callback) {
                                                                      callback.onSelectMemo(path,
                                                                              memoImage);
                                                                  }
                                                              }

                                                          };

}

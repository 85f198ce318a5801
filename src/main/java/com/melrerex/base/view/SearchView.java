/*
 * Provides a search bar built from an inflated layout: a placeholder label that, when tapped,
 * gives way to an edit box, a clear icon and a cancel button. Typing reschedules one pending
 * message on the inner SearchHandler, so OnSearchListener.doSearch receives the box's text 100 ms
 * after the last change, while the keyboard's search key fires it after 50 ms. startSearch and
 * stopSearch switch between the idle and searching looks, show or hide the soft keyboard and
 * notify the same listener. The flags shouldSearch and onTextChangedSearch decide whether a text
 * change schedules a search at all.
 */
package com.melrerex.base.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrerex.base.activity.FixKeyboardActivity;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;

import java.lang.ref.WeakReference;

public class SearchView extends LinearLayout {
    private Context context;
    private ImageView backImageView;
    private TextView layerView, cancelTextView;
    private LinearLayout searchLinearLayout;
    private EditText searchKeyEditText;
    private ImageView clearKeyImageView;

    private SearchHandler searchHandler;
    /**
     * Set to false by stopSearch only while it empties the box, so that clearing schedules no
     * search; a text change schedules one only when both this and onTextChangedSearch are true.
     */
    private boolean shouldSearch = true;
    /**
     * Changed through setOnTextChangedSearch; when false, typing no longer schedules doSearch, but
     * the keyboard's search key still does.
     */
    private boolean onTextChangedSearch = true;

    private OnSearchListener onSearchListener;
    private OnContentChangeListener contentChangeListener;
    private OnSearchViewClickListener onSearchViewClickListener;
    /**
     * Set by setNeedCancleChange; when true, stopSearch also returns the bar to its idle look,
     * with the label shown and the edit box and cancel button hidden.
     */
    private boolean needCancleChange = false;
    /**
     * When true, the next showSoftInput waits 600 ms instead of 300 ms and then resets this to
     * false, so it affects a single call.
     */
    private boolean isNeedAutoSearch = false;

    /**
     * Holds the view through a WeakReference so a queued delayed message does not keep the view
     * strongly reachable; every message, whatever its what value, runs doSearch.
     */
    static class SearchHandler extends Handler {
        WeakReference<SearchView> searchBarVieWeakReference;

        SearchHandler(SearchView view) {
            searchBarVieWeakReference = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            SearchView searchView = searchBarVieWeakReference.get();
            // The view may already be collected when a delayed message arrives; the message is
            // then dropped without a search.
            if (searchView != null) {
                searchView.doSearch();
            }
        }
    }

    /**
     * startSearch is called when the bar enters search mode, doSearch with the current text after
     * each delayed trigger, and stopSearch when the search is cancelled.
     */
    public interface OnSearchListener {

        void startSearch();

        void doSearch(String key);

        void stopSearch();

    }

    /**
     * Told the box's text on every change, without the delay the search callbacks have.
     */
    public interface OnContentChangeListener {
        void onContentChange(String content);
    }

    /**
     * Told the typed words when the keyboard's search key is pressed.
     */
    public interface OnSearchViewClickListener {
        void onSearchViewClick(String searchWords);
    }

    public SearchView(Context context) {
        this(context, null);
    }

    /**
     * Inflates the bar layout with no parent and adds it filling this view; the handler is created
     * here, before any text change can reach the watcher that uses it.
     */
    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View searchView = layoutInflater.inflate(R.layout.search_bar, null);
        addView(searchView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        searchHandler = new SearchHandler(this);
        init();
    }

    private void init() {

        backImageView = (ImageView) findViewById(R.id.iv_back);
        layerView = (TextView) findViewById(R.id.tv_layer);
        searchLinearLayout = (LinearLayout) findViewById(R.id.ll_search);
        cancelTextView = (TextView) findViewById(R.id.btn_cancel);
        // The cancel button starts visible, and a tap on it runs stopSearch.
        cancelTextView.setVisibility(VISIBLE);
        cancelTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                stopSearch();
            }
        });
        clearKeyImageView = (ImageView) findViewById(R.id.iv_clear_key);
        searchKeyEditText = (EditText) findViewById(R.id.et_search_key);
        searchKeyEditText.setHintTextColor(getResources().getColor(R.color.hint_color));

        searchKeyEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change reaches the content listener at once, clearing included.
                if (contentChangeListener != null) {
                    contentChangeListener.onContentChange(s.toString());
                }
                // Both flags must be true; stopSearch turns shouldSearch off around its own
                // clearing of the box.
                if (onTextChangedSearch) {
                    if (shouldSearch) {
                        // Removing message 0 before posting a new one keeps at most one search
                        // pending, so typing "abc" quickly yields a single doSearch("abc") 100 ms
                        // after the last key instead of three calls.
                        searchHandler.removeMessages(0);
                        searchHandler.sendEmptyMessageDelayed(0, 100);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String key = s.toString();
                // The clear icon is shown only while the box holds text.
                if (key == null || key.equals("")) {
                    clearKeyImageView.setVisibility(View.GONE);
                } else {
                    clearKeyImageView.setVisibility(View.VISIBLE);
                }
            }
        });

        searchKeyEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled and consumed by returning true; any other
                // action returns false so the default handling runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideSoftInput();
                    if (onSearchViewClickListener != null) {
                        // This listener gets the text at once, before the delayed doSearch below.
                        onSearchViewClickListener.onSearchViewClick(getSearchKey());
                    }
                    // Replaces any search pending from typing with one due in 50 ms, so the search
                    // key reaches doSearch sooner than the 100 ms typing delay.
                    searchHandler.removeMessages(0);
                    searchHandler.sendEmptyMessageDelayed(0, 50);
                    return true;
                }
                return false;
            }
        });

        searchKeyEditText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        clearKeyImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                clearInputSearch();
            }
        });

        cancelTextView.setTextColor(getResources().getColor(R.color.gray_text));

        // A tap on the placeholder label enters search mode.
        findViewById(R.id.tv_layer).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startSearch();
            }
        });
    }

    /**
     * Reads the text when the delayed message runs, not when it was scheduled, so the latest text
     * wins.
     */
    private void doSearch() {
        String key = searchKeyEditText.getText().toString();
        if (onSearchListener != null) {
            onSearchListener.doSearch(key);
        }
    }

    /**
     * Switches to the searching look, focuses the box and asks for the keyboard before telling the
     * listener.
     */
    public void startSearch() {
        layerView.setVisibility(View.GONE);
        cancelTextView.setVisibility(View.VISIBLE);
        searchKeyEditText.setVisibility(View.VISIBLE);
        searchKeyEditText.requestFocus();
        showSoftInput();
        if (onSearchListener != null) {
            onSearchListener.startSearch();
        }
    }

    /**
     * Hides the cancel button and sets the search area's right margin to margin scaled by
     * Define.DENSITY, truncated to int: margin 10 at DENSITY 2.0 gives 20 pixels. The cast needs
     * the search area's layout params to be RelativeLayout params.
     */
    public void setNeedCancleChange(int margin) {
        needCancleChange = true;
        cancelTextView.setVisibility(GONE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) searchLinearLayout.getLayoutParams();
        layoutParams.rightMargin = (int) (margin * Define.DENSITY);
    }

    /**
     * A tap on the search area starts the search only while the label is visible; once the label
     * is gone, in search mode, the tap returns early.
     */
    public void setTheSearchTextCenter() {
        searchLinearLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        searchLinearLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (layerView.getVisibility() == View.GONE) {
                    return;
                }
                startSearch();
            }
        });
        searchKeyEditText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        // Weight 0 with wrapped width lets the label take only its text's width instead of
        // stretching, so the centred gravity can place it.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layerView.getLayoutParams();
        params.weight = 0;
        params.width = LayoutParams.WRAP_CONTENT;
        Log.i("", "");
    }

    /**
     * Starts FixKeyboardActivity from the stored context, then posts a forced show of the keyboard
     * on the edit box after 300 ms, or 600 ms once when isNeedAutoSearch is set.
     */
    public void showSoftInput() {
        Intent intent = new Intent(context, FixKeyboardActivity.class);
        context.startActivity(intent);

        int delayMillis = 300;
        if (isNeedAutoSearch) {
            delayMillis = 600;
            isNeedAutoSearch = false;
        }
        searchKeyEditText.postDelayed(new Runnable() {

            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(searchKeyEditText, InputMethodManager.SHOW_FORCED);
            }
        }, delayMillis);
    }

    /**
     * Uses the edit box's window token, so it hides the keyboard for the window that holds this
     * bar.
     */
    public void hideSoftInput() {
        InputMethodManager inputMethodManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(searchKeyEditText.getWindowToken(), 0);
    }

    public void stopSearch() {
        // Clearing the box fires the text watcher synchronously, so with shouldSearch false that
        // change schedules no doSearch; restoring it right after keeps typing searches working.
        shouldSearch = false;
        clearInputSearch();
        shouldSearch = true;
        if (needCancleChange) {
            searchKeyEditText.setVisibility(View.GONE);
            layerView.setVisibility(View.VISIBLE);
            cancelTextView.setVisibility(GONE);
        }

        hideSoftInput();
        // The listener is told last, after the text is cleared and the keyboard hidden.
        if (onSearchListener != null) {
            onSearchListener.stopSearch();
        }
    }

    public void setBackImageviewVisibility(int visibility) {
        backImageView.setVisibility(visibility);
    }

    public void setBackImageviewOnClickListener(View.OnClickListener onClickListener) {
        backImageView.setOnClickListener(onClickListener);
    }

    public String getSearchKey() {
        return searchKeyEditText.getText().toString();
    }

    /**
     * The same text goes to the box's hint and the placeholder label, so the idle and searching
     * looks show one prompt.
     */
    public void setHintText(String text) {
        searchKeyEditText.setHint(text);
        layerView.setText(text);
    }

    public void setOnSearchListener(OnSearchListener onSearchListener) {
        this.onSearchListener = onSearchListener;
    }

    /**
     * Setting empty text runs the watcher, which schedules doSearch("") after 100 ms unless
     * shouldSearch or onTextChangedSearch is false; a tap on the clear icon takes this path.
     */
    public void clearInputSearch() {
        searchKeyEditText.setText("");
        clearKeyImageView.setVisibility(View.GONE);
    }

    /**
     * key must not be null, as its length places the cursor at the end; like typing, this
     * schedules a delayed doSearch with the new key when text-change search is on.
     */
    public void setSearchKeyEditText(String key) {
        searchKeyEditText.setText(key);
        searchKeyEditText.setSelection(key.length());
    }

    /**
     * Applies the searching look only, without focusing, showing the keyboard or notifying the
     * listener as startSearch does.
     */
    public void inSearchState() {
        layerView.setVisibility(View.GONE);
        cancelTextView.setVisibility(View.VISIBLE);
        searchKeyEditText.setVisibility(View.VISIBLE);
    }

    public void searchEditEditTextRequestFoues() {
        // Delegates entirely to startSearch.
        startSearch();
    }

    public void setOnTextChangedSearch(boolean onTextChangedSearch) {
        this.onTextChangedSearch = onTextChangedSearch;
    }

    /**
     * Replaces the label's handler set in init, so a tap on the label no longer starts the search
     * unless the given listener does so.
     */
    public void interruptOriginalClickListener(OnClickListener onClickListener) {
        layerView.setOnClickListener(onClickListener);
        searchLinearLayout.setOnClickListener(onClickListener);
    }

    public boolean isNeedAutoSearch() {
        return isNeedAutoSearch;
    }

    public void setNeedAutoSearch(boolean isNeedAutoSearch) {
        this.isNeedAutoSearch = isNeedAutoSearch;
    }

    /**
     * Replaces the editor action listener set in init, so the built-in search-key handling (hiding
     * the keyboard, onSearchViewClick, the 50 ms doSearch) stops running.
     */
    public void setOnEditorActionListener(TextView.OnEditorActionListener l) {
        if (searchKeyEditText != null) {
            searchKeyEditText.setOnEditorActionListener(l);
        }
    }

    /**
     * Returns 0 when the cancel view is missing.
     */
    public int getCancelTextColor() {
        if (cancelTextView != null) {
            return cancelTextView.getCurrentTextColor();
        }
        return 0;

    }

    public void setCancelTextColor(int color) {
        if (cancelTextView != null) {
            cancelTextView.setTextColor(color);
        }

    }

    /**
     * Makes the bar a button: a tap on it goes to the listener (e.g. to open the search screen)
     * instead of starting a search in place.
     */
    public void setOnSearchClickListener(OnClickListener listener) {
        searchLinearLayout.setOnClickListener(listener);
        layerView.setOnClickListener(listener);
        // The whole bar, not only the search area and label, gets the listener.
        setOnClickListener(listener);
    }

    /** The bar takes no typing: its edit box never gets the focus (for a bar that is a button). */
    public void disableInput() {
        searchKeyEditText.setFocusable(false);
        searchKeyEditText.setFocusableInTouchMode(false);
    }

    public void setContentChangeListener(OnContentChangeListener listener) {
        this.contentChangeListener = listener;
    }

    /**
     * Lays the bar out with its text centred; a tap on the bar opens the search.
     */
    public void refresh() {
        setTheSearchTextCenter();
    }

    public void setOnSearchViewClickListener(OnSearchViewClickListener listener) {
        this.onSearchViewClickListener = listener;
    }
}

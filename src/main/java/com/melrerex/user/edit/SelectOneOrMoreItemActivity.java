/*
 * Lets the user pick one or several strings from the "content" list extra and returns them under
 * "alreadySelectString" when the right title-bar button is pressed. The "type" extra chooses the
 * mode: 7 (the default) keeps a single selection, 8 allows up to maxItem, and with any other value
 * rows ignore taps. ItemAdapter binds each string to a SelectItemView, whose click handler edits
 * the shared selectedItems list that getView also reads to show the check mark.
 */
package com.melrerex.user.edit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.helper.AlertDialogHelper;

import java.util.ArrayList;
import java.util.List;

public class SelectOneOrMoreItemActivity extends BaseActivity {
    /**
     * 规定几种操作类型
     */
    public int type = 7;

    private AlertDialogHelper dialog;

    private List<String> items;

    private ListView listView;

    private LinearLayout contentLayout;

    /**
     * Overridden by the "maxItem" extra; only type 8 checks it.
     */
    private int maxItem = 3;    // 最多可选的项目

    private String title = "";

    /**
     * Starts empty, or is replaced by the caller's "alreadySelectString" list so earlier picks
     * show as checked; the same list is sent back on save.
     */
    private ArrayList<String> selectedItems = new ArrayList<String>();

    private ItemAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_one_or_more_view);
        type = getIntent().getIntExtra("type", type);
        items = getIntent().getStringArrayListExtra("content");
        if (getIntent().hasExtra("title")) {
            title = getIntent().getStringExtra("title");
        }
        if (getIntent().hasExtra("maxItem")) {
            maxItem = getIntent().getIntExtra("maxItem", 3);
        }
        if (getIntent().hasExtra("alreadySelectString")) {
            selectedItems = getIntent().getStringArrayListExtra("alreadySelectString");
        }
        init();
    }

    private void init() {
        initViews();
        setupAdapter();
    }

    private void setupAdapter() {
        adapter = new ItemAdapter();
        listView.setAdapter(adapter);
    }

    private void initViews() {
        setTitleBarMode(0);
        setTitleText(title);
        titleBar.setRightButtonText("保存");

        listView = (ListView) findViewById(R.id.lv_select);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);

        // 专门对提示框进行的处理
        dialog = new AlertDialogHelper(this);
        dialog.setTitleText("次元");
        dialog.setMessageText("最多只能选择3个技能噢~");
        dialog.setDialogStyle(2);
        dialog.setPositiveText("好");
        dialog.setCallback(new AlertDialogHelper.AlertDialogListener() {
            @Override
            public void onPositiveClick() {

            }

            @Override
            public void onNegativeClick() {

            }
        });

        if (items != null) {
            for (int i = 0; i < items.size(); i++) {

            }
        }
    }

    @Override
    public void onRightButtonClick() {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("alreadySelectString", selectedItems);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void clearMemory() {

    }

    @Override
    protected void reLoadAfterMemory() {

    }

    /**
     * One row: text plus a check box shown only when the row is selected; itemText records which
     * string the row shows, since views are recycled between positions.
     */
    private class SelectItemView extends LinearLayout {
        private TextView titleView;
        private CheckBox checkBox;
        private String itemText;

        public SelectItemView(Context context) {
            super(context);

            addView(LayoutInflater.from(SelectOneOrMoreItemActivity.this).inflate(R.layout.select_item_view, null), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
            initViews();
        }

        /**
         * 初始化控件
         */
        private void initViews() {
            titleView = (TextView) findViewById(R.id.tv_select_item);
            checkBox = (CheckBox) findViewById(R.id.ck_select);
            // 设置触发监听
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (type) {
                        // 单选
                        case 7:
                            // Tapping the selected row does nothing, so single mode keeps one item
                            // once chosen; a new item replaces the old one and the whole list is
                            // rebound to hide the old check mark.
                            if (!selectedItems.contains(itemText)) {
                                selectedItems.clear();
                                selectedItems.add(itemText);
                                adapter.notifyDataSetChanged();
                            }
                            break;
                        // 多选，最多maxItem项
                        case 8:
                            // Multi mode toggles only this row's view; other rows are unaffected,
                            // so no full rebind is needed.
                            if (selectedItems.contains(itemText)) {
                                selectedItems.remove(itemText);
                                setItem(itemText, false);
                            } else {
                                // With maxItem 3 and three items chosen, a fourth tap shows the
                                // dialog and adds nothing; deselecting one first frees a slot.
                                if (selectedItems.size() >= maxItem) {
                                    dialog.show();
                                } else {
                                    selectedItems.add(itemText);
                                    setItem(itemText, true);
                                }
                            }
                            break;
                    }
                }
            });
        }

        /**
         * Called by getView on every bind and by the click handler on toggle; INVISIBLE rather
         * than GONE keeps the box's space in the layout.
         */
        public void setItem(String temp, boolean isSelected) {
            itemText = temp;
            titleView.setText(temp);
            if (isSelected) {
                checkBox.setVisibility(View.VISIBLE);
            } else {
                checkBox.setVisibility(View.INVISIBLE);
            }
        }
    }

    private class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The "content" extra may be absent, in which case items is null and the list shows no
            // rows.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            View view;
            if (convertView == null) {
                view = new SelectItemView(SelectOneOrMoreItemActivity.this);
            } else {
                view = convertView;
            }
            ((SelectItemView) view).setItem(items.get(position), selectedItems.contains(items.get(position)));
            return view;
        }

    }


}

/*
 * Shows the strings from the "content" extra as a list and lets the user tick one, or in multiple
 * mode several up to a limit. The title-bar save button returns the ticked strings under
 * "alreadySelectString". selectedItems is shared state: the adapter reads it to decide each row's
 * check mark, and each row's click listener edits it. A single-choice tap replaces the whole
 * selection and refreshes the list, while a multiple-choice tap toggles one entry and rebinds only
 * that row.
 */
package com.melrerex.erciyuan.User.activity;

import android.app.Activity;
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

import com.melrerex.base.activity.BaseActivity;
import com.melrerex.base.dialog.AlertDialogHelper;
import com.melrerex.erciyuan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择多个或者单个item的界面
 */
public class SelectOneOrMoreItemActivity extends BaseActivity {

	private LinearLayout contentLayout;
	private ListView listView;
	private ItemAdapter adapter;

	private List<String> contents;

	/**
	 * 0X07 is single choice and 0X08 is multiple choice. onCreate overwrites this with the "type"
	 * extra when one is given; any other value matches neither case, so taps change nothing.
	 */
	public int selectType = 0X07;// 默认是单选

	/**
	 * Upper bound for multiple choice, which the "maxItem" extra can override; reaching it shows
	 * maxItemDialog instead of adding.
	 */
	private int maxItemCount = 3;
	private ArrayList<String> selectedItems = new ArrayList<String>();

	private String title = "";

	private AlertDialogHelper maxItemDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_one_or_more_view);

		selectType = getIntent().getIntExtra("type", selectType);
		contents = getIntent().getStringArrayListExtra("content");

		if (getIntent().hasExtra("title")) {
			title = getIntent().getStringExtra("title");
		}

		if (getIntent().hasExtra("maxItem")) {
			maxItemCount = getIntent().getIntExtra("maxItem", 3);
		}

		if (getIntent().hasExtra("alreadySelectString")) {
			// Replaces the default list with the caller's, so earlier choices start ticked and are
			// returned again unless removed.
			selectedItems = getIntent().getStringArrayListExtra("alreadySelectString");
		}

		setup();
	}

	private void setup() {
		initViews();
		setupAdapter();
	}

	private void setupAdapter() {
		adapter = new ItemAdapter();
		listView.setAdapter(adapter);
	}

	private void initViews() {
		setTitleMode(0);
		setTitle(title);
		titleBar.setRightButtonText("保存");

		listView = (ListView) findViewById(R.id.lv_select);
		contentLayout = (LinearLayout) findViewById(R.id.ll_content);

		maxItemDialog = new AlertDialogHelper(this);
		maxItemDialog.setTitle("次元");
		maxItemDialog.setMessage("最多只能选择3个技能噢~");
		maxItemDialog.setMode(2);
		maxItemDialog.setNegativeText("好");
		maxItemDialog.setCallback(new AlertDialogHelper.DialogCallback() {

			@Override
			public void onPositiveClick() {
				// do nothing
			}

			@Override
			public void onNegativeClick() {
				// do nothing
			}
		});

		if (contents != null) {
			for (int i = 0; i < contents.size(); i++) {
			}
		}
	}

	@Override
	protected void clearMemory() {
	}

	@Override
	protected void reLoadAfterMemory() {
	}

	@Override
	public void onTitleRightClick() {
		Intent intent = new Intent();
		intent.putStringArrayListExtra("alreadySelectString", selectedItems);
		setResult(Activity.RESULT_OK, intent);

		finish();
	}

	private class ItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return contents == null ? 0 : contents.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			View view = arg1;
			if (arg1 == null) {
				view = new SelectItemView(SelectOneOrMoreItemActivity.this);
			}

			((SelectItemView) view).bindItem(contents.get(arg0), selectedItems.contains(contents.get(arg0)));

			return view;
		}

	}

	private class SelectItemView extends LinearLayout {

		private CheckBox checkBox;
		private TextView label;

		/**
		 * Set by bindItem, and the click listener acts on this value, so a recycled view acts on
		 * the text it currently shows.
		 */
		private String itemText;

		public SelectItemView(Context context) {
			super(context);

			addView(LayoutInflater.from(SelectOneOrMoreItemActivity.this).inflate(R.layout.select_item_view, null),
					new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			findItemViews();
		}

		private void findItemViews() {
			label = (TextView) findViewById(R.id.tv_select_item);
			checkBox = (CheckBox) findViewById(R.id.ck_select);

			setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (selectType) {
					case 0X07:

						if (!selectedItems.contains(itemText)) {
							// Clearing first keeps at most one entry. Tapping the entry already
							// chosen does nothing, so a single choice can't be emptied by tapping.
							selectedItems.clear();
							selectedItems.add(itemText);
							adapter.notifyDataSetChanged();
						}
						break;

					case 0X08:
						if (selectedItems.contains(itemText)) {
							selectedItems.remove(itemText);
							bindItem(itemText, false);
						} else {
							// With the default limit of 3 and three entries chosen, a fourth tap
							// shows the dialog and returns without changing anything.
							if (selectedItems.size() >= maxItemCount) {
								maxItemDialog.show();

								return;
							}

							selectedItems.add(itemText);
							bindItem(itemText, true);
						}
						break;
					}
				}
			});
		}

		public void bindItem(String content, boolean isSelected) {
			itemText = content;
			label.setText(content);

			// INVISIBLE keeps the check box's space in the layout, so the row does not shift when
			// toggled.
			if (isSelected) {
				checkBox.setVisibility(View.VISIBLE);
			} else {
				checkBox.setVisibility(View.INVISIBLE);
			}
		}
	}

}

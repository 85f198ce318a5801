/*
 * Shows the strings passed in the "content" extra and lets the user check one entry, or up to
 * maxItem entries, then returns the checked strings. onCreate reads the extras, initViews sets up
 * a title bar with a save button and a too-many dialog, and initData attaches the adapter. Each
 * row is a SelectItemView whose click handler edits the shared alreadySelectString list, and the
 * adapter reads that same list to decide which rows show a check mark. Pressing save puts the list
 * into the result under "alreadySelectString".
 */
package com.melrerex.user;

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
import com.melrerex.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

public class SelectOneOrMoreItemActivity extends BaseActivity implements
		TitleBarView.OnTitleBarItemClickListener {

	/**
	 * These are the values the "type" extra accepts; with any other value, row clicks change
	 * nothing.
	 */
	public static final int SELECT_ONE_TYPE = 7;
	public static final int SELECT_MULTI_TYPE = 8;
	public int currentType = SELECT_ONE_TYPE;
	private TitleBarView titleBarView;
	private ListView selectListView;
	private SelectListViewAdapter adapter;
	private LinearLayout contentLinearLayout;
	private List<String> selectContentList;
	/**
	 * Upper limit for multiple choice; it is 3 unless the "maxItem" extra gives another value.
	 */
	private int maxItem = 3;
	private AlertDialogHelper tooMangAlertDialogHelper;
	/**
	 * Checked strings, shared by every row and the adapter; onCreate may replace it with the
	 * caller's list, which pre-checks those rows.
	 */
	private ArrayList<String> alreadySelectString = new ArrayList<String>();
	private String title = "";
	
	/**
	 * One list row showing a text and a check mark, whose own click listener updates the
	 * selection.
	 */
	private class SelectItemView extends LinearLayout{

		private TextView selectItemTextView;
		private CheckBox selectCheckBox;
		private String myTextString;
		public SelectItemView(Context context) {
			super(context);
			addView(LayoutInflater.from(SelectOneOrMoreItemActivity.this).inflate(R.layout.select_item_view, null), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			initSelectItemViews();
		}
		
		private void initSelectItemViews(){
			selectItemTextView = (TextView) findViewById(R.id.tv_select_item);
			selectCheckBox= (CheckBox) findViewById(R.id.ck_select);
			
			setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (currentType) {
					case SELECT_ONE_TYPE:
						// Single choice: clicking the row that is already checked does nothing;
						// otherwise the selection is replaced and the whole list is redrawn so the
						// previous row loses its mark.
						if (!alreadySelectString.contains(myTextString)) {
							alreadySelectString.clear();
							alreadySelectString.add(myTextString);
							adapter.notifyDataSetChanged();
						}
						break;

					case SELECT_MULTI_TYPE:
						// Multiple choice toggles only this row in place; for example, with
						// maxItem 3 and three rows checked, a fourth click shows the dialog and
						// changes nothing.
						if (alreadySelectString.contains(myTextString)) {
							alreadySelectString.remove(myTextString);
							setSelectItem(myTextString, false);
						} else {
							if (alreadySelectString.size()>=maxItem) {
								tooMangAlertDialogHelper.show();
							} else {
								alreadySelectString.add(myTextString);
								setSelectItem(myTextString, true);
							}
						}
					default:
						break;
					}
				}
			});
		}
		public void setSelectItem(String text,boolean isCheck){
			// The text is stored so that the click handler, set once in the constructor, acts on
			// whatever item this recycled view now shows.
			myTextString = text;
			selectItemTextView.setText(text);
			if (isCheck) {
				selectCheckBox.setVisibility(View.VISIBLE);
			}else {
				selectCheckBox.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	private class SelectListViewAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Without a "content" extra the list is null and shows as empty.
			return selectContentList == null? 0: selectContentList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = new SelectItemView(SelectOneOrMoreItemActivity.this);
			}
			((SelectItemView)convertView).setSelectItem(selectContentList.get(position), alreadySelectString.contains(selectContentList.get(position)));
			return convertView;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_one_or_more_view);
		// Without a "type" extra the single-choice default stays.
		currentType = getIntent().getIntExtra("type", currentType);
		selectContentList = getIntent().getStringArrayListExtra("content");
		if (getIntent().hasExtra("title")) {
			title = getIntent().getStringExtra("title");
		}
		if (getIntent().hasExtra("maxItem")) {
			maxItem = getIntent().getIntExtra("maxItem", 3);
		}
		if (getIntent().hasExtra("alreadySelectString")) {
			alreadySelectString = getIntent().getStringArrayListExtra("alreadySelectString");
		}
		init();
	}
	
	private void init() {
		initViews();
		initData();
	}
	
	private void initData() {
		adapter = new SelectListViewAdapter();
		selectListView.setAdapter(adapter);
	}
	
	private void initViews(){
		titleBarView = (TitleBarView) findViewById(R.id.title_bar_view);
		titleBarView.setMode(TitleBarView.MODE_BOTH);
		titleBarView.setTitle(title);
		titleBarView.setRightButtonText("保存");
		titleBarView.setOnItemClickListener(this);
		selectListView = (ListView) findViewById(R.id.lv_select);
		contentLinearLayout = (LinearLayout) findViewById(R.id.ll_content);
		tooMangAlertDialogHelper = new AlertDialogHelper(this);
		tooMangAlertDialogHelper.setTitle("次元");
		tooMangAlertDialogHelper.setMessage("最多只能选择3个技能噢~");
		tooMangAlertDialogHelper.setMode(2);
		tooMangAlertDialogHelper.setNegativeText("好");
		// Both callbacks are empty, so the dialog only informs the user.
		tooMangAlertDialogHelper.setCallback(new AlertDialogHelper.DialogCallback() {
			
			@Override
			public void onPositiveClick() {
				
			}
			
			@Override
			public void onNegativeClick() {	
			}
		});
		if (selectContentList != null) {
			for (int i = 0; i < selectContentList.size(); i++) {

			}
		}

	}

	@Override
	public void onTitleBarItemClick(int position) {
		switch (position) {
		// Position 1 finishes without setResult, so the caller gets RESULT_CANCELED.
		case 1:
			finish();
			break;

		case 2:
			// Position 2 is the right-hand save button, which returns the current selection.
			Intent intent = new Intent();
			intent.putStringArrayListExtra("alreadySelectString", alreadySelectString);
			setResult(RESULT_OK, intent);
			finish();
		default:
			break;
		}
	}

}

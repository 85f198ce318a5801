/*
 * Lets the user edit the app-wide city post filter (sex and an age bracket) held by ErCiYuanApp.
 * Each change from the segmented sex control or the age picker writes into the same CityFilter
 * object and saves it at once through saveCityFilter. On open, updateCheckedState maps the stored
 * values back onto the controls. Leaving through the title's left button or the back key sends a
 * "REFRESH_CITY_POST_DATA" broadcast so receivers can reload posts with the saved filter. Tapping
 * the age row shows or hides the picker.
 */
package com.melrerex.erciyuan.User.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.base.activity.BaseActivity;
import com.melrerex.model.CityFilter;
import com.melrerex.erciyuan.R;

import info.hoang8f.android.segmented.SegmentedGroup;

public class CityFilterActivity extends BaseActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener{

    private SegmentedGroup sexGroup = null;

    private LinearLayout ageLayout = null;

    /**
     * Fetched once in initViews and changed in place by both listeners, so it must be set before
     * any listener can fire. sex is matched against "all", "male" and "female". minAge and maxAge
     * only ever take the five pairs written in onValueChange.
     */
    private CityFilter cityFilter = null;

    private NumberPicker agePicker = null;
    private TextView ageTextView = null;

    private RadioButton sexAllButton = null;
    private RadioButton sexMaleButton = null;
    private RadioButton sexFemaleButton = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_filter_view);
        init();
    }

    @Override
    public void onTitleLeftClick() {
        // The broadcast goes out before the base handler runs. It is sent through the application
        // object rather than this activity.
        Intent broadIntent = new Intent();
        broadIntent.setAction("REFRESH_CITY_POST_DATA");
        ErCiYuanApp.getInstance().sendBroadcast(broadIntent);
        super.onTitleLeftClick();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key triggers the broadcast. Every other key goes straight to the base
        // handling, and the base result is returned in both cases.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            Intent broadIntent = new Intent();
            broadIntent.setAction("REFRESH_CITY_POST_DATA");
            ErCiYuanApp.getInstance().sendBroadcast(broadIntent);
        }
        return super.onKeyDown(keyCode, event);
    }

    private void init() {
        initViews();
    }

    private void initViews() {
        // Must run before the listeners are registered and before updateCheckedState, because both
        // dereference cityFilter.
        cityFilter = ErCiYuanApp.getInstance().getCityFilter();
        setTitle("过滤器");
        sexGroup = (SegmentedGroup) findViewById(R.id.sex_segmented_control);
        // Registered before updateCheckedState calls setChecked. A RadioGroup reports a child's
        // setChecked to its listener, so opening the screen re-saves the stored sex.
        sexGroup.setOnCheckedChangeListener(this);
        sexAllButton = (RadioButton) findViewById(R.id.sex_all);
        sexMaleButton = (RadioButton) findViewById(R.id.sex_male);
        sexFemaleButton = (RadioButton) findViewById(R.id.sex_female);

        ageLayout = (LinearLayout) findViewById(R.id.age_layout);
        ageLayout.setOnClickListener(this);
        agePicker = (NumberPicker) findViewById(R.id.age_picker);
        ageTextView = (TextView) findViewById(R.id.age_text_view);

        // A label's index is the picker value. onValueChange and updateCheckedState both depend on
        // this exact order.
        final String[] ageLabels = {"全部", "12-15", "16-18", "19-22", "22以上"};
        agePicker.setMinValue(0);
        agePicker.setMaxValue(ageLabels.length - 1);
        agePicker.setDisplayedValues(ageLabels);
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so
        // values are scrolled rather than typed.
        agePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        NumberPicker.OnValueChangeListener mOnValueChangeListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                ageTextView.setText(ageLabels[newVal]);

                // Example: scrolling to value 3 shows "19-22" and stores 19..22. Values 0 and 4
                // use 200 as the open upper bound, and the "22以上" label stores a minimum of 23.
                if(newVal == 0){
                    cityFilter.minAge = 0;
                    cityFilter.maxAge = 200;
                } else if(newVal == 1){
                    cityFilter.minAge = 12;
                    cityFilter.maxAge = 15;
                } else if(newVal == 2){
                    cityFilter.minAge = 16;
                    cityFilter.maxAge = 18;
                } else if(newVal == 3){
                    cityFilter.minAge = 19;
                    cityFilter.maxAge = 22;
                } else if(newVal == 4){
                    cityFilter.minAge = 23;
                    cityFilter.maxAge = 200;
                }

                ErCiYuanApp.getInstance().saveCityFilter(cityFilter);
            }
        };
        agePicker.setOnValueChangedListener(mOnValueChangeListener);

        // NumberPicker.setValue does not call the value-change listener, which is why
        // updateCheckedState sets ageTextView's text itself.
        updateCheckedState();
    }

    private void updateCheckedState() {
        // sex must be non-null here. A value other than the three known strings leaves every sex
        // button unchecked.
        if(cityFilter.sex.equals("all")){
            sexAllButton.setChecked(true);
        } else if(cityFilter.sex.equals("male")){
            sexMaleButton.setChecked(true);
        } else if(cityFilter.sex.equals("female")){
            sexFemaleButton.setChecked(true);
        }

        // An age pair outside the five known ones leaves the picker and text as the layout set
        // them.
        if(cityFilter.minAge == 0 && cityFilter.maxAge == 200){
            agePicker.setValue(0);
            ageTextView.setText("全部");
        } else if(cityFilter.minAge == 12 && cityFilter.maxAge == 15){
            agePicker.setValue(1);
            ageTextView.setText("12-15");
        } else if(cityFilter.minAge == 16 && cityFilter.maxAge == 18){
            agePicker.setValue(2);
            ageTextView.setText("16-18");
        } else if(cityFilter.minAge == 19 && cityFilter.maxAge == 22){
            agePicker.setValue(3);
            ageTextView.setText("19-22");
        } else if(cityFilter.minAge == 23 && cityFilter.maxAge == 200){
            agePicker.setValue(4);
            ageTextView.setText("22以上");
        }
    }

    @Override
    protected void clearMemory() {
        //do nothing
    }

    @Override
    protected void reLoadAfterMemory() {
        //do nothing
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // An id not matched here leaves sex unchanged, but the filter is still saved below.
        switch (i){
            case R.id.sex_all:
                cityFilter.sex = "all";
                break;
            case R.id.sex_male:
                cityFilter.sex = "male";
                break;
            case R.id.sex_female:
                cityFilter.sex = "female";
                break;
        }

        ErCiYuanApp.getInstance().saveCityFilter(cityFilter);
    }

    @Override
    public void onClick(View view) {
        // Each tap on the age row flips the picker between GONE and VISIBLE.
        if(agePicker.getVisibility() == View.GONE){
            agePicker.setVisibility(View.VISIBLE);
        } else {
            agePicker.setVisibility(View.GONE);
        }
    }
}

/*
 * A clickable row showing one topic category's name, icon and description; tapping it opens the
 * topic list for that category. setTopicCategory fills the views and stores the category that the
 * click listener later reads.
 */
package com.melrerex.base.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.model.LZTopicCategory;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;

/**
 * 圈子分类项视图
 * 
 */

public class TopicCategoryItemView extends LinearLayout{
    private Context context;
    private ImageView pictureImageView;
    private TextView nameTextView;
    private TextView descriptionTextView;
    private LZTopicCategory category;
    

    public TopicCategoryItemView(Context context) {
        super(context);
        
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        
        addView(inflater.inflate(R.layout.topic_category_item_view, null), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
         
        init();
    }
    
    private void init(){
        initViews();
    }
    
    private void initViews(){
        pictureImageView = (ImageView)findViewById(R.id.iv_category_picture);
        nameTextView = (TextView)findViewById(R.id.tv_category_name);
        descriptionTextView = (TextView)findViewById(R.id.tv_category_description);
        // The whole row is the click target, not a single child view.
        setOnClickListener(openTopicCategoryListener);
    }
    
    /**
     * 设置圈子分类
     * 
     * @param topicCategory
     */
    public void setTopicCategory(LZTopicCategory topicCategory){
        // Stored for the click listener; until this runs, clicks are ignored.
        category = topicCategory;
        
        nameTextView.setText(topicCategory.getName());
        
        // The picture id indexes Define.categoryIconResId, and any id past the last index falls
        // back to R.drawable.newest. With 5 icons, id 2 gives entry 2 and id 7 gives newest.
        int pictureId = Integer.valueOf(topicCategory.getPictureId());
        int pictureResId = (pictureId > Define.categoryIconResId.length - 1) ? R.drawable.newest : Define.categoryIconResId[pictureId];
        
        pictureImageView.setImageResource(pictureResId);

        descriptionTextView.setText(topicCategory.getDescription());
    }
    
    private View.OnClickListener openTopicCategoryListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (category == null) {
                return;
            }

            // The category name is passed as both of the first two text arguments.
            ActivityLauncher.startToCiyuanListTopicByAttributeOrCategoryActivity(context, category.getName(), category.getName(), 1);
        }
    };

}

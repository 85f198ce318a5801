/*
 * A LinearLayout that shows six test scores on a circle chart and offers two buttons: continue and
 * share. setScore has to run before either button is tapped, because both click handlers read
 * scoreTable. It feeds the chart and fills the six per-attribute fields that the share text is
 * built from. setFromMyInfoEdit decides whether continuing hands the scores back to the calling
 * activity as a result, or requests recommended topics and opens LycheeActivity. Sharing builds a
 * sentence from how many scores exceed 11 and passes it to a popup helper.
 */
package com.melrerex.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.base.data.ErrorData;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.erciyuan.base.LycheeActivity;
import com.melrerex.helper.CiyuanReTestHelper;
import com.melrerex.news.RecommendTopicActivity;
import com.melrerex.manager.TopicManager;
import com.melrerex.model.LZTopic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TestResultView extends LinearLayout {

    private Context             context;

    private CircleResultImageView resultCircleResultImageView;

    private TextView            enterCiyuanTextView;
    private TextView            shareTextView;

    //测试来自我的资料还是测试页
    private boolean             isFromMyInfoEdit = false;

    /**
     * Holds six scores in the index order that setScore maps: 0 zhai, 1 meng, 2 ran, 3 fu, 4 jian,
     * 5 ao.
     */
    private int[]               scoreTable;

    private int                 zhaiScore        = 0;
    private int                 aoScore          = 0;
    private int                 jianScore        = 0;
    private int                 fuScore          = 0;
    private int                 ranScore         = 0;
    private int                 mengScore        = 0;

    public TestResultView(Context context) {
        super(context);
        this.context = context;
        // The layout is inflated with a null root, so its own root layout params are not applied;
        // the MATCH_PARENT params passed here size it instead.
        addView(LayoutInflater.from(context).inflate(R.layout.test_result, null), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        init();
    }

    private void init() {
        initViews();
    }

    private void initViews() {

        resultCircleResultImageView = (CircleResultImageView) findViewById(R.id.cv_result);
        enterCiyuanTextView = (TextView) findViewById(R.id.tv_enter_ciyuan);
        shareTextView = (TextView) findViewById(R.id.tv_share_test);

        enterCiyuanTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // These casts require the view to be created with a BaseActivity as its context.
                if (isFromMyInfoEdit) {
                    Intent intent = new Intent(context, RecommendTopicActivity.class);
                    // The intent is never started. It is only the result carrier, so the caller
                    // receives RESULT_OK with the scores under the key "scoreTable".
                    intent.putExtra("scoreTable", scoreTable);
                    ((BaseActivity) context).setResult(Activity.RESULT_OK, intent);
                    ((BaseActivity) context).finish();
                } else {
                    // The six scores are sent as strings in table order. Both callbacks are empty
                    // and the next activity opens at once, so the response is not used here.
                    TopicManager.getInstance().getRecommendTopicByTest(String.valueOf(scoreTable[0]), String.valueOf(scoreTable[1]),
                        String.valueOf(scoreTable[2]), String.valueOf(scoreTable[3]), String.valueOf(scoreTable[4]), String.valueOf(scoreTable[5]),
                        new TopicManager.GetRecommendCallback() {

                            @Override
                            public void onResponse(List<LZTopic> topics) {
                            }

                            @Override
                            public void onErrorResponse(ErrorData error) {
                            }
                        });
                    Intent intent = new Intent(context, LycheeActivity.class);
                    context.startActivity(intent);
                    ((BaseActivity) context).finish();
                }
            }
        });

        shareTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                List<Integer> scoreList = new ArrayList<Integer>();

                for (int i = 0; i < scoreTable.length; i++) {
                    scoreList.add(scoreTable[i]);
                }

                // Counts scores above 11. Three or more selects one fixed message, zero selects
                // another, and one or two lists the attributes that share the top score.
                int count = 0;
                String scoreInfo="";
                
                for (int i = 0; i < scoreList.size(); i++) {
                    if (scoreList.get(i) > 11) {
                        count++;
                    }
                }
                if(count >= 3){
                    scoreInfo = "我在次元里是大大，不服来测测你的二次元属性";
                }else if(count ==0){
                    scoreInfo = "我竟然是阿卡林阵营的？！来测测你的二次元属性”";
                }else {
                    StringBuilder stringBuilder = new StringBuilder();
                    int lastScore = -1;
                    
                    // Sorts in descending order, so the highest scores come first.
                    Collections.sort(scoreList, new Comparator<Integer>() {
                        @Override
                        public int compare(Integer enity0, Integer enity1) {
                            return (enity1 - enity0);
                        }
                    });
                    // collect the attributes sharing the highest score, stop at the first lower score
                    for (int i = 0; i < scoreList.size(); i++) {
                        // Example: zhai 14, meng 9, ran 14, fu 5, jian 3, ao 2. At i=0, 14 matches
                        // zhai and appends "宅、". At i=1, zhai is already present, so the chain
                        // reaches ran and appends "燃、". At i=2, 9 differs from 14, so the message
                        // is built. With only one or two scores above 11, a lower score always
                        // follows the top ones, so the break is reached.
                        if (lastScore == -1||lastScore == scoreList.get(i)||stringBuilder.length() == 0) {
                            // The contains checks stop an attribute from being appended twice when
                            // several attributes share a score. The else-if order decides which
                            // unused attribute matches first.
                            if (scoreList.get(i) == zhaiScore && !(stringBuilder.toString().contains("宅、"))) {
                                stringBuilder.append("宅、");
                            } else if (scoreList.get(i) == aoScore && !(stringBuilder.toString().contains("傲、"))) {
                                stringBuilder.append("傲、");
                            } else if (scoreList.get(i) == fuScore && !(stringBuilder.toString().contains("腐、"))) {
                                stringBuilder.append("腐、");
                            } else if (scoreList.get(i) == ranScore && !(stringBuilder.toString().contains("燃、"))) {
                                stringBuilder.append("燃、");
                            } else if (scoreList.get(i) == mengScore && !(stringBuilder.toString().contains("萌、"))) {
                                stringBuilder.append("萌、");
                            } else if (scoreList.get(i) == jianScore && !(stringBuilder.toString().contains("贱、"))) {
                                stringBuilder.append("贱、");
                            }
                            lastScore = scoreList.get(i);
                            continue;
                        }
                        
                        // The subsequence drops the trailing "、" separator before the name list
                        // goes into the sentence.
                        scoreInfo = "我的次元属性是" + stringBuilder.subSequence(0, stringBuilder.length() - 1).toString() + "。你也来试试";
                        break;
                    }
                    
                }

                // Whichever branch ran, scoreInfo is set by this point. The popup is anchored on
                // this view.
                CiyuanReTestHelper popupHelper = new CiyuanReTestHelper(context);
                popupHelper.setShareText(scoreInfo);
                popupHelper.showSharePopup(TestResultView.this);
            }
        });

        // An empty listener makes the whole view clickable, so taps on it are consumed rather than
        // reaching views underneath.
        this.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Needs at least six elements. The array reference itself is kept, not copied. Calling
     * invalidate afterwards makes the chart redraw with the new values.
     */
    public void setScore(int[] scores) {
        this.scoreTable = scores;
        resultCircleResultImageView.setZhaiScore(scores[0]);
        resultCircleResultImageView.setMengScore(scores[1]);
        resultCircleResultImageView.setRanScore(scores[2]);
        resultCircleResultImageView.setFuScore(scores[3]);
        resultCircleResultImageView.setJianScore(scores[4]);
        resultCircleResultImageView.setAoScore(scores[5]);

        this.zhaiScore = scores[0];
        this.mengScore = scores[1];
        this.ranScore = scores[2];
        this.fuScore = scores[3];
        this.jianScore = scores[4];
        this.aoScore = scores[5];
        resultCircleResultImageView.invalidate();
    }

    /**
     * Read only when the continue button is tapped, so it can be set any time before that.
     */
    public void setFromMyInfoEdit(boolean isFromMyInfoEdit) {
        this.isFromMyInfoEdit = isFromMyInfoEdit;
    }

}

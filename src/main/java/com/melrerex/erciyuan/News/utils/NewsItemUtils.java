/*
 * Binds a news entry to a ResourceItemView by the entry's type and hides the view for any type it
 * does not handle; it also adds a one-pixel spacer footer to a ListView.
 */
package com.melrerex.erciyuan.News.utils;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.melrerex.model.LZNews;
import com.melrerex.news.detail.ResourceItemView;

public class NewsItemUtils {


    /**
     * Returns "resource" or "group_chat" for the two handled types and "" for a null or other
     * type, so callers can branch on the result; in the "" case the view is left GONE.
     */
    public static String bindNews(ResourceItemView newsItem,LZNews news){
        String newsType="";
        if(news.getType()!=null&&news.getType().equals("resource")){
            newsItem.setNews(news);
            newsItem.setVisibility(View.VISIBLE);
            newsType="resource";
        }
        else if(news.getType()!=null&&news.getType().equals("group_chat")){
            newsItem.setGroupChat(news.getGroupChatData(), news);
            if(news.getGroupChatData() == null){
                newsItem.setVisibility(View.GONE);
            }else{
                newsItem.setVisibility(View.VISIBLE);
            }
            newsType="group_chat";

        }

        else{
            newsItem.setVisibility(View.GONE);
        }
        return newsType;
    }
    public static void addFooterSpacer(Context ctx,ListView listView){
        View footerView=new View(ctx);
        ListView.LayoutParams params=new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT,1);
        footerView.setLayoutParams(params);
        listView.addFooterView(footerView);
    }
}

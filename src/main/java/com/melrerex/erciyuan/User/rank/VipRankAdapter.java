/*
 * Adapts a list of users to VipRankItemView rows; the row position supplies the displayed rank.
 */
package com.melrerex.erciyuan.User.rank;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melrerex.base.bean.LZUser;

import java.util.List;

public class VipRankAdapter extends BaseAdapter {

    private Context context;
    private List<LZUser> users;

    public VipRankAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // Reports no rows until setUsers is given a list, so getView is not asked for rows before
        // then.
        return users == null? 0: users.size();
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
        VipRankItemView itemView = null;
        if(convertView == null){
            itemView = new VipRankItemView(context);
            convertView = itemView;
        } else {
            // A recycled row is always a VipRankItemView, since this adapter creates no other view
            // type.
            itemView = (VipRankItemView) convertView;
        }
        itemView.bind(users.get(position), position);
        return convertView;
    }

    public void setUsers(List<LZUser> users) {
        // Stores the list reference; callers must call notifyDataSetChanged afterwards, as the
        // rank callbacks do.
        this.users = users;
    }

}

/*
 * Lists the stored chat conversations in a pull-to-refresh list with pulling turned off, one
 * ChatConversationItemView per conversation. onCreateView inflates the layout and runs init, which
 * finds the views, loads the conversations from the database and only then attaches the adapter,
 * so the adapter's first layout reads the loaded list. getConversation can be called again later
 * to reload, and because the adapter always reads the conversations field, replacing the list and
 * notifying is enough to show the new data.
 */
package com.melrerex.im;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.db.DatabaseControl;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseFragment;
import com.melrerex.model.LZConversation;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 专门用于个人用户聊天
 */
public class ChatFragment extends BaseFragment{
	
	private View chatView;
	private Context context;
	private PullToRefreshListView pullToRefreshListView;
	private ListView chatListView;
	private ConversationAdapter adapter;
	private List<LZConversation> conversations = new ArrayList<LZConversation>();
	
	public ChatFragment()
	{
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		chatView = inflater.inflate(R.layout.chat, null);
		init();
		return chatView;
	}
	
	private void init()
	{
		initViews();
		getConversation();
		initConversationListView();
	}
	
	private void initConversationListView()
	{
		adapter = new ConversationAdapter();
		chatListView.setAdapter(adapter);
	}
	
	private void initViews()
	{
		pullToRefreshListView = (PullToRefreshListView) chatView.findViewById(R.id.chat_listview);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		chatListView = pullToRefreshListView.getRefreshableView();
		chatListView.setSelector(R.color.transparent);
	}
	
	public void getConversation()
	{
		// The field is replaced, not filled in place; during init the adapter is still null, so no
		// notify is sent then.
		conversations = DatabaseControl.getAllConversation();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	private class ConversationAdapter extends BaseAdapter
	{
		@Override
		public int getCount() {
			return conversations.size();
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
			// A row is reused when one is handed in, and every row is bound again to the
			// conversation at its position.
			if (convertView == null) {
				convertView = new ChatConversationItemView(context);
			}
			
			((ChatConversationItemView)convertView).setConversation(conversations.get(position));
			return convertView;
		}
		
	}
	
}

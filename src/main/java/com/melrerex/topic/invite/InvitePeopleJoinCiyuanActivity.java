/*
 * Lets the user invite people to a topic, either by picking phone contacts and sending one SMS or
 * by sharing the topic through QQ, QZone, WeChat or Sina Weibo. onCreate reads the topic from the
 * intent, initViews wires and sizes the views, and switchTab shows one of two tabs. The address
 * tab loads contacts once, and SortContactsTask sorts them and builds a flat list of letter
 * headers and rows for AddressAdapter. While search is open, SearchContactsTask filters the same
 * contacts for SearchAdapter. Both adapters share selectedContacts, whose size the send button
 * shows, and the share callbacks report back through shareHandler.
 */
package com.melrerex.topic.invite;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melrerex.api.image.ImageLoader;
import com.melrerex.api.router.ActionRouter;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.model.ContactInfo;
import com.melrerex.model.LZTopic;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshPinnedSectionListView;
import com.melrerex.util.ChineseConverUtil;
import com.melrerex.util.ContactUtil;
import com.melrerex.util.FirstLetterUtil;
import com.melrerex.util.ImageUtil;
import com.melrerex.util.StringUtil;
import com.melrerex.util.ToolUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.util.WechatUtil;
import com.melrerex.base.view.LZToast;
import com.melrerex.view.MyLetterListView;
import com.melrerex.view.PinnedSectionListView;
import com.melrerex.view.SearchUserItemView;
import com.melrerex.base.view.SearchView;
import com.melrerex.base.view.SectionHeadView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as the letter index's touch listener, so touching a letter in letterListView scrolls the
 * contact list to that section.
 */
public class InvitePeopleJoinCiyuanActivity extends BaseActivity implements MyLetterListView.OnTouchingLetterChangedListener {

    /**
     * Read from the intent and may be null; clickListener and sendInvitesBySms check it before any
     * share or SMS.
     */
    private LZTopic topic;

    /**
     * Holds the seven share icons in the order added in initViews, so they can be given one square
     * size; clearMemory empties it.
     */
    private ArrayList<ImageView> shareIconViews = new ArrayList<ImageView>();
    private IWXAPI wxApi;

    private RelativeLayout copyShareTextLayout;

    private ImageView addressIconView;
    private ImageView socialIconView;

    private LinearLayout tipsLayout;
    private TextView addressTipsView;
    private TextView socialTipsView;
    private RelativeLayout addressBookGroup;
    private ScrollView socialGroupScrollView;

    private LinearLayout searchViewGroup;
    private LinearLayout selectBarLayout;
    private LinearLayout addressListLayout;
    private LinearLayout socialInviteLayout;
    private PullToRefreshPinnedSectionListView findFriendList;
    private ListView contactListView;
    private TextView operationView;
    private MyLetterListView letterListView;

    private SearchAdapter searchAdapter;
    private AddressAdapter addressAdapter;
    /**
     * Filled once by loadContacts and then sorted in place on a background thread; both adapters
     * and the filter task read it.
     */
    private List<ContactInfo> contacts = new ArrayList<ContactInfo>();
    /**
     * Shared by both adapters; a row counts as selected when this list contains its ContactInfo.
     */
    private List<ContactInfo> selectedContacts = new ArrayList<ContactInfo>();
    private List<ContactInfo> searchResults = new ArrayList<ContactInfo>();
    /**
     * Built by the filter task off the main thread, then copied into searchResults on the main
     * thread.
     */
    private List<ContactInfo> filteredContacts = new ArrayList<ContactInfo>();
    private List<String> sectionLetters = new ArrayList<String>();
    /**
     * Maps a flat list position to its header letter. For sorted contacts Alice, Amy and Bob it
     * holds {0:"A", 3:"B"}, and rows 1, 2 and 4 are the contacts.
     */
    private HashMap<Integer, String> sectionPositions = new HashMap<Integer, String>();
    /**
     * Flat positions of the headers in ascending order, such as [0, 3] for the example above;
     * sectionLetters holds the matching letters [A, B].
     */
    private List<Integer> sectionIndexes = new ArrayList<Integer>();

    private SearchView searchBarView;
    /**
     * True between onSearchOpened and onSearchClosed; it decides which adapter and index views are
     * shown.
     */
    private boolean isSearching = false;
    /**
     * Set once setupLetterList has run, so closing search knows the index and the address adapter
     * are ready.
     */
    private boolean hasLetterIndex = false;
    private boolean isFiltering = false;
    private String pendingSearchText = null;
    private boolean needGotoTopicDetail = false;
    /**
     * Starts at 1, so init opens the social tab first; 0 is the address tab.
     */
    private int inviteMode = 1;

    private SearchView.OnSearchListener searchListener = new SearchView.OnSearchListener() {

        @Override
        public void onSearchOpened() {
            // While searching, the letter index and select bar are hidden and the list shows
            // searchResults instead of the sectioned contacts.
            isSearching = true;
            letterListView.setVisibility(View.GONE);
            selectBarLayout.setVisibility(View.GONE);
            contactListView.setAdapter(searchAdapter);
        }

        @Override
        public void onSearchClosed() {
            isSearching = false;
            searchResults.clear();
            if (hasLetterIndex) {
                letterListView.setVisibility(View.VISIBLE);
            }
            selectBarLayout.setVisibility(View.VISIBLE);

            // Until the sort task has built the section index, no adapter is attached; that task
            // attaches the address adapter when it finishes.
            contactListView.setAdapter(hasLetterIndex ? addressAdapter : null);
        }

        @Override
        public void onSearchTextChanged(String text) {
            // Text changes that arrive while a filter task is running are kept, and the latest one
            // is filtered when that task ends. Empty text clears the results
            // without starting a task.
            if (!isFiltering) {
                if (TextUtils.isEmpty(text)) {
                    searchResults.clear();
                    searchAdapter.notifyDataSetChanged();
                } else {
                    // Each non-empty text starts a new task with that text as its only parameter.
                    new SearchContactsTask().execute(text);
                }
            } else {
                pendingSearchText = text;
            }
        }
    };

    private SearchUserItemView.OnItemSelectListener itemSelectListener = new SearchUserItemView.OnItemSelectListener() {

        @Override
        public void onItemSelected(ContactInfo model, boolean isSelected) {
            // Removes every entry that is this same object, so deselecting drops it and selecting
            // again can't add a second copy.
            Iterator<ContactInfo> it = selectedContacts.iterator();
            while (it.hasNext()) {
                ContactInfo cm = it.next();
                if (cm == model) {
                    it.remove();
                }
            }
            if (isSelected) {
                boolean has = false;
                for (int i = 0; i < selectedContacts.size(); i++) {
                    if (selectedContacts.get(i) == model) {
                        has = true;
                        break;
                    }
                }
                if (!has) {
                    selectedContacts.add(model);
                }
            }
            // Keeps the send button's count in step with the list.
            updateSendButton();

            // Redraws the address list so its rows read isSelected again.
            addressAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Shows searchResults as plain rows with no section headers and nothing pinned.
     */
    private class SearchAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

        public int getCount() {
            if (searchResults == null) {
                return 0;
            }
            return searchResults.size();
        }

        @Override
        public int getViewTypeCount() {
            // Two view types are declared, but the getItemViewType inherited from BaseAdapter
            // returns 0, so every row is a SearchUserItemView.
            return 2;
        }

        @Override
        public boolean isItemViewTypePinned(int position) {
            return false;
        }

        /**
         * getView reads searchResults by position, so item and id lookups are not needed.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View resultView = convertView;
            if (resultView == null) {
                resultView = new SearchUserItemView(InvitePeopleJoinCiyuanActivity.this);
            }
            ((SearchUserItemView) resultView).setData(searchResults.get(position),
                    isSelected(searchResults.get(position)), itemSelectListener);
            return resultView;
        }
    }

    /**
     * Shows contacts interleaved with letter headers, using the section lists built by
     * buildSectionIndex.
     */
    private class AddressAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
        public int getCount() {
            if (contacts == null || contacts.size() == 0) {
                return 0;
            }
            // One row per contact plus one per header; three contacts under two letters give 5
            // rows.
            return contacts.size() + sectionLetters.size();
        }

        @Override
        public boolean isItemViewTypePinned(int position) {
            return position == 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Header positions are type 1 and every other position is a contact row of type 0.
            return sectionPositions.containsKey(position) ? 1 : 0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * With two view types declared, the list passes back only a recycled view of the same
         * type, so the casts below match the view that was made.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View resultView = convertView;
            int type = getItemViewType(position);
            if (resultView == null) {
                switch (type) {
                    case 0:
                        resultView = new SearchUserItemView(InvitePeopleJoinCiyuanActivity.this);
                        break;
                    case 1:
                        resultView = new SectionHeadView(InvitePeopleJoinCiyuanActivity.this);
                        break;
                }
            }
            switch (type) {
                case 0:
                    // Turns the flat position into an index in contacts; in the example, position
                    // 4 gives 2, which is Bob.
                    int contactIndex = getContactIndex(position);
                    ((SearchUserItemView) resultView).setData(contacts.get(contactIndex),
                            isSelected(contacts.get(contactIndex)), itemSelectListener);
                    break;
                case 1:
                    ((SectionHeadView) resultView).setHeadIndex(sectionPositions.get(position));
                    break;
            }
            return resultView;
        }

    }

    /**
     * Created on the main thread while the activity is built, so share callbacks from any thread
     * post their result here for the toasts; codes 3, 4 and 5 come from onError, onComplete and
     * onCancel.
     */
    private Handler shareHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 3:
                    // An error from any platform clears the Sina Weibo platform's account before
                    // the toast is shown.
                    ShareSDK.getPlatform("SinaWeibo").removeAccount();
                    LZToast.makeText(InvitePeopleJoinCiyuanActivity.this, "分享失败请重试", 1).show();
                    break;
                case 4:
                    LZToast.makeText(InvitePeopleJoinCiyuanActivity.this, "分享成功", 1).show();
                    break;
                case 5:
                    LZToast.makeText(InvitePeopleJoinCiyuanActivity.this, "分享取消", 1).show();
                    break;
                default:
                    break;
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_people_join_ciyuan);

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // Null when the intent has no "topic" extra.
        this.topic = (LZTopic) getIntent().getSerializableExtra("topic");
        // Defaults to false when the extra is absent; finish reads this flag.
        if (getIntent().hasExtra("isNeedGotoTopicDetailActivityOnFinish")) {
            needGotoTopicDetail = getIntent().getBooleanExtra("isNeedGotoTopicDetailActivityOnFinish", false);
        }

        // Views must exist before switchTab, which sets their colours and visibility.
        init();
    }

    private void init() {
        initViews();
        // Shows the starting tab, which is the social tab because inviteMode starts at 1.
        switchTab(inviteMode);
    }

    private void initViews() {
        // These icons are resized together further down; their order follows the rows of the share
        // grid.
        shareIconViews.add((ImageView) findViewById(R.id.iv_ciyo_invite_ciyuan));
        shareIconViews.add((ImageView) findViewById(R.id.iv_qq_share_invite_ciyuan));
        shareIconViews.add((ImageView) findViewById(R.id.iv_qq_zone_invite_ciyuan));
        shareIconViews.add((ImageView) findViewById(R.id.iv_wechat_color_invite_ciyuan));
        shareIconViews.add((ImageView) findViewById(R.id.iv_friend_share_invite_ciyuan));
        shareIconViews.add((ImageView) findViewById(R.id.iv_sina_share_invite_ciyuan));
        shareIconViews.add((ImageView) findViewById(R.id.iv_contact));

        // The clicks go to the surrounding layouts, not the icons, and clickListener tells them
        // apart by view id.
        findViewById(R.id.ll_ciyo_invite_ciyuan).setOnClickListener(clickListener);
        findViewById(R.id.ll_qq_share_invite_ciyuan).setOnClickListener(clickListener);
        findViewById(R.id.ll_qq_zone_invite_ciyuan).setOnClickListener(clickListener);
        findViewById(R.id.ll_wechat_color_invite_ciyuan).setOnClickListener(clickListener);
        findViewById(R.id.ll_friend_share_invite_ciyuan).setOnClickListener(clickListener);
        findViewById(R.id.ll_iv_friend_share_invite_ciyuan).setOnClickListener(clickListener);
        findViewById(R.id.ll_contact).setOnClickListener(clickListener);

        copyShareTextLayout = (RelativeLayout) findViewById(R.id.rl_copy_share_text);

        socialGroupScrollView = (ScrollView) findViewById(R.id.scrollview_group_for_social);

        socialIconView = (ImageView) findViewById(R.id.iv_social_icon);
        addressIconView = (ImageView) findViewById(R.id.iv_address_icon);

        searchViewGroup = (LinearLayout) findViewById(R.id.ll_searchview_group);
        selectBarLayout = (LinearLayout) findViewById(R.id.ll_select_bar);
        letterListView = (MyLetterListView) findViewById(R.id.myletterlist);
        searchBarView = (SearchView) findViewById(R.id.search_bar_view);

        // The search bar reports open, close and text changes to searchListener.
        searchBarView.setNeedCancleChange(0);
        searchBarView.initSearchBar();
        searchBarView.setOnSearchListener(searchListener);
        setTitleBarMode(0);
        setTitleText("邀请好友");

        titleBar.setLeftButtonDrawable(0);
        titleBar.setLeftButtonText("完成");
        titleBar.setRightButtonText("发送");

        operationView = (TextView) findViewById(R.id.tv_operation);
        tipsLayout = (LinearLayout) findViewById(R.id.ll_tips);
        addressTipsView = (TextView) findViewById(R.id.tv_address_tips);
        socialTipsView = (TextView) findViewById(R.id.tv_social_tips);
        socialGroupScrollView = (ScrollView) findViewById(R.id.scrollview_group_for_social);
        addressBookGroup = (RelativeLayout) findViewById(R.id.rl_group_for_address_book);
        addressListLayout = (LinearLayout) findViewById(R.id.ll_address_list);
        socialInviteLayout = (LinearLayout) findViewById(R.id.ll_social_invite);

        // Pull-to-refresh is off; only the inner list is used. Neither adapter is attached yet,
        // because the address adapter needs the section index first.
        findFriendList = (PullToRefreshPinnedSectionListView) findViewById(R.id.lv_find_friend);
        findFriendList.setMode(com.melrerex.pulltorefresh.PullToRefreshBase.Mode.DISABLED);
        contactListView = findFriendList.getRefreshableView();
        addressAdapter = new AddressAdapter();
        searchAdapter = new SearchAdapter();

        addressListLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                switchTab(0);
            }
        });
        socialInviteLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                switchTab(1);
            }
        });
        // Saves the contact-reading flag and then opens the address tab, which now loads contacts
        // instead of showing the tips.
        operationView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppSettings.putBoolean("isAllowReadContact", true);
                switchTab(0);
            }
        });

        // The icon side is 17% of the screen width, capped at (width − 100dp) / 3. At 1080 px and
        // density 3 that is min(183.6, 260), which gives 183. At 480 px and density 3 the cap
        // applies: min(81.6, 60) gives 60.
        float minSize = 17f * (UIHelper.getScreenWidthPix(this) / 100f);
        float maxSize = (UIHelper.getScreenWidthPix(this) - Define.density * 100f) / 3f;
        minSize = minSize > maxSize ? maxSize : minSize;
        for (int i = 0; i < shareIconViews.size(); i++) {
            shareIconViews.get(i).getLayoutParams().width = (int) minSize;
            shareIconViews.get(i).getLayoutParams().height = (int) minSize;
        }
        // The social grid gets side margins of 12% of the screen width each, 129 px on a 1080 px
        // screen.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) socialGroupScrollView.getLayoutParams();
        layoutParams.leftMargin = (int) (UIHelper.getScreenWidthPix(this) * 0.12f);
        layoutParams.rightMargin = layoutParams.leftMargin;
        socialGroupScrollView.setLayoutParams(layoutParams);

        // Each of the three rows gets a top margin of 4.285% of the screen height, 82 px on a 1920
        // px screen.
        int marginVertical = (int) (UIHelper.getScreenHeightPix(this) * 0.04285f);
        LinearLayout.LayoutParams line1Params = (LinearLayout.LayoutParams) findViewById(R.id.ll_row1).getLayoutParams();
        line1Params.topMargin = marginVertical;
        findViewById(R.id.ll_row1).setLayoutParams(line1Params);

        LinearLayout.LayoutParams line2Params = (LinearLayout.LayoutParams) findViewById(R.id.ll_row2).getLayoutParams();
        line2Params.topMargin = marginVertical;
        findViewById(R.id.ll_row2).setLayoutParams(line2Params);

        LinearLayout.LayoutParams line3Params = (LinearLayout.LayoutParams) findViewById(R.id.ll_row3).getLayoutParams();
        line3Params.topMargin = marginVertical;
        findViewById(R.id.ll_row3).setLayoutParams(line3Params);

        LinearLayout.LayoutParams layoutParamsCopy = (LinearLayout.LayoutParams) copyShareTextLayout.getLayoutParams();
        // The copy-text block sits 5.714% of the height below, 109 px on a 1920 px screen.
        layoutParamsCopy.topMargin = (int) (UIHelper.getScreenHeightPix(this) * 0.05714f);
        copyShareTextLayout.setLayoutParams(layoutParamsCopy);

        copyShareTextLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Copies the topic's share text to the clipboard and records the topic as shared
                // in the app instance.
                ToolUtil.copyToClipboard(ToolUtil.getShareTopicCopyText(topic, InvitePeopleJoinCiyuanActivity.this));
                ErCiYuanApp.getInstance().markTopicShared(topic.getId());
                UIHelper.ToastGoodMessage(R.string.toast_copy_success);
            }
        });
    }

    /**
     * 0 shows the address tab and 1 the social tab; any other value changes nothing.
     */
    private void switchTab(int tabIntex) {
        switch (tabIntex) {
            case 0:
                inviteMode = 0;
                // Restores "send" with the selection count, since the social tab cleared the
                // button text.
                updateSendButton();
                addressTipsView.setTextColor(getResources().getColor(R.color.ciyuan_blue));
                socialTipsView.setTextColor(getResources().getColor(R.color.hint_color));
                addressIconView.setImageResource(R.drawable.cy_address_book_selected);
                socialIconView.setImageResource(R.drawable.cy_social_invite);
                addressBookGroup.setVisibility(View.VISIBLE);
                socialGroupScrollView.setVisibility(View.GONE);
                searchViewGroup.setVisibility(View.VISIBLE);
                // Contacts are read only after the user has agreed through operationView; until
                // then the tips are shown.
                if (AppSettings.getBoolean("isAllowReadContact", false)) {
                    tipsLayout.setVisibility(View.GONE);
                    loadContacts();
                } else {
                    tipsLayout.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                inviteMode = 1;
                // An empty right button is how sendInvitesBySms knows it is on the social tab and
                // must do nothing.
                titleBar.setRightButtonText("");
                socialTipsView.setTextColor(getResources().getColor(R.color.ciyuan_blue));
                addressTipsView.setTextColor(getResources().getColor(R.color.hint_color));
                addressIconView.setImageResource(R.drawable.cy_address_book);
                socialIconView.setImageResource(R.drawable.cy_social_invite_selected);
                socialGroupScrollView.setVisibility(View.VISIBLE);
                addressBookGroup.setVisibility(View.GONE);
                searchViewGroup.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Queries the phone only while contacts is empty, so the sort and section index are built at
     * most once per loaded list. An empty result just ends the list's refresh state and leaves
     * both the index and the adapter unset.
     */
    private void loadContacts() {
        if (contacts == null || contacts.size() <= 0) {
            contacts = ContactUtil.getPhone(this);
            if (contacts.size() > 0) {
                new SortContactsTask().execute();
            } else {
                findFriendList.onRefreshComplete();
                findFriendList.setMode(PullToRefreshBase.Mode.DISABLED);
            }
        }
    }

    /**
     * Sorts contacts and builds the section lists on a worker thread; onPostExecute then shows
     * them on the main thread.
     */
    private class SortContactsTask extends AsyncTask<Void, Void, Void> {

        protected Void doInBackground(Void... params) {
            // 字母开头的排在前面，其余排在后面
            Collections.sort(contacts, new Comparator<ContactInfo>() {

                @Override
                public int compare(ContactInfo lhs, ContactInfo rhs) {
                    // Names are converted with t2s, stripped by removeEmptyCharString and reduced
                    // to an upper-case first letter before they are compared.
                    String contentA = lhs.getName();
                    String contentB = rhs.getName();
                    contentA = ChineseConverUtil.t2s(contentA);
                    contentB = ChineseConverUtil.t2s(contentB);

                    contentA = StringUtil.removeEmptyCharString(contentA);
                    contentB = StringUtil.removeEmptyCharString(contentB);

                    String firstLetterA = FirstLetterUtil.getFirstLetter(contentA).substring(0, 1).toUpperCase();
                    String firstLetterB = FirstLetterUtil.getFirstLetter(contentB).substring(0, 1).toUpperCase();
                    // Two letter initials compare by letter, or by the whole normalised name when
                    // the letters match. "Amy" comes before "alice" because the String comparison
                    // is case-sensitive and 'A' sorts below 'a'.
                    if (Character.isLetter(firstLetterA.charAt(0)) && Character.isLetter(firstLetterB.charAt(0))) {
                        if (firstLetterA.equals(firstLetterB)) {
                            // 如果首字母相同，比较名称
                            return contentA.compareTo(contentB);
                        } else {
                            return firstLetterA.compareTo(firstLetterB);
                        }
                    } else if (!Character.isLetter(firstLetterA.charAt(0))
                            && !Character.isLetter(firstLetterB.charAt(0))) {
                        return firstLetterA.compareTo(firstLetterB);
                    } else if (!Character.isLetter(firstLetterA.charAt(0))) {
                        return 1;
                    } else if (!Character.isLetter(firstLetterB.charAt(0))) {
                        return -1;
                    }

                    return 0;
                }
            });
            // Runs after the sort, so the header positions match the final order of contacts.
            buildSectionIndex();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            setupLetterList();
            // The address adapter is attached only now, after the section index exists, because
            // its count and getView read those lists. While search is open, onSearchClosed
            // attaches it instead.
            if (!isSearching) {
                contactListView.setAdapter(addressAdapter);
            }
        }
    }

    /**
     * Walks the sorted contacts and adds a header whenever a contact's first letter differs from
     * the previous one; non-letter initials all become "#". It appends to the three section lists
     * without clearing them.
     */
    private void buildSectionIndex() {
        String lastSection = "";
        String currentSection = "";
        for (int i = 0; i < contacts.size(); i++) {
            currentSection = FirstLetterUtil.getFirstLetter(ChineseConverUtil.t2s(StringUtil.removeEmptyCharString(contacts.get(i).getName())));
            currentSection = currentSection.substring(0, 1).toUpperCase();
            if (!Character.isLetter(currentSection.charAt(0))) {
                currentSection = "#";
            }
            if (!currentSection.equals(lastSection)) {
                // The header's flat position is the contact index plus the headers already placed:
                // Bob at index 2, after one header, gets header position 3.
                sectionPositions.put(i + sectionLetters.size(), currentSection);
                sectionIndexes.add(i + sectionLetters.size());
                sectionLetters.add(currentSection);
                lastSection = currentSection;
                currentSection = "";
            }
        }
    }

    // 将列表位置换算为联系人下标（减去其前面的分组头数量）
    private int getContactIndex(int position) {
        // Finds the last header before the position, then subtracts the number of headers up to
        // and including it. Position 2 lies between headers 0 and 3, so the header is "A" at
        // letter index 0 and the result is 2 − 1 = 1, which is Amy. A position past the last
        // header uses that last header.
        int realIndex = 0;
        int headIndex = 0;
        if (position <= sectionIndexes.get(sectionIndexes.size() - 1)) {
            for (int i = 0; i < sectionIndexes.size() - 1; i++) {
                if (sectionIndexes.get(i) < position && position < sectionIndexes.get(i + 1)) {
                    headIndex = sectionIndexes.get(i);
                    break;
                }
            }
        } else {
            headIndex = sectionIndexes.get(sectionIndexes.size() - 1);
        }
        String headString = sectionPositions.get(headIndex);
        // The subtraction depends on sectionLetters being in the same order as sectionIndexes,
        // which holds because buildSectionIndex adds to both together.
        if (!TextUtils.isEmpty(headString)) {
            int stringIndex = sectionLetters.indexOf(headString);
            realIndex = position - (stringIndex + 1);
        } else {
            return realIndex;
        }

        return realIndex;
    }

    /**
     * Gives the letter index its letters and a height of 18dp per letter, capped at the address
     * group's height once that is measured. For 27 letters at density 3 that is 1458 px, cut to
     * 1200 on a 1200 px group.
     */
    private void setupLetterList() {
        String[] letters = new String[sectionLetters.size()];
        sectionLetters.toArray(letters);
        letterListView.setString(letters);
        int letterListHeight = addressBookGroup.getHeight();
        float heightMoreThanValue = 18 * Define.density;
        float heightOfList = letters.length * heightMoreThanValue;
        if (letterListHeight != 0 && heightOfList > letterListHeight) {
            heightOfList = letterListHeight;
        }
        letterListView.getLayoutParams().height = (int) heightOfList;
        letterListView.setOnTouchingLetterChangedListener(this);
        // Tells onSearchClosed that the index and the address adapter can be shown again.
        hasLetterIndex = true;
        if (!isSearching) {
            letterListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void sendInvitesBySms() {
        // On the social tab the right button text is empty, so pressing it does nothing there.
        if (TextUtils.isEmpty(titleBar.getRightButton().getText().toString())) {
            return;
        }

        if (topic == null) {
            UIHelper.ToastBadMessage(R.string.toast_empty_ciyo);
            return;
        }

        // With nothing selected, no intent is sent.
        if (selectedContacts.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < selectedContacts.size(); i++) {
                // Contacts without a number are skipped; numbers "123" and "456" become "123;456".
                if (!TextUtils.isEmpty(selectedContacts.get(i).getPhoneNumber())) {
                    if (sb.length() > 0) {
                        sb.append(";");
                    }
                    sb.append(selectedContacts.get(i).getPhoneNumber());
                }
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.putExtra("address", sb.toString());
            // The SMS body is the only share text built with the topic URL included.
            intent.putExtra("sms_body", getShareText(topic, true));
            // Opens the SMS app through its MIME type, with the addresses and body in the extras
            // "address" and "sms_body".
            intent.setType("vnd.android-dir/mms-sms");
            startActivity(intent);

        }

    }

    /**
     * With three contacts selected, the button reads "发送(3)".
     */
    private void updateSendButton() {
        if (selectedContacts.size() == 0) {
            titleBar.setRightButtonText("发送");
        } else {
            titleBar.setRightButtonText("发送(" + String.valueOf(selectedContacts.size()) + ")");
        }
    }

    private void shareToQQ() {
        if (topic == null) {
            UIHelper.ToastBadMessage(R.string.toast_empty_ciyo);
            return;
        }

        // ShareSDK is initialised on every share before OnekeyShare is configured.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle(getResources().getString(R.string.share_title_for_topic));
        String shareUrl = StringUtil.getTopicShareUrl(topic);
        oks.setTitleUrl(shareUrl);
        oks.setUrl(shareUrl);
        // Every ShareSDK share writes its placeholder cover to the same temp file.
        String iconPath = ErCiYuanApp.getInstance().getTempPath() + "tempShare.jpg";
        String remoteIconUrl = topic.getIndexUrl();
        // With no cover URL, the bundled placeholder is saved to that file and used only if the
        // save reported success and the file exists; otherwise the remote cover URL is passed
        // through.
        if (TextUtils.isEmpty(remoteIconUrl)) {
            Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.topic_no_cover);
            boolean isSaved = ImageUtil.saveBitmap(iconPath, bitmap);
            if (new File(iconPath).exists() && isSaved) {
                oks.setImagePath(iconPath);
            }
        } else {
            oks.setImageUrl(remoteIconUrl);
        }
        // Built without the URL, because the link is set separately through setUrl and
        // setTitleUrl.
        String content = getShareText(topic, false);
        oks.setCallback(new PlatformActionListener() {

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                // All three outcomes are posted to shareHandler, so the toasts appear on the main
                // thread.
                shareHandler.sendEmptyMessage(3);
            }

            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
                shareHandler.sendEmptyMessage(4);
            }

            @Override
            public void onCancel(Platform platform, int action) {
                shareHandler.sendEmptyMessage(5);
            }
        });
        // A null or empty share text is sent as an empty string.
        if (TextUtils.isEmpty(content)) {
            content = "";
        }
        oks.setText(content);
        oks.setSite("示例社区");
        oks.setSiteUrl("http://www.site.example");
        // Silent mode with a fixed platform and SSO disabled during authorisation.
        oks.setSilent(true);
        oks.setPlatform(QQ.NAME);
        oks.setDialogMode();
        oks.disableSSOWhenAuthorize();
        oks.show(this);

    }

    /**
     * Follows the same steps as shareToQQ but targets QZone and sends the share text without
     * replacing an empty value. It has no topic check of its own; its only caller, clickListener,
     * checks the topic first.
     */
    private void shareToQZone() {
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle(getResources().getString(R.string.share_title_for_topic));
        String shareUrl = StringUtil.getTopicShareUrl(topic);
        oks.setTitleUrl(shareUrl);
        oks.setUrl(shareUrl);
        String iconPath = ErCiYuanApp.getInstance().getTempPath() + "tempShare.jpg";
        String remoteIconUrl = topic.getIndexUrl();
        if (TextUtils.isEmpty(remoteIconUrl)) {
            Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.topic_no_cover);
            boolean isSaved = ImageUtil.saveBitmap(iconPath, bitmap);
            if (new File(iconPath).exists() && isSaved) {
                oks.setImagePath(iconPath);
            }
        } else {
            oks.setImageUrl(remoteIconUrl);
        }
        String content = getShareText(topic, false);
        oks.setCallback(new PlatformActionListener() {

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                shareHandler.sendEmptyMessage(3);
            }

            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
                shareHandler.sendEmptyMessage(4);
            }

            @Override
            public void onCancel(Platform platform, int action) {
                shareHandler.sendEmptyMessage(5);
            }
        });
        oks.setText(content);
        oks.setSite("示例社区");
        oks.setSiteUrl("http://www.site.example");
        oks.setSilent(true);
        oks.setPlatform(QZone.NAME);
        oks.setDialogMode();
        oks.disableSSOWhenAuthorize();
        oks.show(this);

    }

    /**
     * flag 1 sends to a WeChat chat and flag 2 to the timeline. A timeline share is blocked
     * when WeChat is missing or its API is unsupported. A chat share is blocked whenever
     * WeChat is missing. The topic is non-null here because clickListener, the only caller,
     * returns first when it is missing.
     */
    public void shareToWechat(int flag) {
        // Registers the app with WeChat on every share, before the install checks.
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        if ((!isWechatInstalled() || !isWechatSupportApi()) && flag == 2) {
            UIHelper.ToastBadMessage(R.string.wechat_fail);
            return;
        }

        if (!isWechatInstalled() && flag == 1) {
            UIHelper.ToastBadMessage(R.string.wechat_fail);
            return;
        }

        // flag 1 selects the chat scene; any other value, in practice 2, selects the timeline.
        int mTargetScene = 0;
        if (flag == 1) {
            mTargetScene = SendMessageToWX.Req.WXSceneSession;
        } else {
            mTargetScene = SendMessageToWX.Req.WXSceneTimeline;
        }

        String shareUrl = StringUtil.getTopicShareUrl(topic);
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareUrl;
        final WXMediaMessage msg = new WXMediaMessage(webpage);
        String content = getShareText(topic, false);
        // On the timeline the share text becomes the title, falling back to the fixed title when
        // it is empty; chats always use the fixed title, and the description is the share text in
        // both cases.
        if (flag == 2) {
            msg.title = TextUtils.isEmpty(content) ? getResources().getString(R.string.share_title_for_topic)
                    : content;
        } else {
            msg.title = getResources().getString(R.string.share_title_for_topic);
        }
        msg.description = content;

        // A final copy of the scene, so the image callback can read it.
        final int mTargetScene2 = mTargetScene;
        // The request is sent only from onResourceReady, after the cover has loaded. If the load
        // fails, it is sent with the fallback icon.
        ImageLoader.getInstance().loadBitmap(topic.getIndexUrl(), new RequestListener<String, Bitmap>() {

            @Override
            public boolean onException(Exception e, String model,
                                       Target<Bitmap> target, boolean isFirstResource) {
                // A failed load goes through the same path with no bitmap, so the round app icon
                // is used and the request is still sent.
                return onResourceReady(null, model, target, false, isFirstResource);
            }

            @Override
            public boolean onResourceReady(Bitmap resource, String model,
                                           Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {

                if (resource == null) {
                    resource = BitmapFactory.decodeResource(InvitePeopleJoinCiyuanActivity.this.getResources(),
                            R.drawable.ciyo_icon_round);
                }
                // The bitmap is compressed before it is turned into thumbnail bytes for the
                // message.
                resource = ImageUtil.compressBitmapMemorySizeFromByteArray(resource);
                msg.thumbData = WechatUtil.bmpToByteArray(resource, true);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The transaction id is "webpage" followed by the current time in milliseconds.
                req.transaction = generateTransactionId("webpage");
                req.message = msg;
                req.scene = mTargetScene2;
                wxApi.sendReq(req);
                // Returning false leaves Glide's normal handling of the result in place.
                return false;
            }
        });
    }

    private void shareToSinaWeibo() {
        // Initialised with an app key and the Sina Weibo platform settings from ToolUtil before
        // the share is built.
        ShareSDK.initSDK(this, "YOUR_SHARESDK_APP_KEY");
        HashMap<String, Object> hashMap=ToolUtil.getSinaShareParams();
        ShareSDK.setPlatformDevInfo(SinaWeibo.NAME, hashMap);
        OnekeyShare oks = new OnekeyShare();
        oks.setPlatform(SinaWeibo.NAME);

        String content = getShareText(topic, false);
        oks.setUrl(StringUtil.getTopicShareUrl(topic));
        oks.setText(content);
        // Unlike QQ and QZone, this share is not silent.
        oks.setSilent(false);
        oks.setDialogMode();
        oks.setCallback(new PlatformActionListener() {

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                shareHandler.sendEmptyMessage(3);
            }

            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
                shareHandler.sendEmptyMessage(4);
            }

            @Override
            public void onCancel(Platform platform, int action) {
                shareHandler.sendEmptyMessage(5);
            }
        });
        // Uses the same cover choice as the QQ share: a saved placeholder file when the topic has
        // no cover URL, otherwise the remote URL.
        String iconPath = ErCiYuanApp.getInstance().getTempPath() + "tempShare.jpg";
        String remoteIconUrl = topic.getIndexUrl();
        if (TextUtils.isEmpty(remoteIconUrl)) {
            Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.topic_no_cover);
            boolean isSaved = ImageUtil.saveBitmap(iconPath, bitmap);
            if (new File(iconPath).exists() && isSaved) {
                oks.setImagePath(iconPath);
            }
        } else {
            oks.setImageUrl(remoteIconUrl);
        }
        oks.show(this);

    }

    /**
     * Fills the share-text template with the title (empty when null), the topic id and either the
     * share URL or an empty string. Only the SMS path asks for the URL.
     */
    private String getShareText(LZTopic topic, boolean needUrl) {
        String content = "";

        String title = topic.getTitle() == null ? "" : topic.getTitle();
        String topicUrl = "";
        if (needUrl) {
            topicUrl = StringUtil.getTopicShareUrl(topic);
        }

        content = String.format(getResources().getString(R.string.share_topic_copy_text_base), title, String.valueOf(topic.getId()),
                topicUrl);
        return content;
    }

    private String generateTransactionId(String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Letters not in the index fall back to the first section.
     */
    @Override
    public void scrollToSection(String indexString) {
        int sectionPosition = 0;
        sectionPosition = sectionLetters.indexOf(indexString);
        if (sectionPosition < 0) {
            sectionPosition = 0;
        }
        int position = sectionIndexes.get(sectionPosition);
        // Selects the row just below the header, so "B" goes from header 3 to Bob at position 4.
        contactListView.setSelection(position + 1);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While searching, Back cancels the search and consumes the key instead of leaving the
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && isSearching) {
            searchBarView.cancelSearch();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private boolean isWechatInstalled() {
        return wxApi.isWXAppInstalled();
    }

    private boolean isWechatSupportApi() {
        return wxApi.isWXAppSupportAPI();
    }

    /**
     * Filters contacts by name on a worker thread; isFiltering marks a task in flight so that
     * searchListener queues new text rather than starting a second task.
     */
    private class SearchContactsTask extends AsyncTask<String, Void, List<ContactInfo>> {

        protected void onPreExecute() {
            super.onPreExecute();
            isFiltering = true;
        }

        protected List<ContactInfo> doInBackground(String... params) {
            // The same list is cleared and refilled on each run, and onPostExecute copies it
            // before the next task can start.
            filteredContacts.clear();

            String settingString = params[0];

            for (int i = 0; i < contacts.size(); i++) {
                String content = contacts.get(i).getName();
                // A contact matches when its raw name contains the text, or when the text is all
                // letters and the initials of the converted name contain it; String.contains is
                // case-sensitive.
                if (content.contains(settingString) || matchesFirstLetters(content, settingString)) {
                    filteredContacts.add(contacts.get(i));
                }
            }
            return filteredContacts;
        }

        private boolean matchesFirstLetters(String contactsName, String searchText) {
            return StringUtil.isLetter(searchText) && FirstLetterUtil.getAllFirstLeeter(ChineseConverUtil.t2s(contactsName)).contains(searchText);
        }

        protected void onPostExecute(List<ContactInfo> result) {
            searchResults.clear();
            searchResults.addAll(result);
            // Cleared before the queued text is replayed, so the replay starts a new task instead
            // of being queued again.
            isFiltering = false;
            searchAdapter.notifyDataSetChanged();
            if (pendingSearchText != null) {
                String text = pendingSearchText;
                pendingSearchText = null;
                // Only the latest text queued during the run is filtered; earlier texts were
                // overwritten.
                searchListener.onSearchTextChanged(text);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Matches by List.contains, which uses equals, while the selection listener matches entries by
     * reference.
     */
    private boolean isSelected(ContactInfo contactModel) {
        return selectedContacts.contains(contactModel);
    }

    @Override
    public void finish() {
        // Opens the topic's detail screen just before closing, when the intent asked for it and a
        // topic exists.
        if (topic != null && needGotoTopicDetail) {
            ActionRouter.startTopicDetailActivity(this, topic.getId(), false);
        }
        super.finish();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // No share or invite starts without a topic; each one reads the topic's URL, id or
            // title.
            if (topic == null) {
                UIHelper.ToastBadMessage(R.string.toast_empty_ciyo);
                return;
            }

            switch (v.getId()) {
                case R.id.ll_ciyo_invite_ciyuan:
                    ActionRouter.startInviteUserActivity(InvitePeopleJoinCiyuanActivity.this, topic, 2002);
                    break;
                case R.id.ll_qq_share_invite_ciyuan:
                    shareToQQ();
                    break;
                case R.id.ll_qq_zone_invite_ciyuan:
                    shareToQZone();
                    break;
                case R.id.ll_wechat_color_invite_ciyuan:
                    shareToWechat(1);
                    break;
                case R.id.ll_friend_share_invite_ciyuan:
                    shareToWechat(2);
                    break;

                // This layout starts the Sina Weibo share.
                case R.id.ll_iv_friend_share_invite_ciyuan:
                    shareToSinaWeibo();
                    break;
                case R.id.ll_contact:
                    ActionRouter.startContactInviteActivity(InvitePeopleJoinCiyuanActivity.this, topic);
                    break;
            }
        }
    };

    @Override
    protected void clearMemory() {
        // Drops the icon references kept for resizing.
        shareIconViews.clear();
    }

    @Override
    protected void reLoadAfterMemory() {

    }


}

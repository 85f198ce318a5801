/*
 * Invites friends to a topic from two tabs: a social tab of share targets and an address-book tab
 * of phone contacts that can be picked and sent an SMS. The social tab's click listener first
 * requires a topic, then hands it to the in-app chat, QQ, QZone, WeChat, Sina Weibo or a
 * contact-invite screen; share results come back as message codes to a Handler that shows toasts.
 * The address tab loads contacts once, sorts them and builds letter sections on a background task,
 * then attaches a sectioned adapter whose rows mix headings and contacts. Typing in the search bar
 * runs one search task at a time, and a key typed meanwhile is replayed when it ends. Picked
 * contacts are kept in a list whose size is written into the title's right button, and that
 * button's text is what decides whether a tap sends the SMS.
 */
package com.melrerex.erciyuan.News.activity;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.activity.BaseActivity;
import com.melrerex.model.ContactInfo;
import com.melrerex.model.LZTopic;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.define.Define;
import com.melrerex.base.image.ImageCacheManager;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshPinnedSectionListView;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.base.utils.ChineseConverUtil;
import com.melrerex.base.utils.ContactUtil;
import com.melrerex.base.utils.FirstLetterUtil;
import com.melrerex.base.utils.ImageUtil;
import com.melrerex.base.utils.SdcardUtils;
import com.melrerex.base.utils.StringUtil;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.base.view.LZToast;
import com.melrerex.base.view.MyLetterListView;
import com.melrerex.view.PinnedSectionListView;
import com.melrerex.base.view.SearchUserItemView;
import com.melrerex.base.view.SearchView;
import com.melrerex.base.view.SectionHeadView;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.wxapi.BitmapCompressor;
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
 * 邀请好友加入次元
 */
public class InvitePeopleJoinCiyuanActivity extends BaseActivity implements MyLetterListView.OnTouchingLetterChangedListener {

    /**
     * Full phone contact list. loadContacts replaces it, ContactSortTask sorts it in place on a
     * background thread, and search tasks read it in the background too.
     */
    private List<ContactInfo> contacts = new ArrayList<ContactInfo>();
    /**
     * Contacts ticked by the user, kept once each by reference. Its size is shown in the send
     * button, and its phone numbers become the SMS recipients.
     */
    private List<ContactInfo> selectedContacts = new ArrayList<ContactInfo>();
    /**
     * Rows shown by SearchResultAdapter. They are copied from matchedContacts on the main thread,
     * so the adapter never sees the list while a background search is rebuilding it.
     */
    private List<ContactInfo> searchResults = new ArrayList<ContactInfo>();
    /**
     * Scratch list that a background search fills. It is cleared and reused by every search run.
     */
    private List<ContactInfo> matchedContacts = new ArrayList<ContactInfo>();
    /**
     * One letter per section, in list order. A section's heading sits at list position (number of
     * earlier headings + index of its first contact). For example, with sorted Anna, Amy, Bob,
     * heading A is at 0 and heading B at 1+2=3.
     */
    private List<String> sectionLetters = new ArrayList<String>();
    /**
     * Maps each heading's list position to its letter. Any position in this map is rendered as a
     * pinned heading row.
     */
    private HashMap<Integer, String> sectionTitles = new HashMap<Integer, String>();
    /**
     * Heading positions in ascending order, parallel to sectionLetters. getContactIndex and the
     * letter index both search it.
     */
    private List<Integer> sectionPositions = new ArrayList<Integer>();
    /**
     * Share icons that bindViews resizes to a common square size.
     */
    private List<ImageView> shareIcons = new ArrayList<ImageView>();

    /**
     * True between startSearch and stopSearch. It decides which adapter is attached and whether
     * the letter index may be shown.
     */
    private boolean isSearching;
    /**
     * Set once updateLetterList has run. Until then there are no sections, so stopSearch must not
     * attach the sectioned adapter.
     */
    private boolean hasSections;
    /**
     * True from a search task's onPreExecute until its onSearchDone, so at most one search task
     * runs at a time.
     */
    private boolean isSearchRunning;
    /**
     * Latest key typed while a search was running. Each new key overwrites the previous one, so
     * only the newest is replayed.
     */
    private String pendingSearchKey;
    /**
     * When set, finish opens the topic detail screen before closing.
     */
    private boolean needGotoTopicDetailOnFinish;

    private IWXAPI wxApi;
    private LinearLayout tipsLayout;
    private TextView addressTipsText;
    private TextView socialTipsText;
    private TextView operationText;
    private RelativeLayout addressBookGroup;
    private RelativeLayout copyShareTextLayout;
    private LinearLayout addressListLayout;
    private LinearLayout socialInviteLayout;
    private LinearLayout searchViewGroup;
    private LinearLayout selectBarLayout;

    private ImageView socialIcon;
    private ImageView addressIcon;
    private ListView contactListView;
    private MyLetterListView letterListView;
    private SearchView searchView;
    private ScrollView socialScrollView;

    private LZTopic topic;
    private ContactListAdapter contactAdapter;
    private SearchResultAdapter searchAdapter;
    private PullToRefreshPinnedSectionListView contactPullToRefresh;

    private static final int TAB_ADDRESS = 0;
    private static final int TAB_SOCIAL = 1;
    /**
     * The social tab is shown first, and the address tab only on request.
     */
    private int selectedTab = TAB_SOCIAL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_people_join_ciyuan);
        // The WeChat API object is created here, and shareToWechat registers the app on it again
        // before each send.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // The topic may be missing. Every share entry point and the send button check for null
        // before using it.
        topic = (LZTopic) getIntent().getSerializableExtra("topic");

        // The extra is read only when present, so the flag otherwise keeps its default of false.
        if (getIntent().hasExtra("isNeedGotoTopicDetailActivityOnFinish")) {
            needGotoTopicDetailOnFinish = getIntent().getBooleanExtra("isNeedGotoTopicDetailActivityOnFinish", false);
        }

        initialize();
    }

    private void initialize() {
        // bindViews must run first, because switchTab touches views and the title bar that
        // bindViews looks up.
        bindViews();
        switchTab(selectedTab);
    }

    /**
     * Looks up the views, wires click listeners, sets up the title bar, and sizes the icons and
     * margins as fractions of the screen size.
     */
    private void bindViews() {
        // 设置分享图标
        shareIcons.add((ImageView) findViewById(R.id.iv_ciyo_invite_ciyuan));
        shareIcons.add((ImageView) findViewById(R.id.iv_qq_share_invite_ciyuan));
        shareIcons.add((ImageView) findViewById(R.id.iv_qq_zone_invite_ciyuan));
        shareIcons.add((ImageView) findViewById(R.id.iv_wechat_color_invite_ciyuan));
        shareIcons.add((ImageView) findViewById(R.id.iv_friend_share_invite_ciyuan));
        shareIcons.add((ImageView) findViewById(R.id.iv_sina_share_invite_ciyuan));
        shareIcons.add((ImageView) findViewById(R.id.iv_contact));

        // 设置点击事件
        findViewById(R.id.ll_ciyo_invite_ciyuan).setOnClickListener(clickListener);
        findViewById(R.id.ll_qq_share_invite_ciyuan).setOnClickListener(clickListener);
        findViewById(R.id.ll_qq_zone_invite_ciyuan).setOnClickListener(clickListener);
        findViewById(R.id.ll_wechat_color_invite_ciyuan).setOnClickListener(clickListener);
        findViewById(R.id.ll_friend_share_invite_ciyuan).setOnClickListener(clickListener);
        // In clickListener this container's id routes to the Sina Weibo share.
        findViewById(R.id.ll_iv_friend_share_invite_ciyuan).setOnClickListener(clickListener);
        findViewById(R.id.ll_contact).setOnClickListener(clickListener);

        // 复制分享文本
        copyShareTextLayout = (RelativeLayout) findViewById(R.id.rl_copy_share_text);
        socialScrollView = (ScrollView) findViewById(R.id.scrollview_group_for_social);
        socialIcon = (ImageView) findViewById(R.id.iv_social_icon);
        addressIcon = (ImageView) findViewById(R.id.iv_address_icon);
        searchViewGroup = (LinearLayout) findViewById(R.id.ll_searchview_group);
        selectBarLayout = (LinearLayout) findViewById(R.id.ll_select_bar);
        letterListView = (MyLetterListView) findViewById(R.id.myletterlist);
        searchView = (SearchView) findViewById(R.id.search_bar_view);
        searchView.setNeedCancleChange(0);
        searchView.setTheSearchTextCenter();
        searchView.setOnSearchListener(searchListener);

        // The right button's text set here is read back by onTitleRightClick, where empty text
        // means the button does nothing.
        setTitleMode(0);
        setTitle("邀请好友");
        titleBar.setLeftButtonDrawable(0);
        titleBar.setLeftButtonText("完成");
        titleBar.setRightButtonText("发送");

        operationText = (TextView) findViewById(R.id.tv_operation);
        tipsLayout = (LinearLayout) findViewById(R.id.ll_tips);
        addressTipsText = (TextView) findViewById(R.id.tv_address_tips);
        socialTipsText = (TextView) findViewById(R.id.tv_social_tips);
        socialScrollView = (ScrollView) findViewById(R.id.scrollview_group_for_social);

        addressBookGroup = (RelativeLayout) findViewById(R.id.rl_group_for_address_book);
        addressListLayout = (LinearLayout) findViewById(R.id.ll_address_list);
        socialInviteLayout = (LinearLayout) findViewById(R.id.ll_social_invite);

        contactPullToRefresh = (PullToRefreshPinnedSectionListView) findViewById(R.id.lv_find_friend);
        contactPullToRefresh.setMode(PullToRefreshBase.Mode.DISABLED);
        contactListView = contactPullToRefresh.getRefreshableView();

        contactAdapter = new ContactListAdapter();
        searchAdapter = new SearchResultAdapter();

        addressListLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(TAB_ADDRESS);
            }
        });

        socialInviteLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(TAB_SOCIAL);
            }
        });

        // Tapping the tip stores read-contacts consent, so later visits to the address tab load
        // contacts at once instead of showing the tip.
        operationText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSettings.saveBooleanPreferenceByKey("isAllowReadContact", true);
                switchTab(TAB_ADDRESS);
            }
        });

        // 设置分享图标的大小和间距
        float iconSize = UIHelper.getScreenWidthPix(this) / 100.0F * 17.0F;
        float iconMargin = (UIHelper.getScreenWidthPix(this) - 100 * Define.DENSITY) / 3;
        if (iconSize > iconMargin) {
            iconSize = iconMargin;
        }

        for (int i = 0; i < shareIcons.size(); i++) {
            shareIcons.get(i).getLayoutParams().width = (int) iconSize;
            shareIcons.get(i).getLayoutParams().height = (int) iconSize;
        }

        // 重新设置好友浏览群边距和分享到间距
        RelativeLayout.LayoutParams socialLp = (RelativeLayout.LayoutParams) socialScrollView.getLayoutParams();
        // The social scroll area gets 12% of screen width as its margin on each side, e.g. 129 px
        // on a 1080 px wide screen.
        socialLp.rightMargin = (int) (UIHelper.getScreenWidthPix(this) * 0.12F);
        socialLp.leftMargin = (int) (UIHelper.getScreenWidthPix(this) * 0.12F);
        socialScrollView.setLayoutParams(socialLp);

        // Each share row's top margin is 4.285% of screen height, e.g. 82 px on a 1920 px tall
        // screen.
        int spaceH = (int) (UIHelper.getScreenHeightPix(this) * 0.04285F);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.findViewById(R.id.ll_row1).getLayoutParams();
        params.topMargin = spaceH;
        findViewById(R.id.ll_row1).setLayoutParams(params);
        params = (LinearLayout.LayoutParams) this.findViewById(R.id.ll_row2).getLayoutParams();
        params.topMargin = spaceH;
        findViewById(R.id.ll_row2).setLayoutParams(params);
        params = (LinearLayout.LayoutParams) this.findViewById(R.id.ll_row3).getLayoutParams();
        params.topMargin = spaceH;
        findViewById(R.id.ll_row3).setLayoutParams(params);

        // 重新设置复制分享文本的margintop
        LinearLayout.LayoutParams topicNoteLayoutParaSecond = (LinearLayout.LayoutParams) copyShareTextLayout.getLayoutParams();
        // The copy-text block sits 5.714% of screen height below the rows, e.g. 109 px on a 1920
        // px tall screen.
        topicNoteLayoutParaSecond.topMargin = (int) (UIHelper.getScreenHeightPix(this) * 0.05714F);
        copyShareTextLayout.setLayoutParams(topicNoteLayoutParaSecond);
        copyShareTextLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the topic's share text to the clipboard and records the topic id as the
                // app's last-open time.
                ToolUtil.copyToClipboard(ToolUtil.getShareTopicCopyText(topic, InvitePeopleJoinCiyuanActivity.this));
                ErCiYuanApp.getInstance().setLastOpenTime(topic.getId());
                UIHelper.ToastGoodMessage(R.string.toast_copy_success);
            }
        });
    }

    /**
     * Shows one tab and hides the other's content, icons and search bar. The title's right button
     * text doubles as the tab's send state.
     */
    private void switchTab(int currentTab) {
        switch (currentTab) {
            // 通讯录
            case TAB_ADDRESS:
                selectedTab = TAB_ADDRESS;
                // Restores "发送", with the selection count if any, so the send button becomes
                // active again on this tab.
                updateSendButtonText();
                addressTipsText.setTextColor(getResources().getColor(R.color.ciyuan_blue));
                socialTipsText.setTextColor(getResources().getColor(R.color.hint_color));
                addressIcon.setImageResource(R.drawable.cy_address_book_selected);
                socialIcon.setImageResource(R.drawable.cy_social_invite);
                addressBookGroup.setVisibility(View.VISIBLE);
                socialScrollView.setVisibility(View.GONE);
                searchViewGroup.setVisibility(View.VISIBLE);
                // Contacts are read only after consent is stored. Otherwise the tips layout with
                // its consent button is shown.
                if (AppSettings.loadBooleanPreferenceByKey("isAllowReadContact", false)) {
                    tipsLayout.setVisibility(View.GONE);
                    // loadContacts returns at once after the first successful load, so switching
                    // tabs again does not reload or resort.
                    loadContacts();
                } else {
                    tipsLayout.setVisibility(View.VISIBLE);
                }
                break;
            // 社交分享
            case TAB_SOCIAL:
                selectedTab = TAB_SOCIAL;
                // Empty text disables sending, because onTitleRightClick returns immediately when
                // the button text is empty.
                titleBar.setRightButtonText("");
                socialTipsText.setTextColor(getResources().getColor(R.color.ciyuan_blue));
                addressTipsText.setTextColor(getResources().getColor(R.color.hint_color));
                addressIcon.setImageResource(R.drawable.cy_address_book);
                socialIcon.setImageResource(R.drawable.cy_social_invite_selected);
                socialScrollView.setVisibility(View.VISIBLE);
                addressBookGroup.setVisibility(View.GONE);
                searchViewGroup.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Bridges the search bar to the two adapters, swapping the list between the sectioned contacts
     * and the flat search results.
     */
    private SearchView.OnSearchListener searchListener = new SearchView.OnSearchListener() {
        @Override
        public void stopSearch() {
            isSearching = false;
            searchResults.clear();
            if (hasSections) {
                letterListView.setVisibility(View.VISIBLE);
            }
            // Restores the selection bar. The letter index is restored only if sections exist.
            selectBarLayout.setVisibility(View.VISIBLE);
            // Before the sort task has built the sections, onSortDone attaches it.
            contactListView.setAdapter(hasSections ? contactAdapter : null);
        }

        @Override
        public void startSearch() {
            isSearching = true;
            letterListView.setVisibility(View.GONE);
            selectBarLayout.setVisibility(View.GONE);
            contactListView.setAdapter(searchAdapter);
        }

        @Override
        public void doSearch(String key) {
            // A key typed while a search task is running is kept and searched once that task ends.
            if (isSearchRunning) {
                pendingSearchKey = key;
                return;
            }
            // An empty key clears the results directly without starting a task.
            if (TextUtils.isEmpty(key)) {
                searchResults.clear();
                searchAdapter.notifyDataSetChanged();
            } else {
                new ContactSearchTask().execute(key);
            }
        }
    };

    /**
     * Keeps selectedContacts in step with ticks from either list. It first removes every reference
     * to the contact, then adds it back once if it is now selected, so repeated callbacks never
     * create duplicates.
     */
    private SearchUserItemView.SelectContactsCallback selectContactsCallback = new SearchUserItemView.SelectContactsCallback() {
        @Override
        public void onSelectContacts(ContactInfo contact, boolean isSelected) {
            Iterator<ContactInfo> iterator = selectedContacts.iterator();
            while (iterator.hasNext()) {
                if (iterator.next() == contact) {
                    iterator.remove();
                }
            }
            if (isSelected) {
                boolean isExsit = false;
                for (int i = 0; i < selectedContacts.size(); i++) {
                    if (selectedContacts.get(i) == contact) {
                        isExsit = true;
                        break;
                    }
                }
                if (!isExsit) {
                    selectedContacts.add(contact);
                }
            }
            // Refreshes the send count and redraws the sectioned list so its ticks match the
            // selection.
            updateSendButtonText();
            contactAdapter.notifyDataSetChanged();
        }
    };


    /**
     * Runs a contact search on a background thread and publishes the results on the main thread,
     * replaying any key that arrived meanwhile.
     */
    private class ContactSearchTask extends AsyncTask<String, Void, List<ContactInfo>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isSearchRunning = true;
        }

        @Override
        protected List<ContactInfo> doInBackground(String... params) {
            return searchContacts(params);
        }

        @Override
        protected void onPostExecute(List<ContactInfo> result) {
            onSearchDone(result);
        }

        /**
         * A contact matches when its raw name contains the key, or when the key is letters and is
         * contained in the string FirstLetterUtil.getAllFirstLeeter builds from the simplified
         * name. Both checks are case-sensitive.
         */
        protected List<ContactInfo> searchContacts(String... params) {
            matchedContacts.clear();
            String search_key = params[0];
            for (int i = 0; i < contacts.size(); i++) {
                String contactName = contacts.get(i).getName();
                if (contactName.contains(search_key) || matchesFirstLetter(contactName, search_key)) {
                    matchedContacts.add(contacts.get(i));
                }
            }
            return matchedContacts;
        }

        /**
         * Runs on the main thread via onPostExecute. The running flag is cleared before the
         * pending key is replayed, so doSearch starts a new task for it instead of storing it
         * again.
         */
        protected void onSearchDone(List<ContactInfo> list) {
            searchResults.clear();
            searchResults.addAll(list);
            isSearchRunning = false;
            searchAdapter.notifyDataSetChanged();
            super.onPostExecute(list);
            if (pendingSearchKey != null) {
                String nextKey = pendingSearchKey;
                pendingSearchKey = null;
                searchListener.doSearch(nextKey);
            }
        }

        /**
         * Keys that StringUtil.isLetter rejects skip this check, so a digit key only matches
         * through the raw name check.
         */
        private boolean matchesFirstLetter(String source, String key) {
            if (!StringUtil.isLetter(key)) {
                return false;
            }
            // Traditional characters are converted to simplified before their first letters are
            // taken, matching the conversion used when sorting.
            source = ChineseConverUtil.t2s(source);
            String source_key = FirstLetterUtil.getAllFirstLeeter(source);
            if (source_key.contains(key)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Adapter for the sectioned contact list. Rows are headings and contacts interleaved, so its
     * count is contacts plus headings: e.g. Anna, Amy and Bob in sections A and B give 5 rows. It
     * returns 0 when there are no contacts.
     */
    private class ContactListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

        @Override
        public int getCount() {
            if (contacts != null && contacts.size() != 0) {
                return contacts.size() + sectionLetters.size();
            } else {
                return 0;
            }
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Type 1 is a heading row and type 0 a contact row. The heading map is the only source of
         * this split.
         */
        @Override
        public int getItemViewType(int position) {
            if (sectionTitles.containsKey(position)) {
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            if (viewType == 1) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * A recycled view can be cast by type, because getViewTypeCount reports 2 and ListView
         * only hands back views of the same type.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            if (convertView == null) {
                switch (type) {
                    case 0:
                        convertView = new SearchUserItemView(InvitePeopleJoinCiyuanActivity.this);
                        break;
                    case 1:
                        convertView = new SectionHeadView(InvitePeopleJoinCiyuanActivity.this);
                        break;
                }
            }
            switch (type) {
                case 0:
                    // Converts the list position to an index into contacts by removing the
                    // headings above it.
                    int contactIndex = getContactIndex(position);
                    ((SearchUserItemView) convertView).setContact(contacts.get(contactIndex), isSelected(contacts.get(contactIndex)), selectContactsCallback);
                    break;
                case 1:
                    ((SectionHeadView) convertView).setHeadIndex(sectionTitles.get(position));
                    break;
            }
            return convertView;
        }
    }

    /**
     * Adapter for flat search results with no headings. Its rows take BaseAdapter's default view
     * type 0, and none are pinned.
     */
    private class SearchResultAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

        @Override
        public int getCount() {
            if (searchResults == null) {
                return 0;
            } else {
                return searchResults.size();
            }
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            return false;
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
                convertView = new SearchUserItemView(InvitePeopleJoinCiyuanActivity.this);
            }
            ((SearchUserItemView) convertView).setContact(searchResults.get(position), isSelected(searchResults.get(position)), selectContactsCallback);
            return convertView;
        }
    }

    /**
     * Loads phone contacts on the first call that finds the list empty. Later calls return early,
     * which keeps buildSectionIndex from appending sections twice.
     */
    private void loadContacts() {
        if (contacts != null && contacts.size() > 0) {
            return;
        }

        contacts = ContactUtil.getPhone(this);
        // With no contacts no sort task starts, so no sections are built, hasSections stays false
        // and the sectioned adapter is never attached.
        if (contacts.size() > 0) {
            new ContactSortTask().execute();
        } else {
            contactPullToRefresh.onRefreshComplete();
            contactPullToRefresh.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }

    /**
     * Sorts the contacts and builds the section index on a background thread, then shows the
     * letter index and list on the main thread.
     */
    private class ContactSortTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            return sortContacts(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onSortDone(result);
        }

        protected Void sortContacts(Void... params) {
            // The sort key is the upper-cased first letter that FirstLetterUtil gives for the
            // simplified, whitespace-stripped name. Keys that are letters sort before keys that
            // are not, e.g. "B" before "1" (returns -1). Two non-letter keys are ordered by key
            // alone, and equal letter keys fall back to the full simplified string.
            Collections.sort(contacts, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareContacts((ContactInfo) lhs, (ContactInfo) rhs);
                }

                public int compareContacts(ContactInfo left, ContactInfo rights) {
                    String left_name = left.getName();
                    String rights_name = rights.getName();
                    String lStr = ChineseConverUtil.t2s(left_name);
                    String rStr = ChineseConverUtil.t2s(rights_name);

                    lStr = StringUtil.removeEmptyCharString(lStr);
                    rStr = StringUtil.removeEmptyCharString(rStr);

                    String lLetter = FirstLetterUtil.getFirstLetter(lStr).substring(0, 1).toUpperCase();
                    String rLetter = FirstLetterUtil.getFirstLetter(rStr).substring(0, 1).toUpperCase();

                    // 非字母开头的排在字母开头的后面
                    if (Character.isLetter(lLetter.charAt(0)) && Character.isLetter(rLetter.charAt(0))) {

                    } else if (Character.isLetter(lLetter.charAt(0)) || Character.isLetter(rLetter.charAt(0))) {
                        if (!Character.isLetter(lLetter.charAt(0))) {
                            return 1;
                        } else if (!Character.isLetter(rLetter.charAt(0))) {
                            return -1;
                        }
                    } else {
                        return lLetter.compareTo(rLetter);
                    }

                    if (lLetter.equals(rLetter)) {
                        return lStr.compareTo(rStr);
                    } else {
                        return lLetter.compareTo(rLetter);
                    }
                }
            });
            // Sections are built after sorting because a new heading starts whenever the key
            // changes, so equal keys must already be next to each other.
            buildSectionIndex();

            return null;
        }

        /**
         * Runs on the main thread, so updating the letter index and attaching the adapter here are
         * done on the UI thread.
         */
        protected void onSortDone(Void result) {
            super.onPostExecute(result);
            updateLetterList();
            // While a search is showing, stopSearch attaches it instead.
            if (!isSearching) {
                contactListView.setAdapter(contactAdapter);
            }
        }
    }

    /**
     * Walks the sorted contacts and starts a section each time the first-letter key changes. Every
     * non-letter key is collapsed to "#", so all such contacts share one trailing section.
     */
    private void buildSectionIndex() {
        String firstLetter = "";
        for (int i = 0; i < contacts.size(); i++) {
            String name = contacts.get(i).getName();
            name = StringUtil.removeEmptyCharString(name);
            name = ChineseConverUtil.t2s(name);
            name = FirstLetterUtil.getFirstLetter(name).substring(0, 1).toUpperCase();
            if (!Character.isLetter(name.charAt(0))) {
                name = "#";
            }
            if (!name.equals(firstLetter)) {
                // The heading takes the position after the contacts and headings before it. For
                // Anna, Amy, Bob, when Bob (i=2) opens B there is one earlier heading, so B's
                // heading lands at 1+2=3.
                sectionTitles.put(sectionLetters.size() + i, name);
                sectionPositions.add(sectionLetters.size() + i);
                sectionLetters.add(name);
                firstLetter = name;
            }
        }
    }

    /**
     * Finds the nearest heading above the position, then subtracts that heading and all earlier
     * ones. With headings [0,3] for A and B, position 4 lies past the last heading, so it uses B
     * (section index 1) and returns 4−2=2, which is Bob. Position 2 lies between 0 and 3, so it
     * uses A and returns 2−1=1, which is Amy.
     */
    private int getContactIndex(int position) {
        int headPosition = 0;
        if (position > sectionPositions.get(sectionPositions.size() - 1)) {
            headPosition = sectionPositions.get(sectionPositions.size() - 1);
        } else {
            for (int i = 0; i < sectionPositions.size() - 1; i++) {
                if (sectionPositions.get(i) < position && position < sectionPositions.get(i + 1)) {
                    headPosition = sectionPositions.get(i);
                    break;
                }
            }
        }
        String head = sectionTitles.get(headPosition);
        // A position without a resolvable heading falls back to the first contact.
        if (TextUtils.isEmpty(head)) {
            return 0;
        } else {
            return position - (sectionLetters.indexOf(head) + 1);
        }
    }

    /**
     * Pushes the section letters into the side index and sizes it at 18dp per letter, capped at
     * the address area's height once that height is measured. For example, 26 letters at density 3
     * need 1404 px, which is cut to 1200 if the area is 1200 px tall.
     */
    private void updateLetterList() {
        String[] letters = new String[sectionLetters.size()];
        sectionLetters.toArray(letters);
        letterListView.setString(letters);
        int viewHeight = addressBookGroup.getHeight();
        int letterHeight = (int) (Define.DENSITY * 18 * letters.length);
        if (viewHeight != 0 && letterHeight > viewHeight) {
            letterHeight = viewHeight;
        }
        letterListView.getLayoutParams().height = letterHeight;
        letterListView.setOnTouchingLetterChangedListener(this);
        // From here on, stopSearch may reattach the sectioned adapter and show the index.
        hasSections = true;
        if (!isSearching) {
            letterListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Routes share-target taps. The topic is checked once here for every target.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            if (topic == null) {
                UIHelper.ToastBadMessage(R.string.toast_empty_ciyo);
                return;
            }

            switch (v.getId()) {
                case R.id.ll_ciyo_invite_ciyuan:
                    ActivityLauncher.startToRecentChatActivity(InvitePeopleJoinCiyuanActivity.this, topic, 2002);
                    break;
                case R.id.ll_qq_share_invite_ciyuan:
                    shareToQQ();
                    break;
                case R.id.ll_qq_zone_invite_ciyuan:
                    shareToQZone();
                    break;
                case R.id.ll_wechat_color_invite_ciyuan:
                    // Flag 1 sends to a WeChat chat and flag 2 to the timeline, as described on
                    // shareToWechat.
                    shareToWechat(1);
                    break;
                case R.id.ll_friend_share_invite_ciyuan:
                    shareToWechat(2);
                    break;
                case R.id.ll_iv_friend_share_invite_ciyuan:
                    shareToSinaWeibo();
                    break;
                case R.id.ll_contact:
                    ActivityLauncher.startToInvitePeopleByContactActivity(InvitePeopleJoinCiyuanActivity.this, topic);
                    break;
            }
        }
    };

    /**
     * Writes the selection count into the send button, e.g. "发送(3)" for three picked contacts. Its
     * non-empty text is what keeps sending enabled.
     */
    private void updateSendButtonText() {
        if (selectedContacts.size() == 0) {
            titleBar.setRightButtonText("发送");
        } else {
            titleBar.setRightButtonText("发送(" + String.valueOf(selectedContacts.size()) + ")");
        }
    }

    /**
     * Builds a ShareSDK one-key share for QQ with the topic title, link, cover image and text,
     * then shows it in dialog mode with SSO disabled and silent mode on. Results are forwarded to
     * shareHandler as codes 3, 4 and 5.
     */
    private void shareToQQ() {

        if (topic == null) {
            UIHelper.ToastBadMessage(R.string.toast_empty_ciyo);
            return;
        }

        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle(getResources().getString(R.string.share_title_for_topic));
        String shareTopicUrl = StringUtil.getTopicShareUrl(topic);
        oks.setTitleUrl(shareTopicUrl);
        oks.setUrl(shareTopicUrl);

        // 特殊处理 无图片问题
        String imagePath = SdcardUtils.getInstance().getPicPath() + "tempShare.jpg";
        String imageUrl = topic.getIndexUrl();
        if (TextUtils.isEmpty(imageUrl)) {
            boolean isSave = ImageUtil.saveBitmap(imagePath, BitmapFactory.decodeResource(
                    getResources(), R.drawable.topic_no_cover));
            File file = new File(imagePath);
            if (file.exists() && isSave) {
                oks.setImagePath(imagePath);
            }
        } else {
            oks.setImageUrl(imageUrl);
        }

        String shareText = buildShareText(topic, false);

        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                // The result callbacks post to shareHandler, so the toasts run on the thread that
                // created the handler, which is the main thread during activity construction.
                shareHandler.sendEmptyMessage(3);
            }

            @Override
            public void onComplete(Platform platform, int i,
                                   HashMap<String, Object> stringObjectHashMap) {
                shareHandler.sendEmptyMessage(4);
            }

            @Override
            public void onCancel(Platform platform, int i) {
                shareHandler.sendEmptyMessage(5);
            }
        });

        // A null or empty share text is passed as "".
        oks.setText(TextUtils.isEmpty(shareText) ? "" : shareText);
        oks.setSite("示例应用");
        oks.setSiteUrl("http://www.app.example");
        oks.setSilent(true);

        oks.setPlatform(QQ.NAME);
        oks.setDialogMode();
        oks.disableSSOWhenAuthorize();
        oks.show(this);

    }

    /**
     * Same steps as shareToQQ but targeting QZone. It has no null check of its own and relies on
     * clickListener having checked the topic.
     */
    private void shareToQZone() {
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle(getResources().getString(R.string.share_title_for_topic));

        String shareTopicUrl = StringUtil.getTopicShareUrl(topic);
        oks.setTitleUrl(shareTopicUrl);
        oks.setUrl(shareTopicUrl);

        // 特殊处理 无图片问题
        String imagePath = SdcardUtils.getInstance().getPicPath() + "tempShare.jpg";
        String imageUrl = topic.getIndexUrl();
        if (TextUtils.isEmpty(imageUrl)) {
            boolean isSave = ImageUtil.saveBitmap(imagePath, BitmapFactory.decodeResource(
                    getResources(), R.drawable.topic_no_cover));
            File file = new File(imagePath);
            if (file.exists() && isSave) {
                oks.setImagePath(imagePath);
            }
        } else {
            oks.setImageUrl(imageUrl);
        }

        String shareText = buildShareText(topic, false);
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                shareHandler.sendEmptyMessage(3);
            }

            @Override
            public void onComplete(Platform platform, int i,
                                   HashMap<String, Object> stringObjectHashMap) {

                shareHandler.sendEmptyMessage(4);
            }

            @Override
            public void onCancel(Platform platform, int i) {
                shareHandler.sendEmptyMessage(5);
            }
        });
        // Unlike the QQ path, the text is passed as built, without the empty-text fallback.
        oks.setText(shareText);
        oks.setSite("示例应用");
        oks.setSiteUrl("http://www.app.example");
        oks.setSilent(true);

        oks.setPlatform(QZone.NAME);

        oks.setDialogMode();
        oks.disableSSOWhenAuthorize();

        oks.show(this);
    }

    /**
     * Flag 1 sends to a WeChat chat and flag 2 to the timeline. The timeline path is refused
     * when WeChat is not installed or not reporting API support. The chat path is refused
     * whenever WeChat is not installed.
     */
    public void shareToWechat(int flag) {
        // The app is registered again on every call before the install and API checks run.
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        if ((!isWechatInstalled() || !isWechatSupportApi()) && flag == 2) {
            UIHelper.ToastBadMessage(R.string.wechat_fail);
            return;
        }

        if (!isWechatInstalled() && flag == 1) {
            UIHelper.ToastBadMessage(R.string.wechat_fail);
            return;
        }

        // The share message is a web page pointing at the topic's share URL. The share text
        // becomes the description, and the timeline title too unless it is empty.
        String url = StringUtil.getTopicShareUrl(topic);
        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webPage);
        String shareText = buildShareText(topic, false);
        if (flag == 2) {
            msg.title = TextUtils.isEmpty(shareText) ? getResources().getString(R.string.share_title_for_topic) : shareText;
        } else {
            msg.title = getResources().getString(R.string.share_title_for_topic);
        }
        msg.description = shareText;

        // The request is sent only from the image-ready callback, after the cover is compressed
        // into the thumbnail. If the load fails, it is sent with the fallback icon.
        ImageCacheManager.getInstance().getImage(topic.getIndexUrl(), new RequestListener() {
            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                // Glide hands back untyped objects, which are cast to a bitmap and a string URL
                // for the typed handlers below.
                return onBitmapLoaded((Bitmap) resource, (String) model, target, isFromMemoryCache, isFirstResource);
            }

            @Override
            public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {

                return onBitmapFailed(e, (String) model, target, isFirstResource);
            }

            public boolean onBitmapLoaded(Bitmap loadedBitmap, String imageUri, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                // A null bitmap, including the failure path, is replaced by the bundled round icon
                // so a thumbnail is always present.
                if (loadedBitmap == null) {
                    loadedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ciyo_icon_round);
                }
                // The bitmap is shrunk in memory and then compressed into the byte thumbnail
                // attached to the message.
                loadedBitmap = ImageUtil.compressBitmapMemorySizeFromByteArray(loadedBitmap);

                msg.thumbData = BitmapCompressor.compressBitmap(loadedBitmap, true);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The transaction id is "webpage" followed by the current millisecond time, so
                // each request gets a distinct id.
                req.transaction = buildTransaction("webpage");
                req.message = msg;
                req.scene = flag == 1 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                wxApi.sendReq(req);
                // Returning false leaves Glide to deliver the resource to its target as usual.
                return false;
            }

            public boolean onBitmapFailed(Exception failedException, String imageUri, Target<Bitmap> target, boolean isFirstResource) {
                // A failed load goes through the same send path with a null bitmap, so the request
                // is still sent.
                return onBitmapLoaded(null, imageUri, target, false, isFirstResource);
            }
        });
    }

    /**
     * Initializes ShareSDK with the app key and the platform settings from ToolUtil, then shows a
     * Sina Weibo one-key share. Silent mode is off here, unlike the QQ and QZone paths. The image
     * rule matches shareToQQ and is applied after the callback is set but before show.
     */
    private void shareToSinaWeibo() {
        ShareSDK.initSDK(this, "YOUR_SHARESDK_APP_KEY");
        HashMap<String, Object> sinaShareParams = ToolUtil.getSinaShareParams();
        ShareSDK.setPlatformDevInfo(SinaWeibo.NAME, sinaShareParams);
        OnekeyShare oks = new OnekeyShare();
        oks.setPlatform(SinaWeibo.NAME);
        String shareText = buildShareText(topic, false);
        oks.setUrl(StringUtil.getTopicShareUrl(topic));
        oks.setText(shareText);
        oks.setSilent(false);
        oks.setDialogMode();
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                shareHandler.sendEmptyMessage(3);
            }

            @Override
            public void onComplete(Platform platform, int i,
                                   HashMap<String, Object> stringObjectHashMap) {
                shareHandler.sendEmptyMessage(4);
            }

            @Override
            public void onCancel(Platform platform, int i) {
                shareHandler.sendEmptyMessage(5);
            }
        });

        // 特殊处理 无图片问题
        String imagePath = SdcardUtils.getInstance().getPicPath() + "tempShare.jpg";
        String imageUrl = topic.getIndexUrl();
        if (TextUtils.isEmpty(imageUrl)) {
            boolean isSave = ImageUtil.saveBitmap(imagePath, BitmapFactory.decodeResource(
                    getResources(), R.drawable.topic_no_cover));
            File file = new File(imagePath);
            if (file.exists() && isSave) {
                oks.setImagePath(imagePath);
            }
        } else {
            oks.setImageUrl(imageUrl);
        }
        oks.show(this);
    }

    /**
     * Fills the share text resource with the title (null becomes ""), the topic id, and the share
     * URL. The URL is only included for SMS and is an empty third argument otherwise.
     */
    private String buildShareText(LZTopic topic, boolean isSMS) {
        String topicTitle = topic.getTitle() == null ? "" : topic.getTitle();
        String topicUrl = "";
        if (isSMS) {
            topicUrl = StringUtil.getTopicShareUrl(topic);
        }
        return String.format(getResources().getString(R.string.share_topic_copy_text_base), topicTitle, String.valueOf(topic.getId()), topicUrl);
    }

    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private boolean isWechatInstalled() {
        return wxApi.isWXAppInstalled();
    }

    private boolean isWechatSupportApi() {
        return wxApi.isWXAppSupportAPI();
    }

    /**
     * Uses List.contains, which compares with equals, whereas the selection callback above matches
     * contacts by reference.
     */
    private boolean isSelected(ContactInfo contact) {
        return selectedContacts.contains(contact);
    }

    /**
     * Turns share results into toasts: 3 is failure, 4 success and 5 cancel. On failure the stored
     * Sina Weibo account is removed whichever platform failed.
     */
    private Handler shareHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                case 3:
                    ShareSDK.getPlatform("SinaWeibo").removeAccount();
                    LZToast.makeText(InvitePeopleJoinCiyuanActivity.this, "分享失败请重试",
                            Toast.LENGTH_LONG).show();
                    break;
                case 4:
                    LZToast.makeText(InvitePeopleJoinCiyuanActivity.this, "分享成功",
                            Toast.LENGTH_LONG).show();
                    break;
                case 5:
                    LZToast.makeText(InvitePeopleJoinCiyuanActivity.this, "分享取消",
                            Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * Sends an SMS invite to the picked contacts. An empty button text (the social tab) or no
     * selection does nothing.
     */
    @Override
    public void onTitleRightClick() {
        String sendString = titleBar.getRightButton().getText().toString();
        if (TextUtils.isEmpty(sendString)) {
            return;
        }

        if (topic == null) {
            UIHelper.ToastBadMessage(R.string.toast_empty_ciyo);
            return;
        }

        if (selectedContacts.size() > 0) {
            StringBuilder sb = new StringBuilder();
            // Contacts without a phone number are skipped, and the rest are joined with ';'. For
            // example, numbers 123, none and 456 give "123;456".
            for (int i = 0; i < selectedContacts.size(); i++) {
                if (!TextUtils.isEmpty(selectedContacts.get(i).getPhoneNumber())) {
                    if (sb.length() > 0) {
                        sb.append(";");
                    }
                    sb.append(selectedContacts.get(i).getPhoneNumber());
                }
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.putExtra("address", sb.toString());
            // The SMS body includes the share URL, unlike the other share texts.
            intent.putExtra("sms_body", buildShareText(topic, true));
            intent.setType("vnd.android-dir/mms-sms");
            startActivity(intent);
        }

    }

    /**
     * Jumps the list to the touched letter's section. An unknown letter falls back to the first
     * section, and the selection lands one past the heading, on the section's first contact: e.g.
     * B at 3 selects 4.
     */
    @Override
    public void onTouchingLetterChanged(String str) {
        int sectionIndex = sectionLetters.indexOf(str);
        if (sectionIndex < 0) {
            sectionIndex = 0;
        }
        int position = sectionPositions.get(sectionIndex);
        contactListView.setSelection(position + 1);
    }

    @Override
    protected void clearMemory() {
        // Only the icon list is released. The views and contact data stay in place.
        shareIcons.clear();
    }

    @Override
    protected void reLoadAfterMemory() {
    }

    @Override
    public boolean onKeyDown(int keyCoder, KeyEvent event) {
        // Back first ends an active search and keeps the screen. Otherwise it behaves as usual.
        if (keyCoder == KeyEvent.KEYCODE_BACK) {
            if (isSearching) {
                searchView.stopSearch();
                return true;
            }
        }
        return super.onKeyDown(keyCoder, event);
    }

    @Override
    public void finish() {
        // 跳转到次元详情界面
        if (topic != null && needGotoTopicDetailOnFinish) {
            // The detail screen is started before finishing, and only when a topic is present and
            // the caller asked for it.
            ActivityLauncher.startToCiyuanTopicDetailActivity(this, topic.getId(), false);
        }
        super.finish();
    }
}

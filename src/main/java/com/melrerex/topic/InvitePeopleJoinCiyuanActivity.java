/*
 * Runs the screen that invites people to a topic, passed in the launching intent, through two
 * tabs. The address-book tab reads phone contacts, sorts them by name initials on a worker thread,
 * and shows them in a list with letter section headers, a side letter index and a search box.
 * Contacts picked there can then be sent the topic by SMS. The social tab offers share buttons for
 * an in-app friend picker, QQ, QZone, WeChat chat or timeline, Sina Weibo, a contact-invite screen
 * and copy-to-clipboard. Both list adapters read the same contact, section and selection state.
 * The searching and indexed flags decide which adapter is attached to the list.
 */
package com.melrerex.topic;

import com.melrerex.base.activity.ActivityLauncher;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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

import com.melrerex.api.navigation.GroupChatApi;
import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.model.ContactInfo;
import com.melrerex.model.LZTopic;
import com.melrerex.news.RecentChatActivity;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshPinnedSectionListView;
import com.melrerex.util.ChineseConverUtil;
import com.melrerex.util.ContactUtil;
import com.melrerex.util.FirstLetterUtil;
import com.melrerex.util.ImageUtil;
import com.melrerex.util.StringUtil;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.view.MyLetterListView;
import com.melrerex.view.PinnedSectionListView;
import com.melrerex.view.SearchUserItemView;
import com.melrerex.base.view.SearchView;
import com.melrerex.base.view.SectionHeadView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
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
import java.util.List;

/**
 * Implements the letter-index callback so that touching a letter in the side bar scrolls the
 * contact list to that letter's section.
 */
public class InvitePeopleJoinCiyuanActivity extends BaseActivity implements MyLetterListView.OnTouchingLetterChangedListener {
    private TextView addressTipsText;
    private TextView socialTipsText;
    private ImageView addressIcon;
    private ImageView socialIcon;
    private ScrollView socialScrollView;

    IWXAPI                                        wxApi;
    private RelativeLayout                        addressBookGroup;
    private LinearLayout                          socialInviteLayout;
    private LinearLayout                          addressListLayout;
    private LinearLayout                          searchViewGroup;
    private SearchView                            searchView;
    private TextView                              operationText;
    private LinearLayout                          tipsLayout;

    /**
     * Contacts read from the phone, loaded once per activity. After LoadContactsTask runs, they
     * are sorted by name initials, and list positions are worked out from this order.
     */
    private List<ContactInfo>                     allContacts         = new ArrayList<>();
    /**
     * One letter per section, in list order. The index of a letter here is the number of headers
     * that come before that section, so getContactIndex uses it to turn a list position back into
     * a contact index.
     */
    private List<String>                          sectionLetters      = new ArrayList<String>();
    /**
     * Maps a list position (contacts and headers counted together) to the letter of the header
     * shown there. Any position with a key is a header row, and getItemViewType relies on this.
     */
    private HashMap<Integer, String>              sectionHeaders      = new HashMap<Integer, String>();
    /**
     * List positions of the section headers in ascending order, one for each letter in
     * sectionLetters. These positions are used for jumping to a section and for finding the
     * section a row belongs to.
     */
    private List<Integer>                         sectionPositions    = new ArrayList<Integer>();

    private PullToRefreshPinnedSectionListView findFriendListView;

    ContactListAdapter                   contactListAdapter;
    List<ContactInfo>                    searchResults = new ArrayList<>();
    private List<ImageView>              shareIcons = new ArrayList<>();
    MyLetterListView   letterListView;
    ListView           contactListView;
    LinearLayout       selectBarLayout;
    private RelativeLayout copyShareTextLayout;

    private boolean needGotoTopicDetail;
    /**
     * Starts at 1, so the social tab is shown first. Only initView reads this field; switchTab
     * writes it.
     */
    private int                         currentTab = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The topic is read before initView, because the click listeners and share methods all use
        // the topic field.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_people_join_ciyuan);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        topic = (LZTopic) getIntent().getSerializableExtra("topic");
        // When the extra is missing, the flag keeps its default of false, so finish does not open
        // the topic detail.
        if (getIntent().hasExtra("isNeedGotoTopicDetailActivityOnFinish")) {
            needGotoTopicDetail = getIntent().getBooleanExtra("isNeedGotoTopicDetailActivityOnFinish", false);
        }
        initView();
    }

    private void initView() {
        findViews();
        // Layout and listeners must exist before switchTab runs, because switchTab changes their
        // visibility, colours and the title bar text.
        switchTab(currentTab);
    }

    private void findViews() {
        // The seven share icons are collected so the sizing loop below can give each one the same
        // square size.
        shareIcons.add((ImageView) findViewById(R.id.iv_ciyo_invite_ciyuan));
        shareIcons.add((ImageView) findViewById(R.id.iv_qq_share_invite_ciyuan));
        shareIcons.add((ImageView) findViewById(R.id.iv_qq_zone_invite_ciyuan));
        shareIcons.add((ImageView) findViewById(R.id.iv_wechat_color_invite_ciyuan));
        shareIcons.add((ImageView) findViewById(R.id.iv_friend_share_invite_ciyuan));
        shareIcons.add((ImageView) findViewById(R.id.iv_sina_share_invite_ciyuan));
        shareIcons.add((ImageView) findViewById(R.id.iv_contact));

        // Every share button uses the shared clickListener, which checks for a topic first and
        // then picks an action by view id.
        findViewById(R.id.ll_ciyo_invite_ciyuan).setOnClickListener(clickListener);
        findViewById(R.id.ll_qq_share_invite_ciyuan).setOnClickListener(clickListener);
        findViewById(R.id.ll_qq_zone_invite_ciyuan).setOnClickListener(clickListener);
        findViewById(R.id.ll_wechat_color_invite_ciyuan).setOnClickListener(clickListener);
        findViewById(R.id.ll_friend_share_invite_ciyuan).setOnClickListener(clickListener);
        findViewById(R.id.ll_iv_friend_share_invite_ciyuan).setOnClickListener(clickListener);
        findViewById(R.id.ll_contact).setOnClickListener(clickListener);

        copyShareTextLayout = (RelativeLayout) findViewById(R.id.rl_copy_share_text);

        socialScrollView = (ScrollView) findViewById(R.id.scrollview_group_for_social);
        socialIcon = (ImageView) findViewById(R.id.iv_social_icon);
        addressIcon = (ImageView) findViewById(R.id.iv_address_icon);

        searchViewGroup = (LinearLayout) findViewById(R.id.ll_searchview_group);
        selectBarLayout = (LinearLayout) findViewById(R.id.ll_select_bar);
        letterListView = (MyLetterListView) findViewById(R.id.myletterlist);
        searchView = (SearchView) findViewById(R.id.search_bar_view);
        // The search view routes typing and cancelling to searchListener, which swaps the list
        // between contacts and search results.
        searchView.setNeedCancleChange(0);
        searchView.clearInputSearch();
        searchView.setOnSearchListener(searchListener);


        setTitleBarMode(0);
        setTitleText("邀请好友");

        titleBar.setLeftButtonDrawable(0);
        titleBar.setLeftButtonText("完成");
        // The right button's text also acts as a switch: the social tab clears it, and
        // onRightButtonClick does nothing while it is empty.
        titleBar.setRightButtonText("发送");

        operationText = (TextView) findViewById(R.id.tv_operation);
        tipsLayout = (LinearLayout) findViewById(R.id.ll_tips);
        addressTipsText = (TextView) findViewById(R.id.tv_address_tips);
        socialTipsText = (TextView) findViewById(R.id.tv_social_tips);

        socialScrollView = (ScrollView) findViewById(R.id.scrollview_group_for_social);
        addressBookGroup = (RelativeLayout) findViewById(R.id.rl_group_for_address_book);

        addressListLayout = (LinearLayout) findViewById(R.id.ll_address_list);
        socialInviteLayout = (LinearLayout) findViewById(R.id.ll_social_invite);

        findFriendListView = (PullToRefreshPinnedSectionListView) findViewById(R.id.lv_find_friend);
        // Pull-to-refresh is turned off; only the inner ListView from getRefreshableView is used
        // to show rows.
        findFriendListView.setMode(PullToRefreshBase.Mode.DISABLED);

        contactListView = findFriendListView.getRefreshableView();
        // Both adapters are made once and reused; searching only swaps which one is attached.
        contactListAdapter = new ContactListAdapter();
        searchResultAdapter = new SearchResultAdapter();

        addressListLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switchTab(0);
            }
        });

        socialInviteLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switchTab(1);
            }
        });

        // The operation text grants permission to read contacts. It stores the flag before
        // switching tabs, so switchTab(0) then finds it true and loads contacts instead of showing
        // the tips again.
        operationText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppSettings.putBoolean("isAllowReadContact", true);
                switchTab(0);
            }
        });

        // Icon size is the smaller of 17% of screen width and one third of the width left after
        // 100 dp. For example, with width 1080 px and density 3 this gives 183.6 against (1080 -
        // 300) / 3 = 260, so each icon is 183 px square.
        float shareiconTextHeight = Define.screenWidth / 100f * 17;
        float shareiconTextHeight2 = (Define.screenWidth - Define.density * 100f) / 3;

        shareiconTextHeight = shareiconTextHeight > shareiconTextHeight2 ? shareiconTextHeight2
                : shareiconTextHeight;

        for (int i = 0; i < shareIcons.size(); i++) {
            shareIcons.get(i).getLayoutParams().width = (int) shareiconTextHeight;
            shareIcons.get(i).getLayoutParams().height = (int) shareiconTextHeight;
        }

        RelativeLayout.LayoutParams socialScrollViewParam = (RelativeLayout.LayoutParams) socialScrollView.getLayoutParams();
        // Side margins are 12% of screen width each; on a 1080 px screen that is 129 px.
        socialScrollViewParam.leftMargin = (int) (Define.screenWidth * 0.12f);
        socialScrollViewParam.rightMargin = (int) (Define.screenWidth * 0.12f);
        socialScrollView.setLayoutParams(socialScrollViewParam);

        // The gap above each icon row is 4.285% of screen height; on a 1920 px screen that is 82
        // px.
        int margintop = (int) (Define.screenHeight * 0.04285f);
        LinearLayout.LayoutParams row1Params = (LinearLayout.LayoutParams) this.findViewById(R.id.ll_row1).getLayoutParams();
        row1Params.topMargin = margintop;
        this.findViewById(R.id.ll_row1).setLayoutParams(row1Params);

        LinearLayout.LayoutParams row2Params = (LinearLayout.LayoutParams) this.findViewById(R.id.ll_row2).getLayoutParams();
        row2Params.topMargin = margintop;
        this.findViewById(R.id.ll_row2).setLayoutParams(row2Params);

        LinearLayout.LayoutParams row3Params = (LinearLayout.LayoutParams) this.findViewById(R.id.ll_row3).getLayoutParams();
        row3Params.topMargin = margintop;
        this.findViewById(R.id.ll_row3).setLayoutParams(row3Params);

        LinearLayout.LayoutParams linkLayoutParams = (LinearLayout.LayoutParams) copyShareTextLayout.getLayoutParams();
        // The copy-link row gets a larger top gap of 5.714% of height, which is 109 px on a 1920
        // px screen.
        linkLayoutParams.topMargin = (int) (Define.screenHeight * 0.05714f);
        copyShareTextLayout.setLayoutParams(linkLayoutParams);

        copyShareTextLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Copying the share text also reports a share for the topic id. This handler does
                // not check for a missing topic before using it.
                ToolUtil.copyToClipboard(ToolUtil.getShareTopicCopyText(topic, InvitePeopleJoinCiyuanActivity.this));
                ErCiYuanApp.getInstance().reportTopicShare(topic.getId());
                UIHelper.ToastGoodMessage(R.string.toast_copy_success);
            }
        });
    }

    /**
     * Tab 0 shows the address book and search bar; tab 1 shows the social share grid. Any other
     * value leaves the screen unchanged.
     */
    final void switchTab(int tabFlag) {
        switch (tabFlag) {
            case 0:
                currentTab = 0;
                // Puts back the send label, with the selection count, that tab 1 cleared, so the
                // right button works again.
                updateSendButton();

                addressTipsText.setTextColor(getResources().getColor(R.color.timeline_top));
                socialTipsText.setTextColor(getResources().getColor(R.color.hint_color));

                addressIcon.setImageResource(R.drawable.cy_address_book_selected);
                socialIcon.setImageResource(R.drawable.cy_social_invite);

                addressBookGroup.setVisibility(View.VISIBLE);
                socialScrollView.setVisibility(View.GONE);

                searchViewGroup.setVisibility(View.VISIBLE);

                // Contacts are only read after the user has allowed it through operationText.
                // Until then the tips layout is shown instead of the list.
                boolean isAllowReadContact = AppSettings.getBoolean("isAllowReadContact", false);

                if (isAllowReadContact) {
                    tipsLayout.setVisibility(View.GONE);
                    loadContacts();

                } else {
                    tipsLayout.setVisibility(View.VISIBLE);
                }

                break;

            case 1:
                // Clearing the right button text turns off SMS sending while the social tab is
                // shown; see onRightButtonClick.
                currentTab = 1;
                titleBar.setRightButtonText("");
                socialTipsText.setTextColor(getResources().getColor(R.color.timeline_top));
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
     * Fills allContacts once. The early return means switching back to the address tab does not
     * reload or re-sort contacts that are already loaded.
     */
    private void loadContacts() {
        if (allContacts != null && allContacts.size() > 0)
            return;
        allContacts = ContactUtil.getPhone(InvitePeopleJoinCiyuanActivity.this);
        // Sorting and sectioning run on a worker thread. If there are no contacts, no adapter is
        // ever attached and indexed stays false, so the list area stays empty.
        if (allContacts.size() > 0) {
            LoadContactsTask loadContactsTask = new LoadContactsTask();
            loadContactsTask.execute();
        }
        else {
            findFriendListView.onRefreshComplete();
            findFriendListView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }

    /**
     * Shows sorted contacts with a header row before each letter section. Each row is classified
     * as a header or a contact using the positions built by buildSectionIndex.
     */
    class ContactListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

        @Override
        public int getCount() {
            // The count covers contact rows plus one header per section. With contacts Alice, Amy
            // and Bob, there are 3 + 2 = 5 rows.
            if (allContacts == null || allContacts.size() == 0)
                return 0;
            else
                return allContacts.size() + sectionLetters.size();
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
            // Recycled views match the row type because getViewTypeCount reports two types, so the
            // casts below hold.
            int viewType = getItemViewType(position);
            View view = convertView;

            if (view == null) {
                switch (viewType) {
                    case 0:
                        view = new SearchUserItemView(InvitePeopleJoinCiyuanActivity.this);
                        break;

                    case 1:
                        view = new SectionHeadView(InvitePeopleJoinCiyuanActivity.this);
                        break;
                }
            }

            switch (viewType) {
                case 0: {
                    // A contact row's list position is mapped back to an index in allContacts, and
                    // selection is drawn from the shared selectedContacts list.
                    int contactIndex = getContactIndex(position);

                    ((SearchUserItemView) view).setContact(allContacts.get(contactIndex),
                            isSelected(allContacts.get(contactIndex)),
                            itemListener);
                }

                    break;
                // Header rows show the letter stored under their exact list position.
                case 1:
                    ((SectionHeadView) view).setHeadIndex(sectionHeaders.get(position));
                    break;
            }

            return view;
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            // Header rows (type 1) stay pinned at the top while their section scrolls past.
            return viewType == 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return sectionHeaders.containsKey(position) ? 1 : 0;
        }

    }

    /**
     * Sorts and sections the contacts off the UI thread, then attaches the list on the UI thread.
     * The adapter is attached only after the section data is complete, so it never reads
     * half-built positions.
     */
    class LoadContactsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            return sortAndIndexContacts(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onContactsIndexed(result);
        }

        /**
         * Changes allContacts and all three section structures in place. Its result is always
         * null.
         */
        protected Void sortAndIndexContacts(Void... params) {
            // sort contacts by first letter
            Collections.sort(allContacts, new Comparator<ContactInfo>() {
                @Override
                public int compare(ContactInfo lhs, ContactInfo rhs) {
                    // Names are compared by the initials of their simplified-Chinese form,
                    // ignoring case. If either key is null, the pair counts as equal.
                    String lhsKey = FirstLetterUtil.getAllFirstLeeter(ChineseConverUtil.t2s(lhs.getName()));
                    String rhsKey = FirstLetterUtil.getAllFirstLeeter(ChineseConverUtil.t2s(rhs.getName()));
                    if (lhsKey == null || rhsKey == null)
                        return 0;

                    return lhsKey.compareToIgnoreCase(rhsKey);
                }
            });
            buildSectionIndex();
            return null;
        }

        /**
         * Runs on the UI thread after sorting. It fills the letter bar and sets indexed before
         * attaching the adapter.
         */
        protected void onContactsIndexed(Void result) {
            super.onPostExecute(result);

            setupLetterList();

            // Attaching the adapter last is what shows the list, unless a search is showing.
            if (!searching) {
                contactListView.setAdapter(contactListAdapter);
            }
        }

    }

    /**
     * Walks the sorted contacts and starts a new section whenever the first-letter group changes.
     * Each header goes in at i plus the number of headers already placed, because every earlier
     * header pushes rows down by one. Sorted Alice, Amy, Bob gives A at position 0 and B at
     * position 2 + 1 = 3, so sectionPositions is [0, 3].
     */
    private void buildSectionIndex() {
        String sectionLetter = "";
        String sectionEntry = "";

        for (int i = 0; i < allContacts.size(); i++) {
            // The first character of the name's first-letter form, upper-cased, picks the group.
            // Spaces are removed and the name is converted to simplified Chinese first.
            String firstLetter = FirstLetterUtil.getFirstLetter(ChineseConverUtil.t2s(StringUtil.removeEmptyCharString(allContacts.get(i)
                    .getName()))).substring(0, 1).toUpperCase();

            // Any first character that is not a letter is grouped under "#".
            sectionEntry = Character.isLetter(firstLetter.charAt(0)) ? firstLetter : "#";

            if (!sectionEntry.equals(sectionLetter)) {
                sectionHeaders.put(i + sectionLetters.size(), sectionEntry);
                sectionPositions.add(i + sectionLetters.size());
                sectionLetters.add(sectionEntry);
            }
            else {
                sectionEntry = sectionLetter;
            }

            sectionLetter = sectionEntry;
        }
    }

    /**
     * Finds the header that opens the section containing position, then subtracts the headers at
     * or before it. With positions [0, 3] and letters [A, B]: position 2 lies between 0 and 3, so
     * the header is A and the index is 2 - 1 = 1 (Amy); position 4 is past the last header B, so
     * the index is 4 - 2 = 2 (Bob). This needs at least one section, which holds whenever the
     * adapter has rows.
     */
    private int getContactIndex(int position) {
        int sectionPos = 0;

        // Positions after the last header skip the loop and belong to the last section.
        if (position <= sectionPositions.get(sectionPositions.size() - 1)) {
            for (int i = 0; i < sectionPositions.size() - 1; i++) {
                if (sectionPositions.get(i) < position && position < sectionPositions.get(i + 1)) {
                    sectionPos = sectionPositions.get(i);
                    break;
                }
            }
        }
        else {
            sectionPos = sectionPositions.get(sectionPositions.size() - 1);
        }

        // 所在元素有section，则需减去前面的section个数
        int index = 0;
        String sectionHeader = sectionHeaders.get(sectionPos);

        if (!TextUtils.isEmpty(sectionHeader)) {
            // indexOf + 1 is the number of headers up to and including this one, which is what has
            // to be subtracted from the list position.
            index = position - (sectionLetters.indexOf(sectionHeader) + 1);
        }

        return index;
    }

    /**
     * Passes the section letters to the side bar and sizes it at 18 dp per letter. The height is
     * capped at the address-book area's height once that area has been measured (height above 0).
     * For example, with density 2, 10 letters need 360 px; in a 300 px area the bar gets 300 px.
     */
    private void setupLetterList() {
        String[] sectionLetterArray = new String[sectionLetters.size()];
        sectionLetters.toArray(sectionLetterArray);

        letterListView.setString(sectionLetterArray);

        int listheight = addressBookGroup.getHeight();
        float sectionHeightRaw = Define.density * 18;
        int sectionsHeight = (int) (((float) sectionLetterArray.length) * sectionHeightRaw);

        sectionsHeight = (listheight == 0) ? sectionsHeight
                : ((sectionsHeight > listheight) ? listheight : sectionsHeight);

        letterListView.getLayoutParams().height = sectionsHeight;
        // The letter listener is only registered here, after indexing, so onTouchingLetterChanged
        // always has section positions to use.
        letterListView.setOnTouchingLetterChangedListener(this);

        // Setting indexed tells doSearch that the contact adapter and letter bar can be shown
        // again when a search is cleared.
        indexed = true;

        // While a search is showing, the letter bar stays hidden; clearing the search shows it
        // later.
        if (!searching) {
            letterListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True while the search-result adapter is attached to the list; the back key and the indexing
     * task both check it.
     */
    boolean searching   = false;
    /**
     * True once sections are built and the letter bar is filled. It is never reset.
     */
    boolean indexed     = false;
    /**
     * Set from the start of a search task until its results have been copied into searchResults.
     */
    boolean filtering   = false;

    private SearchView.OnSearchListener searchListener = new SearchView.OnSearchListener() {

        @Override
        public void startSearch() {
        }

        @Override
        public void stopSearch() {
            // Cancelling search is treated as an empty keyword, which restores the contact list.
            doSearch("");
        }

        @Override
        public void doSearch(String keyword) {
            // A non-empty keyword starts a new filter task on every call. The adapter is swapped
            // and the letter bar hidden only on the first keyword of a search.
            if (!TextUtils.isEmpty(keyword)) {
                if (!searching) {
                    letterListView.setVisibility(View.GONE);
                    contactListView.setAdapter(searchResultAdapter);
                }

                searching = true;

                SearchContactsTask searchContactsTask = new SearchContactsTask();
                searchContactsTask.execute(keyword);
            }
            else {
                // An empty keyword ends the search. The contact adapter is put back only if
                // indexing has finished, and the old results are dropped.
                searching = false;

                // Before indexing has finished, onContactsIndexed attaches it.
                contactListView.setAdapter(indexed ? contactListAdapter : null);

                searchResults.clear();

                if (indexed) {
                    letterListView.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    SearchResultAdapter       searchResultAdapter;

    /**
     * Filters allContacts on a worker thread and copies the matches into the shared searchResults
     * list on the UI thread.
     */
    class SearchContactsTask extends AsyncTask<String, Void, List<ContactInfo>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            filtering = true;
        }

        @Override
        protected List<ContactInfo> doInBackground(String... params) {
            return filterContacts(params);
        }

        @Override
        protected void onPostExecute(List<ContactInfo> result) {
            showSearchResults(result);
        }

        /**
         * A contact matches when its raw name contains the keyword, or when the keyword is letters
         * found in the name's initials. Each run fills its own new list.
         */
        protected List<ContactInfo> filterContacts(String... keywords) {
            List<ContactInfo> filteredContacts = new ArrayList<>();
            // Only the first argument is used as the keyword.
            String keyword = keywords[0];

            for (int i = 0; i < allContacts.size(); i++) {
                String originName = allContacts.get(i).getName();

                // The raw-name check is case-sensitive: a contact named "Bob Lee" matches "Lee"
                // but not "lee".
                boolean matchFlag = originName.contains(keyword) || matchesInitials(originName, keyword);
                if (matchFlag) {
                    filteredContacts.add(allContacts.get(i));
                }
            }

            return filteredContacts;
        }

        /**
         * The shared list is cleared and refilled rather than replaced, so the attached adapter
         * keeps reading the same object.
         */
        protected void showSearchResults(List<ContactInfo> result) {
            searchResults.clear();
            searchResults.addAll(result);
            filtering = false;
            searchResultAdapter.notifyDataSetChanged();
            super.onPostExecute(result);
        }

        private boolean matchesInitials(String origin, String keyword) {
            // Initials are checked only when the keyword is all letters, so digits or symbols can
            // match only through the raw name.
            return StringUtil.isLetter(keyword)
                    && FirstLetterUtil.getAllFirstLeeter(ChineseConverUtil.t2s(origin)).contains(keyword);
        }
    }

    /**
     * A flat list of search matches with no section headers. No row is pinned, and every view is a
     * SearchUserItemView.
     */
    class SearchResultAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

        @Override
        public int getCount() {
            return searchResults == null ? 0 : searchResults.size();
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
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            // Recycled views can always be reused directly, because this adapter only creates one
            // kind of row.
            if (view == null) {
                view = new SearchUserItemView(InvitePeopleJoinCiyuanActivity.this);
            }

            ((SearchUserItemView) view).setContact(searchResults.get(position),
                    isSelected(searchResults.get(position)),
                    itemListener);

            return view;
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            return false;
        }

    }

    /**
     * Contacts picked for SMS. It is shared by both adapters, so a choice made in search results
     * stays checked in the full list, and the send label counts it.
     */
    List<ContactInfo> selectedContacts = new ArrayList<>();

    final void updateSendButton() {
        if (selectedContacts.size() == 0) {
            titleBar.setRightButtonText("发送");
        }
        else {
            // For example, with three contacts picked the label reads the send text followed by
            // "(3)".
            titleBar.setRightButtonText("发送(" + String.valueOf(selectedContacts.size()) + ")");
        }
    }

    private SearchUserItemView.SelectContactsCallback itemListener = new SearchUserItemView.SelectContactsCallback() {

        @Override
        public void onSelectContacts(ContactInfo info, boolean isChecked) {
            // Unchecking removes the first equal entry from the list; checking appends the
            // contact.
            boolean cancelFlag = !isChecked;
            if (cancelFlag) {
                selectedContacts.remove(info);

            }
            else {
                selectedContacts.add(info);
            }
            updateSendButton();
        }

    };

    private boolean isSelected(ContactInfo info) {
        // Depends on ContactInfo equality, because the result lists and selectedContacts are
        // compared through contains.
        return selectedContacts.contains(info);

    }

    /**
     * Set once in onCreate from the intent. Every share path and the send button depend on it.
     */
    LZTopic topic;

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Every share button does nothing but show a toast when there is no topic, so the
            // share methods below can use the topic directly.
            if (topic == null) {
                UIHelper.ToastBadMessage(R.string.toast_empty_ciyo);
                return;
            }

            switch (v.getId()) {
                case R.id.ll_ciyo_invite_ciyuan:
                    GroupChatApi.startSelectFriendActivity((Context) InvitePeopleJoinCiyuanActivity.this, topic, RecentChatActivity.FOR_SHARE_TOPIC);
                    break;

                case R.id.ll_qq_share_invite_ciyuan:
                    shareTopicGeneric();
                    break;

                case R.id.ll_qq_zone_invite_ciyuan:
                    shareTopicToQZone();
                    break;

                case R.id.ll_wechat_color_invite_ciyuan:
                    // Type 1 means WeChat chat (session) and type 2 means WeChat timeline; see
                    // shareTopicToWechat.
                    shareTopicToWechat(1);
                    break;

                case R.id.ll_friend_share_invite_ciyuan:
                    shareTopicToWechat(2);
                    break;

                case R.id.ll_iv_friend_share_invite_ciyuan:
                    // This id opens Sina Weibo, even though its name resembles the timeline button
                    // above.
                    shareTopicToSinaWeibo();
                    break;

                case R.id.ll_contact:
                    ActivityLauncher.startToInvitePeopleByContactActivity(InvitePeopleJoinCiyuanActivity.this, topic);
                    break;
            }
        }
    };

    Handler handler = new Handler();

    /**
     * Shares the topic through ShareSDK's one-key share, fixed to the QQ platform. Title and link
     * point at the topic URL. The image is the topic cover URL, or the placeholder drawable saved
     * to a cache file when the topic has no cover.
     */
    final void shareTopicGeneric() {

        if (topic == null) {
            UIHelper.ToastBadMessage(R.string.toast_empty_ciyo);
        }
        else {
            ShareSDK.initSDK(this);
            OnekeyShare oks = new OnekeyShare();

            String content = getResources().getString(R.string.share_title_for_topic);

            oks.setTitle(content);
            String url = StringUtil.getTopicShareUrl(topic);
            oks.setTitleUrl(url);
            oks.setUrl(url);

            String postPath = ErCiYuanApp.getInstance().getCachePath() + "tempShare.jpg";
            String indexUrl = topic.getIndexUrl();

            if (TextUtils.isEmpty(indexUrl)) {
                // The placeholder is written to the shared tempShare.jpg path. Its path is used
                // only if the save reported success and the file exists; otherwise no image is
                // attached.
                boolean saveBitmap = ImageUtil.saveBitmap(postPath, BitmapFactory.decodeResource(getResources(), R.drawable.topic_no_cover));

                if (new File(postPath).exists() && saveBitmap) {
                    oks.setImagePath(postPath);
                }
            }
            else {
                oks.setImageUrl(indexUrl);
            }

            // Built without the URL argument, because the link is already passed through setUrl
            // and setTitleUrl.
            String shareText = buildShareText(topic, false);

            // The callbacks are empty, so success, failure and cancellation all leave this screen
            // unchanged.
            oks.setCallback(new PlatformActionListener() {
                @Override
                public void onError(Platform platform, int action, Throwable throwable) {

                }

                @Override
                public void onComplete(Platform platform, int action, HashMap<String, Object> result) {

                }

                @Override
                public void onCancel(Platform platform, int action) {

                }
            });

            // An empty share text is replaced by an empty string before it is handed to the share
            // call.
            oks.setText(TextUtils.isEmpty(shareText) ? "" : shareText);

            oks.setSite("示例站点");
            oks.setSiteUrl("http://www.community.example");
            // Silent mode together with a fixed platform sends straight to QQ instead of showing a
            // platform list.
            oks.setSilent(true);

            oks.setPlatform(QQ.NAME);
            oks.setDialogMode();
            oks.disableSSOWhenAuthorize();

            oks.show(InvitePeopleJoinCiyuanActivity.this);
        }
    }

    /**
     * Does the same as shareTopicGeneric, but for QZone. It relies on clickListener having already
     * checked for a missing topic.
     */
    final void shareTopicToQZone() {
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();

        String content = getResources().getString(R.string.share_title_for_topic);

        oks.setTitle(content);
        String url = StringUtil.getTopicShareUrl(topic);
        oks.setTitleUrl(url);
        oks.setUrl(url);

        String postPath = ErCiYuanApp.getInstance().getCachePath() + "tempShare.jpg";
        String indexUrl = topic.getIndexUrl();

        if (TextUtils.isEmpty(indexUrl)) {
            boolean saveBitmap = ImageUtil.saveBitmap(postPath, BitmapFactory.decodeResource(getResources(), R.drawable.topic_no_cover));

            if (new File(postPath).exists() && saveBitmap) {
                oks.setImagePath(postPath);
            }
        }
        else {
            oks.setImageUrl(indexUrl);
        }

        String shareText = buildShareText(topic, false);

        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int action, Throwable throwable) {

            }

            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> result) {

            }

            @Override
            public void onCancel(Platform platform, int action) {

            }
        });

        oks.setText(shareText);

        oks.setSite("示例站点");
        oks.setSiteUrl("http://www.community.example");
        oks.setSilent(true);

        oks.setPlatform(QZone.NAME);
        oks.setDialogMode();
        oks.disableSSOWhenAuthorize();

        oks.show(InvitePeopleJoinCiyuanActivity.this);
    }

    /**
     * Sends the topic as a web page to WeChat: 1 means chat, and any other value means timeline.
     * The message goes out only after the cover image finishes loading, or fails to load, because
     * the thumbnail must be set first.
     */
    public void shareTopicToWechat(final int shareType) {
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        // Timeline sharing is refused when WeChat is not installed or not API-capable.
        // Session sharing is refused whenever it is not installed.
        if ((!isWechatInstalled() || !isWechatSupportApi()) && shareType == 2) {
            UIHelper.ToastBadMessage(R.string.wechat_fail);
        }
        else if (!isWechatInstalled() && shareType == 1) {
            UIHelper.ToastBadMessage(R.string.wechat_fail);
        }
        else {
            final int shareOption = (shareType == 1 ? SendMessageToWX.Req.WXSceneSession
                    : SendMessageToWX.Req.WXSceneTimeline);
            final String shareUrl = StringUtil.getTopicShareUrl(topic);
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = shareUrl;

            final WXMediaMessage msg = new WXMediaMessage(webpage);
            final String shareText = buildShareText(topic, false);

            // A timeline share shows only the title, so the share text is used as the title when
            // there is any. Chat keeps the fixed title and uses the text as the description.
            if (shareType == 2) {
                msg.title = TextUtils.isEmpty(shareText) ? getResources()
                        .getString(R.string.share_title_for_topic)
                        : shareText;

            }
            else {
                msg.title = getResources().getString(R.string.share_title_for_topic);
            }

            msg.description = shareText;

            // If the load fails, onLoadingComplete is called with a null image so the placeholder
            // cover is used. A cancelled load sends nothing.
            ImageCacheManager.getInstance().getUniversalimageloader().loadImage(topic.getIndexUrl(),
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            onLoadingComplete(imageUri, view, null);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            Bitmap thumb = loadedImage;

                            if (thumb == null) {
                                thumb = BitmapFactory.decodeResource(getResources(), R.drawable.topic_no_cover);
                            }

                            msg.setThumbImage(thumb);
                            // The transaction is the share URL plus the current time in
                            // milliseconds, which tells one request apart from the next.
                            String transaction = appendTimestamp(shareUrl);

                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            req.transaction = transaction;
                            req.message = msg;
                            req.scene = shareOption;
                            wxApi.sendReq(req);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
        }
    }

    /**
     * Sets up ShareSDK with an app key and registers Sina Weibo developer info before building the
     * share. Unlike QQ and QZone it is not silent, and it passes only a link and text, with no
     * title.
     */
    final void shareTopicToSinaWeibo() {
        ShareSDK.initSDK(this, "YOUR_SHARESDK_APP_KEY");
        HashMap<String, Object> snsParms = ToolUtil.getSinaShareParams();
        ShareSDK.setPlatformDevInfo(SinaWeibo.NAME, snsParms);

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

            }

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

            }

            @Override
            public void onCancel(Platform platform, int i) {

            }
        });

        // add pic
        String postPath = ErCiYuanApp.getInstance().getCachePath() + "tempShare.jpg";
        String indexUrl = topic.getIndexUrl();

        // Uses the same cover-or-placeholder image rule as the QQ shares.
        if (TextUtils.isEmpty(indexUrl)) {
            boolean saveBitmap = ImageUtil.saveBitmap(postPath, BitmapFactory.decodeResource(getResources(), R.drawable.topic_no_cover));

            if (new File(postPath).exists() && saveBitmap) {
                oks.setImagePath(postPath);
            }
        }
        else {
            oks.setImageUrl(indexUrl);
        }

        oks.show(InvitePeopleJoinCiyuanActivity.this);
    }

    /**
     * Fills the share text resource with the title (empty when it is null), the topic id, and the
     * URL only when smsFlag is set. SMS includes the link in its body, while app shares pass the
     * link separately.
     */
    private String buildShareText(LZTopic topic, boolean smsFlag) {
        final String base = getResources().getString(R.string.share_topic_copy_text_base);

        String topicTitle = topic.getTitle() == null ? "" : topic.getTitle();
        String id = String.valueOf(topic.getId());
        String url = smsFlag ? StringUtil.getTopicShareUrl(topic) : "";

        return String.format(base, topicTitle, id, url);
    }

    /**
     * A null input yields just the timestamp; otherwise the timestamp is appended to the input.
     */
    private String appendTimestamp(String origin) {
        String transaction = null;

        if (origin == null) {
            transaction = String.valueOf(System.currentTimeMillis());
        }
        else {
            transaction = origin + System.currentTimeMillis();
        }

        return transaction;
    }

    private boolean isWechatInstalled() {
        return wxApi.isWXAppInstalled();
    }

    private boolean isWechatSupportApi() {
        return wxApi.isWXAppSupportAPI();
    }

    /**
     * Sends the topic by SMS to the picked contacts. An empty button label, as on the social tab,
     * turns this off, and nothing happens when no one is picked.
     */
    @Override
    public void onRightButtonClick() {
        if (!TextUtils.isEmpty(titleBar.getRightButton().getText().toString())) {
            if (topic == null) {
                UIHelper.ToastBadMessage(R.string.toast_empty_ciyo);
                return;
            }

            if (selectedContacts.size() > 0) {
                StringBuilder phoneSet = new StringBuilder();

                // Numbers are joined with ';' and contacts without a number are skipped. Numbers
                // "123", empty and "456" become "123;456".
                for (int i = 0; i < selectedContacts.size(); i++) {
                    if (!TextUtils.isEmpty(selectedContacts.get(i).getPhoneNumber())) {
                        if (phoneSet.length() > 0) {
                            phoneSet.append(";");
                        }
                        phoneSet.append(selectedContacts.get(i).getPhoneNumber());
                    }
                }

                // Opens the SMS composer with the joined numbers and a body that includes the
                // topic link.
                Intent it = new Intent(Intent.ACTION_VIEW);
                it.putExtra("address", phoneSet.toString());
                it.putExtra("sms_body", buildShareText(topic, true));
                it.setType("vnd.android-dir/mms-sms");
                startActivity(it);
            }
        }
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        // A letter not in the list falls back to the first section.
        int sectionIndex = sectionLetters.indexOf(s);

        if (sectionIndex < 0)
            sectionIndex = 0;

        int index = sectionPositions.get(sectionIndex);

        // Jumps to the row after the header, which is the first contact of that section. For
        // header B at 3 the list selects position 4.
        contactListView.setSelection(index + 1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;

        // While a search is showing, Back ends the search and restores the contact list instead of
        // leaving the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && searching) {
            searchView.stopSearch();
            consumed = true;
        }
        else {
            consumed = super.onKeyDown(keyCode, event);
        }

        return consumed;
    }

    @Override
    protected void clearMemory() {
        // Only the icon list is released; the views themselves still belong to the layout.
        shareIcons.clear();
    }

    @Override
    protected void reLoadAfterMemory() {
    }

    @Override
    public void finish() {
        // When launched with the flag set, closing this screen also opens the topic's detail
        // screen.
        if (topic != null && needGotoTopicDetail) {
            ActivityLauncher.startToCiyuanTopicDetailActivity(this, topic.getId(), false);
        }

        super.finish();
    }
}

package com.melrerex.erciyuan.User.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.R;
import com.melrerex.base.activity.BaseActivity;
import com.melrerex.erciyuan.base.LycheeActivity;
import com.melrerex.util.BroadCastUtil;
import com.melrerex.util.SdcardUtils;

import java.io.File;

import java.util.ArrayList;
import java.util.List;

/**
 * Host of the login and registration pages (page ids as the pages tag their requests):
 * 0 LoginHomePage (phone number, third-party sign-in; also the number step of "retrieve
 * password" and of phone binding), 1 LoginEgisterPage (SMS code), 2 LoginSetPasswordPage,
 * 3 LoginUploadUserDataPage (nickname, gender, avatar), 4 LoginPasswordEntryPage (password, or
 * code and new password when retrieving). Pages are kept on a stack: the top one is the one shown
 * and the only one registered on EventBus.
 *
 * Extras: "isBinding" (bind a phone to the signed-in account), "openActivityAfterLogin" (open the
 * main screen after signing in; default true).
 */
public class NewLoginAndRegisterActivity extends BaseActivity implements LoginNetLoadDataListener {

	/** The open instance; the pages reach their host through it. */
	public static NewLoginAndRegisterActivity gNewLoginAndRegisterActivity;

	private FrameLayout pageContainer;
	private List<View> pages = new ArrayList<View>();
	private List<Integer> pageIds = new ArrayList<Integer>();
	private boolean openActivityAfterLogin = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gNewLoginAndRegisterActivity = this;
		setContentView(R.layout.new_login_and_register_view);
		pageContainer = (FrameLayout) findViewById(R.id.fl_login_pages);
		openActivityAfterLogin = getIntent().getBooleanExtra("openActivityAfterLogin", true);
		if (getIntent().getBooleanExtra("isBinding", false)) {
			// binding a phone to the signed-in account: the pages send the token they hold
			LoginUserInformation.getInstance().setAccess_token(AppSettings.loadStringPreferenceByKey("access_token", null));
		}
		instantiatePage(0);
	}

	private View createPage(int pageId) {
		switch (pageId) {
		case 1:
			return new LoginEgisterPage(this);
		case 2:
			return new LoginSetPasswordPage(this);
		case 3:
			return new LoginUploadUserDataPage(this);
		case 4:
			return new LoginPasswordEntryPage(this);
		default:
			return new LoginHomePage(this);
		}
	}

	private void show(View page) {
		pageContainer.removeAllViews();
		pageContainer.addView(page, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private LoginPage topPage() {
		return pages.isEmpty() ? null : (LoginPage) pages.get(pages.size() - 1);
	}

	/** Opens page pageId on top of the current one; Back returns to the current one. */
	public void instantiatePage(int pageId) {
		LoginPage current = topPage();
		if (current != null) {
			current.onStop();
		}
		View page = createPage(pageId);
		pages.add(page);
		pageIds.add(pageId);
		((LoginPage) page).onActivityPaused();
		show(page);
	}

	/** Opens page pageId as the only page: the ones below are closed. */
	public void onlyStartPage(int pageId) {
		LoginPage current = topPage();
		if (current != null) {
			current.onStop();
		}
		for (View page : pages) {
			((LoginPage) page).onClose();
		}
		pages.clear();
		pageIds.clear();
		instantiatePage(pageId);
	}

	/** Back: to the page below, or out of the login when this is the first page. */
	public void loginActivityBack() {
		if (pages.size() <= 1) {
			finish();
			return;
		}
		LoginPage current = topPage();
		current.onStop();
		current.onClose();
		pages.remove(pages.size() - 1);
		pageIds.remove(pageIds.size() - 1);
		View previous = pages.get(pages.size() - 1);
		((LoginPage) previous).handleBack();
		show(previous);
	}

	/**
	 * The code was sent for the number page (or one sent a moment ago still holds): the number
	 * page gives way to the page where the code is entered, page 4 when retrieving the password,
	 * else page 1. From the other pages (a code sent again) nothing changes.
	 */
	@Override
	public void unregisteredListener() {
		if (pageIds.isEmpty() || pageIds.get(pageIds.size() - 1) != 0) {
			return;
		}
		if (LoginUserInformation.getInstance().isRetrieve()) {
			instantiatePage(4);
		} else {
			instantiatePage(1);
		}
	}

	/** Signed in: the main screen opens (or the screen that asked is told), and the login closes. */
	public void enterMainOrIntroActivity() {
		AppSettings.saveBooleanPreferenceByKey("isLoginBefore", true);
		if (openActivityAfterLogin) {
			BroadCastUtil.closeBaseActivity();
			BroadCastUtil.closeLycheeActivity();
			Intent intent = new Intent(this, LycheeActivity.class);
			startActivity(intent);
		} else {
			BroadCastUtil.userLoginBroadcast();
		}
		finish();
	}

	/** The profile page's avatar: the camera's picture (4000) or the one picked in the album (4001). */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && topPage() instanceof LoginUploadUserDataPage) {
			if (requestCode == 4000) {
				((LoginUploadUserDataPage) topPage()).setAvatarUriAndView(Uri.fromFile(new File(SdcardUtils.getInstance().getPicPath() + "output.png")).toString());
			} else if (requestCode == 4001) {
				((LoginUploadUserDataPage) topPage()).setAvatarUriAndView(data == null ? null : data.getDataString());
			}
		}
	}

	@Override
	public void onTitleLeftClick() {
		loginActivityBack();
	}

	@Override
	protected void reLoadAfterMemory() {
	}

	@Override
	protected void clearMemory() {
	}

	@Override
	public void onBackPressed() {
		loginActivityBack();
	}

	@Override
	protected void onDestroy() {
		LoginPage current = topPage();
		if (current != null) {
			current.onStop();
		}
		for (View page : pages) {
			((LoginPage) page).onClose();
		}
		pages.clear();
		if (gNewLoginAndRegisterActivity == this) {
			gNewLoginAndRegisterActivity = null;
		}
		super.onDestroy();
	}
}

/*
 * Shows a three-page guide carousel with one indicator dot per page, plus two buttons. Login opens
 * the login/register screen; enter opens LycheeActivity and closes this screen. A Timer moves to
 * the next page every 3 seconds on its own thread and posts an empty message to a main-thread
 * Handler that moves the ViewPager. A touch within the last second skips that advance.
 * imageSelectIndex is shared by the timer task, the page change listener and the handler. An
 * intent extra can open the login screen right after setup, and onDestroy stops the timer.
 */
package com.melrerex.erciyuan.User.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.activity.BaseActivity;
import com.melrerex.base.define.Define;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.erciyuan.News.activity.LycheeActivity;
import com.melrerex.erciyuan.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GuideLoginActivity extends BaseActivity {
  /**
   * 15 density-independent pixels converted to pixels; for example, density 2 gives 30 px.
   */
  private static final int PAGE_MARGIN = (int) (15 * Define.DENSITY); // pager item的间距

  private TextView enterTextView; // 进入
  @Deprecated
  private TextView registerTextView; // 注册
  private TextView loginTextView; // 登录
  private LinearLayout dotLinearLayout; // 圆点容器


  private List<View> views = new ArrayList<View>(); // 加载的view列表
  /**
   * Filled in initViews; this order fixes both page order and dot order.
   */
  private int[] layoutRes = new int[3]; // 引导界面前三幅
  private ViewPager viewPager; // 引导界面viewpager
  /**
   * Written by the timer thread and by onPageSelected on the main thread, and read by the handler
   * when it moves the pager.
   */
  private int imageSelectIndex = 0; // 引导界面轮播顺序
  /**
   * True only when the launching intent carries this extra set to true.
   */
  private boolean isAutoStartLoginActivity = false;
  /**
   * Starts at 0, so the first timer tick is never suppressed by the one-second touch check.
   */
  private long lastTouchTime = 0; // 最近一次触摸屏幕的时间

  private GuideAdapter guideAdapter;
  private Timer timer;

  // 轮播切换Handler
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      // The message carries no data; the target page is whatever imageSelectIndex holds when the
      // main thread handles it, and true animates the scroll.
      viewPager.setCurrentItem(imageSelectIndex, true);
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.guide_login_view);
    if (getIntent().hasExtra("isAutoStartLoginActivity")) {
      isAutoStartLoginActivity = getIntent().getBooleanExtra("isAutoStartLoginActivity", false);
    }
    // The guide and its timer are set up first, so they already sit under the login screen if it
    // is launched at once.
    init();
    checkIsNeedStartLoginActivity();
  }

  /**
   * 初始化Views和Layout
   */
  private void init() {
    initViews();
    playImage();
  }

  /**
   * 检查是否需要自动触发启动登录和注册的Activity
   */
  private void checkIsNeedStartLoginActivity() {
    if (isAutoStartLoginActivity) {
      // Uses the same arguments as the login button's click.
      ActivityLauncher.startToLoginAndRegisterActivity(this, true, -1, false);

    }
  }

  /**
   * 初始化View
   */
  private void initViews() {
    enterTextView = (TextView) findViewById(R.id.tv_enter);
    registerTextView = (TextView) findViewById(R.id.tv_register);

    loginTextView = (TextView) findViewById(R.id.tv_login);
    dotLinearLayout = (LinearLayout) findViewById(R.id.ll_dot);
    viewPager = (ViewPager) findViewById(R.id.viewPager);
    // With clipping off and side padding of twice the page margin, neighbouring pages show at the
    // edges. At 30 px margin each side is padded 60 px and pages are 30 px apart.
    viewPager.setClipToPadding(false);
    viewPager.setPageMargin(PAGE_MARGIN);
    viewPager.setPadding(PAGE_MARGIN * 2, 0, PAGE_MARGIN * 2, 0);

    // A limit of 3 covers every other page of the three, so all pages stay attached and none is
    // torn down while swiping.
    viewPager.setOffscreenPageLimit(3);

    // View显示位置相关设置
    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
    // 6.8% of screen height; on a 1920 px screen this is 130 px.
    layoutParams.topMargin = (int) (UIHelper.getScreenHeightPix(this) * 0.068F);
    viewPager.setLayoutParams(layoutParams);

    layoutParams = (RelativeLayout.LayoutParams) dotLinearLayout.getLayoutParams();
    layoutParams.topMargin = (int) (UIHelper.getScreenHeightPix(this) * 0.0275F);
    layoutParams.bottomMargin = (int) (UIHelper.getScreenHeightPix(this) * 0.0275F);
    dotLinearLayout.setLayoutParams(layoutParams);

    // The cast needs loginTextView's parent to be a LinearLayout; a different parent would throw
    // ClassCastException here.
    LinearLayout.LayoutParams buttonLayoutParams = (android.widget.LinearLayout.LayoutParams) loginTextView.getLayoutParams();
    buttonLayoutParams.height = (int) (UIHelper.getScreenHeightPix(this) * 0.068F);
    buttonLayoutParams.bottomMargin = (int) (UIHelper.getScreenHeightPix(this) * 0.068F);
    loginTextView.setLayoutParams(buttonLayoutParams);

    setStatusBarTintColor(getResources().getColor(R.color.black));

    layoutRes[0] = R.layout.guide_view_first;
    layoutRes[1] = R.layout.new_guide_view_senond;
    layoutRes[2] = R.layout.new_guide_view_third;

    // Each page gets exactly one dot, with the dot at position i matching page i; only the first
    // dot starts blue.
    for (int i = 0; i < layoutRes.length; i++) {
      View view = LayoutInflater.from(this).inflate(layoutRes[i], null);
      views.add(view);
      ImageView imageView = new ImageView(this);
      if (i == 0) {
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.blue_dot));
      } else {
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.alpha_white_dot));
      }
      // Dots are 6dp square, but the 7 px side margins are raw pixels and not scaled by density.
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (Define.DENSITY * 6), (int) (Define.DENSITY * 6));
      params.leftMargin = 7;
      params.rightMargin = 7;
      dotLinearLayout.addView(imageView, params);
    }

    guideAdapter = new GuideAdapter();
    viewPager.setAdapter(guideAdapter);
    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

      @Override
      public void onPageScrollStateChanged(int state) {
      }

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int index) {
        Log.i("onPageSelected", String.valueOf(index));
        // Keeps the timer in step, so after a manual swipe auto-advance continues from the page
        // the user chose.
        imageSelectIndex = index;
        // Clears every dot, then the child at index is highlighted; this works because each page
        // has exactly one dot.
        setAllDotImageViewToAlphaWhite();
        ((ImageView) dotLinearLayout.getChildAt(index)).setImageDrawable(getResources().getDrawable(R.drawable.blue_dot));
      }
    });

    viewPager.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {
        lastTouchTime = System.currentTimeMillis();
        // Returning false only records the time and leaves the event to the ViewPager, so swiping
        // still works.
        return false;
      }
    });

    loginTextView.setOnClickListener(new View.OnClickListener() { // 登录
          @Override
          public void onClick(View view) {
            ErCiYuanApp.t().e(GuideLoginActivity.this);
            ActivityLauncher.startToLoginAndRegisterActivity(GuideLoginActivity.this, true, -1, false);
          }
        });

    enterTextView.setOnClickListener(new View.OnClickListener() { // 进入
          @Override
          public void onClick(View view) {
            Intent intent = new Intent(GuideLoginActivity.this, LycheeActivity.class);
            intent.putExtra("operationType", 10001);
            startActivity(intent);
            // Finishing removes the guide from the back stack, so back from LycheeActivity does
            // not return here.
            finish();
          }
        });
  }


  /**
   * 播放引导页轮播动画
   */
  private void playImage() {
    TimerTask task = new TimerTask() {
      public void run() {
        // 最近1秒内触摸过则不自动切换
        if (System.currentTimeMillis() - lastTouchTime < 1000) {
          return;
        }
        // Wraps around after the last page: from index 2, (2 + 1) % 3 gives 0.
        imageSelectIndex = (imageSelectIndex + 1) % views.size();
        // This runs on the Timer thread, which must not touch the ViewPager; the handler moves the
        // pager on the main thread.
        handler.sendEmptyMessage(0);
      }
    };
    timer = new Timer();
    // First advance comes 3000 ms after scheduling, then every 3000 ms.
    timer.schedule(task, 3000, 3000); // 每3秒跳动一次
  }


  /**
   * 停止引导页轮播动画
   */
  public void cancleTimer() {
    // The null check and reset make a repeated call do nothing.
    if (timer != null) {
      timer.cancel();
      timer = null;
    }
  }


  /**
   * 引导页Adapter
   */
  private class GuideAdapter extends PagerAdapter {

    @Override
    public int getCount() {
      // Always 3, the number of inflated layouts.
      return views.size();
    }

    /**
     * Pages are the prebuilt views, so removing one only detaches it and the same instance is
     * re-added later.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
      ((ViewPager) container).removeView(views.get(position));
    }

    @Override
    public Object instantiateItem(View container, int position) {
      ((ViewPager) container).addView(views.get(position));
      // The page view itself serves as the key object, which is why isViewFromObject compares by
      // identity.
      return views.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      return view == object;
    }
  }

  private void setAllDotImageViewToAlphaWhite() {
    // Resets every dot to the unselected image; onPageSelected then highlights one of them.
    for (int i = 0; i < dotLinearLayout.getChildCount(); i++) {
      ((ImageView) dotLinearLayout.getChildAt(i)).setImageDrawable(getResources().getDrawable(R.drawable.alpha_white_dot));
    }
  }


  @Override
  protected void onDestroy() {
    // Stops the timer thread before teardown so no further page changes are posted.
    cancleTimer();
    super.onDestroy();
  }

  @Override
  protected void clearMemory() {

  }

  @Override
  protected void reLoadAfterMemory() {

  }
}

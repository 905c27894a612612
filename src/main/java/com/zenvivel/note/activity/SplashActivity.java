/*
 * Runs the launch screen: an optional privacy-consent dialog, then either a short countdown or a
 * splash ad. It ends by opening MainActivity, unless an extra says not to, and finishing.
 * startAdFlow counts down when the splash ad is switched off by config. Otherwise it polls every
 * 500 ms until the ad SDK reports init, then fills in the ad sources of the SplashBuilder made in
 * onCreate. Ad success, error, timeout, click, countdown end and giving up on init all go through
 * goToMain, which navigates only through the canNavigate latch driven by onPause and onResume.
 */
package com.zenvivel.note.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvivel.note.MyApplication;
import com.zenvivel.note.utils.AppPrefs;
import com.zenvivel.toutiaolibrary.TTManagerHolder;
import com.zenvivel.umlibrary.UMPostUtils;
import com.fssmyxgs.hbbqapp.R;

import adgate.ConfigGate;
import adswitch.AdPlatform;
import adswitch.AdSwitchHolder;
import privacy.PrivacyDialog;
import app.splash.SplashBuilder;
import app.splash.SplashCallback;

public class SplashActivity extends AppCompatActivity {

    private FrameLayout container;

    private SplashBuilder splashBuilder;

    /**
     * Latch between the lifecycle and navigation: onPause clears it and onResume sets it. goToMain
     * navigates only when it is already true; otherwise it just sets it, so the next onResume
     * navigates.
     */
    private boolean canNavigate = false;
    /**
     * Keeps startAdFlow from scheduling a second init poll if it is called again.
     */
    private boolean adRequested = false;

    /** Whether MainActivity is opened when the splash ends. */
    private boolean startMain = true;

    /**
     * Created once by prepareCheckTask and reused, so onDestroy removes the same instance that was
     * posted.
     */
    private Runnable checkInitRunnable = null;
    /**
     * Polls run 500 ms apart. startAdFlow posts the first while this is 0, and up to five retries
     * follow, so after six failed checks, about 3 s, the ad is skipped.
     */
    private int initRetries = 0;
    private Handler handler = new Handler();

    /** 初始倒计时秒数 */
    private int countdownSeconds = 2;
    /** 倒计时Runnable引用 */
    private Runnable countdownRunnable = null;
    /** 倒计时是否已启动 */
    private boolean countdownStarted = false;

    /**
     * 初始化开屏广告
     */
    private void initSplashAd() {
        prepareCheckTask();

        // Built in onCreate before any poll, because checkInitAndShowAd later writes the sources
        // and the fallback flag into this builder. It allows 3 retries and hides the skip button.
        splashBuilder = new SplashBuilder(this)
                .setSplashContainer(container)
                .setTitle(decode(0, 16, 7357))
                .setSubtitle(decode(16, 25, 2258))
                .setMaxRetries(3)
                .setSkipVisible(false)
                .setCallback(new SplashCallback() {
                    @Override
                    public void onSuccess() {
                        goToMain();
                    }

                    @Override
                    public void onError() {
                        goToMain();
                    }

                    @Override
                    public void onTimeout() {
                        goToMain();
                    }

                    @Override
                    public void onShow() {
                        // 广告展示时不需要额外操作
                    }

                    @Override
                    public void onClick() {
                        // Clicks also route to goToMain. If the click takes the user out of this
                        // activity, the latch defers navigation until onResume.
                        goToMain();
                    }
                });

        // Hands the builder to the shared config store; checkInitAndShowAd later calls
        // onConfigReady on that same store once the sources are set.
        AdSwitchHolder.Companion.getInstance().getConfigStore().showSplash(splashBuilder);
    }

    /**
     * 准备检查初始化的Runnable
     */
    private void prepareCheckTask() {
        if (checkInitRunnable == null) {
            checkInitRunnable = this::checkInitAndShowAd;
        }
    }

    /**
     * 跳转到主页面
     */
    private void goToMain() {
        if (canNavigate) {
            if (startMain) {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                // The second extra tells MainActivity whether the countdown ran instead of the ad
                // path.
                intent.putExtra(decode(25, 33, 8037),
                        true);
                intent.putExtra(decode(33, 49, 3998),
                        countdownStarted);
                startActivity(intent);
            }
            // Runs even when startMain is false, so the splash then just finishes without opening
            // anything and without a transition.
            overridePendingTransition(0, 0);
            SplashActivity.this.finish();
        } else {
            canNavigate = true;
        }
    }

    /**
     * 检查SDK初始化状态，并显示广告
     */
    private void checkInitAndShowAd() {
        if (TTManagerHolder.getInitSuccess()) {
            ConfigGate gate = ConfigGate.INSTANCE;
            boolean configReady = gate.isConfigReady(getApplicationContext());
            // If config is not ready, an error is logged, platforms stays null and the builder's
            // fallback is turned on. If it is ready, platforms are loaded and fallback is off.
            // onConfigReady runs in both cases.
            if (!configReady) {
                Log.e(decode(49, 63, 731), decode(63, 84, 4106));
            }
            AdPlatform[] platforms = null;
            if (configReady) platforms = gate.loadPlatforms(getApplicationContext());
            splashBuilder.setUseFallback(!configReady);
            splashBuilder.setAdSources(platforms);
            AdSwitchHolder.Companion.getInstance().getConfigStore().onConfigReady();
        } else {
            // 如果还没有初始化完成且可以继续等待，则继续重试
            if (initRetries < 5) {
                initRetries++;
                handler.postDelayed(checkInitRunnable, 500L);
            } else {
                // 超过重试次数，跳过广告
                canNavigate = true;
                // canNavigate is forced true first, so this call navigates at once instead of only
                // arming the latch.
                goToMain();
            }
        }
    }

    /**
     * 倒计时逻辑
     */
    private void tickCountdown() {
        // With the initial 2 seconds, the immediate first tick drops the count to 1 and
        // reschedules. The tick a second later sees 1 and navigates, so the countdown lasts about
        // one second.
        if (countdownSeconds == 1) {
            handler.removeCallbacks(countdownRunnable);
            goToMain();
        } else {
            countdownSeconds--;
            handler.postDelayed(countdownRunnable, 1000);
        }
    }

    /**
     * 启动倒计时
     */
    private void startCountdown() {
        try {
            // Set before posting, so the extra passed to MainActivity is true on this path even if
            // posting throws.
            countdownStarted = true;
            countdownRunnable = this::tickCountdown;
            handler.post(countdownRunnable);
        } catch (Exception e) {
            e.printStackTrace();
            goToMain();
        }
    }

    /**
     * 进入广告 / 启动流程
     */
    private void startAdFlow() {
        // With the splash ad switched off, only the countdown runs and adRequested stays false.
        if (ConfigGate.INSTANCE.isSplashAdClosed(this)) {
            startCountdown();
        } else if (!adRequested) {
            adRequested = true;
            handler.postDelayed(checkInitRunnable, 500L);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        container = findViewById(R.id.container);
        // Defaults to true when the extra is absent, so a normal launch opens MainActivity.
        startMain = getIntent().getBooleanExtra(decode(84, 90, 26091), true);

        prepareCheckTask();

        initSplashAd();

        // The flag read through isPrivacyPending decides whether the privacy dialog is shown.
        // Agreeing sets it to false, so later launches skip the dialog.
        boolean showPrivacyDialog = AppPrefs.isPrivacyPending(getApplicationContext());

        if (showPrivacyDialog) {
            PrivacyDialog dialog = new PrivacyDialog(SplashActivity.this, getString(R.string.privacy_text));
            dialog.setCallback(new PrivacyDialog.PrivacyCallback() {
                @Override
                public void onAgree() {
                    AppPrefs.setPrivacyPending(getApplicationContext(), Boolean.FALSE);
                    UMPostUtils.INSTANCE.submitPolicyGrant(getApplicationContext(), true);
                    ((MyApplication) getApplication()).initSdks();
                    // initSdks runs before startAdFlow, so on the consent path the init poll
                    // starts only after it.
                    startAdFlow();
                }

                @Override
                public void onDisagree() {
                    // Disagreeing starts no ad flow and no navigation; only the two analytics
                    // calls run.
                    UMPostUtils.INSTANCE.submitPolicyGrant(getApplicationContext(), false);
                    UMPostUtils.INSTANCE.onKillProcess(getApplication());
                }
            });
            dialog.show();
        } else {
            startAdFlow();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (checkInitRunnable != null) {
            // Removes any pending init poll so none runs after destruction.
            handler.removeCallbacks(checkInitRunnable);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        UMPostUtils.INSTANCE.onActivityPause(this);
        canNavigate = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        UMPostUtils.INSTANCE.onActivityResume(this);
        // A goToMain call that arrived while paused armed the latch, so navigation happens here on
        // return.
        if (canNavigate) {
            goToMain();
        }
        canNavigate = true;
    }

    private static final short[] encodedChars = {7308, 7309, 7306, 7309, 7308, 7311, 7304, 7300, 7310, 7306, 7300,
            7306, 7305, 7305, 7311, 7307, 2282, 2274, 2273, 2276, 2273, 2282, 2276, 2282, 2278, 7948, 7958, 7990, 7957,
            7945, 7940, 7958, 7949, 4087, 4077, 4045, 4086, 4081, 4073, 4054, 4095, 4082, 4088, 4045, 4078, 4082, 4095,
            4077, 4086, 648, 683, 695, 698, 680, 691, 666, 696, 687, 690, 685, 690, 687, 674, 4185, 4218, 4198, 4203,
            4217, 4194, 4171, 4201, 4222, 4195, 4220, 4195, 4222, 4211, 4138, 4163, 4185, 4138, 4165, 4172, 4172, 25986,
            26008, 26018, 25992, 25988, 25989};

    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) chars[index] = (char) (encodedChars[start + index] ^ key);
        return new String(chars);
    }

}

/*
 * Builds a splash screen inside the container that a SplashBuilder supplies, and reports the
 * result to the builder's callback. It runs in one of two modes: a plain countdown, or a chain of
 * ad sources tried in the builder's order until one of them shows. Construction inflates the
 * layout and attaches it to the container, so start() must come after that and picks the mode.
 * loadSplash hands one source to its SDK singleton with a listener; failures move on through
 * loadNextSource, and outcomes go through dispatchCurrentStep. That method calls release for every
 * step except show. The source index, the skip flag, the countdown and one main-looper handler are
 * shared across these calls, and logged or posted text comes from the XOR tables in the companion.
 */
package app.splash

import adswitch.AdPlatform
import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import api.splash.Splash_API_HW
import api.splash.Splash_API_KS
import api.splash.Splash_API_TT
import api.splash.Splash_API_TT_MORE
import api.splash.Splash_API_TX
import com.zenvivel.switchmodel.R
import com.zenvivel.umlibrary.UMPostUtils
import utils.AppIconUtils
import utils.ConnectionUtils
import utils.SplashAvailability

/**
 * Builds its view tree in the constructor, so the builder's context and splash container must be
 * ready before an instance is created.
 */
class SplashPresenter(builder: SplashBuilder) {
    /**
     * Decoded once per instance from the shared table and used as the log tag for the "source
     * unusable" errors in loadSplash.
     */
    private val TAG =
        decodeString(53, 64, 3339)
    /**
     * Supplies the context, the container, the per-platform ids and options, the ad source list
     * and the callback; release() is delegated to it.
     */
    private val builder: SplashBuilder
    /**
     * Every lateinit view is assigned in initViews, which the init block runs, so the other
     * methods can use these views right after construction.
     */
    private lateinit var inflater: LayoutInflater
    private lateinit var skipText: TextView
    private lateinit var vipText: TextView
    private lateinit var root: View
    private lateinit var appIcon: ImageView
    private lateinit var appName: TextView
    private lateinit var adImageView: ImageView
    private lateinit var iconLayout: RelativeLayout
    private lateinit var bodyLayout: FrameLayout
    /**
     * Set only by the VIP button. The ad listeners check it before reporting success, so a timeout
     * or dismiss that arrives after a VIP skip does not send a second outcome.
     */
    private var isSkipClicked = false
    /**
     * Step codes read by dispatchCurrentStep: show is 0 and the other steps are 1 to 4. Only show
     * leaves the presenter running without calling release.
     */
    private val STEP_SHOW = 0
    /**
     * Position in builder.getAdSources() of the source now being requested. initViews and start
     * reset it to 0, and loadNextSource advances it.
     */
    private var currentSourceIndex = 0
    private val STEP_SUCCESS = 0x01
    private val STEP_CLICK = 0x02
    private val STEP_FAIL = 0x03
    private val STEP_SKIP = 0x04

    /**
     * Seconds left in countdown-only mode. setupAdViews overwrites it from the builder, and
     * showCountdownText stores each new value.
     */
    private var countdown = 5
    private val intervalMs:Long = 1000
    /**
     * Bound to the main looper, so countdown ticks and the delayed click steps run on the UI
     * thread, where the views may be touched.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())
    /**
     * Ends only on a run that finds countdown at exactly 1. Any other value is decremented, shown
     * and rescheduled. Trace for 5: runs show 4, 3, 2 and 1 at one-second intervals, and the next
     * run dispatches success, about four seconds after the first post.
     */
    private val countdownTask: Runnable = object : Runnable {
        override fun run() {
            //倒计时显示
            if (1 == countdown) {
                // Success releases, which removes this task, so no further tick is scheduled.
                dispatchCurrentStep(STEP_SUCCESS)
            } else {
                countdown -= 1
                showCountdownText(countdown)
                // Reposts itself, so only one pending tick exists at a time, and release can
                // cancel it with removeCallbacks.
                handler.postDelayed(this, intervalMs)
            }
        }
    }

    //获取上下文
    private val context: Context
        get() = builder.getContext()

    /**
     * 初始化View
     */
    private fun initViews() {
        //设置当前请求下标
        currentSourceIndex = 0
        // Uses the builder's context, so the inflated views take that context's theme.
        inflater = LayoutInflater.from(builder.getContext())
        // Inflating with a null parent means the root's own layout attributes from the XML are not
        // applied; addView at the end gives it the container's default layout params.
        root = inflater.inflate(R.layout.splash_layout, null)
        appIcon = root.findViewById(R.id.bottom_appIcon)
        //设置适配
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and above the icon is loaded through the adaptive-icon helper, and older
            // releases use the plain app icon.
            appIcon.setImageBitmap(AppIconUtils.getAdaptiveAppIcon(context, context.packageName))
        } else {
            appIcon.setImageBitmap(AppIconUtils.getAppIcon(context, context.packageName))
        }
        adImageView = root.findViewById(R.id.GGImg)
        appName = root.findViewById(R.id.bottom_appName)
        skipText = root.findViewById(R.id.skipText)
        vipText = root.findViewById(R.id.splash_vip)
        iconLayout = root.findViewById(R.id.iconLayout)
        //获取view
        bodyLayout = root.findViewById(R.id.sp_body_layout)
        // The name shown beside the icon comes from the running app, not from the builder.
        appName.text = AppIconUtils.getAppName(context)
        val container = builder.getSplashContainer()
        // Attaches the splash view immediately, so it is visible even before start() is called.
        container.addView(root)
    }

    /**
     * Vip点击事件
     *
     * @param v
     */
    private fun onVipClicked(v: View) {
        //设置不可点击
        v.isEnabled = false
        //设置跳过点击
        isSkipClicked = true
        //上传点击跳过标记
        postEventMap(decodeString(891, 899, 506))

        // Skip calls release when a callback is present, ending the countdown and handing cleanup
        // to the builder.
        dispatchCurrentStep(STEP_SKIP)
    }

    /**
     * 获取跳过事件相关
     *
     * @param v
     */
    private fun onSkipClicked(v: View) {
        //设置不可点击
        v.isEnabled = false

        dispatchCurrentStep(STEP_SUCCESS)
    }

    /**
     * 初始化事件
     */
    private fun setupAdViews() {
        // Must run after initViews, because it configures views found there; start() calls it on
        // every start.
        val isVip = builder.isShowVip()
        //Vip 处理
        if (isVip) {
            vipText.visibility = View.VISIBLE
            vipText.setOnClickListener { v -> onVipClicked(v) }
        }
        // -1 is the value meaning no splash image. Any other value is treated as a drawable id.
        if (builder.getSplashImageRes() != -1) {
            // Resolves the drawable against the builder context's theme and then shows it as a
            // placeholder until an ad loads and hides it.
            adImageView.setImageDrawable(
                builder.getContext().getResources()
                    .getDrawable(builder.getSplashImageRes(), builder.getContext().getTheme())
            )
            adImageView.visibility = View.VISIBLE
        }
        //跳过相关
        if (builder.isCountdownOnly()) {
            countdown = builder.getCountdownSeconds()
            if (builder.getCountdownSeconds() >= 3) {
                skipText.setOnClickListener { v -> onSkipClicked(v) }
                skipText.visibility = View.VISIBLE
            }
        }
    }

    /**
     * 加载广告（根据来源请求）
     *
     * @param source
     */
    private fun loadSplash(source: AdPlatform) {
        // A one-element array lets the listener callbacks below change a flag captured from this
        // call. Each call makes a new array, so a click on one source does not carry over to the
        // next source tried.
        val isClicked = booleanArrayOf(false)
        // Each branch either hands the request to an SDK singleton with a listener or falls
        // through to loadNextSource. A request that fails inside the SDK reaches loadNextSource
        // through the listener's error callback.
        when (source) {
            AdPlatform.CSJMORE -> {
                val splashTTMore = Splash_API_TT_MORE.getInstance()
                if (splashTTMore != null) {
                    if (!builder.getTtMoreCodeId().isNullOrEmpty()) {
                        // The cast throws ClassCastException when the builder's context is not an
                        // Activity, so this source needs an Activity context.
                        val activity = context as Activity
                        // 加载广告
                        splashTTMore.LoadSplash(
                            activity,
                            builder.getTtMoreCodeId(),
                            bodyLayout,
                            object : Splash_API_TT_MORE.TTSplashListener {
                                override fun onError(code: Int, message: String?) {
                                    // A CSJMORE error falls through to the next source, as the
                                    // other sources do.
                                    postEventMap(decodeString(ttMoreStrings, 18, 35, -16419) + code + decodeString(ttMoreStrings, 35, 40, -19787) + message)
                                    // Moves to the next configured source, or fails the whole
                                    // splash when this was the last one.
                                    loadNextSource()
                                }

                                // Ends the splash with success only if the user neither clicked
                                // the ad nor used the VIP skip; in both of those cases an outcome
                                // was already sent.
                                override fun onTimeOver() {
                                    if (isClicked[0].not()) {
                                        if (isSkipClicked.not()) {
                                            dispatchCurrentStep(STEP_SUCCESS)
                                        }
                                    }
                                }

                                // 加载成功
                                override fun onLoaded() {
                                    postEventMap(decodeString(ttMoreStrings, 40, 51, 2674))
                                    // Once ad content has loaded, the app icon strip and the
                                    // placeholder image are hidden so the ad fills the body.
                                    iconLayout.visibility = View.GONE
                                    adImageView.visibility = View.GONE
                                }

                                override fun onClicked() {
                                    postEventMap(decodeString(ttMoreStrings, 6, 18, -25858))
                                    isClicked[0] = true
                                    // The click step is posted half a second later instead of
                                    // being sent at once. release removes only countdownTask, so
                                    // this pending step still runs after other outcomes.
                                    handler.postDelayed({ dispatchCurrentStep(STEP_CLICK) }, 500)
                                }

                                override fun onShow() {
                                    // Show does not release, so the listener stays active for the
                                    // later click or time-over callbacks.
                                    dispatchCurrentStep(STEP_SHOW)
                                    postEventMap(decodeString(ttMoreStrings, 68, 79, 22745))
                                }
                            })
                    } else {
                        // An empty or missing code id skips this source without calling the SDK.
                        Log.e(TAG, decodeString(313, 340, 8236))
                        loadNextSource()
                    }
                } else {
                    // A null singleton is treated like a failure and moves on to the next source.
                    Log.e(TAG, decodeString(340, 365, 9376))
                    loadNextSource()
                }
            }

            // Same flow as the previous branch, but the SDK takes the plain context, so no
            // Activity cast is needed, together with the builder's option object.
            AdPlatform.CSJ -> {
                val splashTT = Splash_API_TT.getInstance()
                if (splashTT != null) {
                    if (!builder.getTtCodeId().isNullOrEmpty()) {
                        splashTT.LoadSplash(
                            context, builder.getTtCodeId(), bodyLayout, builder.getTtOption(),
                            object : Splash_API_TT.TTSplashListener {
                                override fun onError(
                                    code: Int,
                                    message: String?
                                ) {
                                    // The message is logged and posted as an event before the
                                    // chain advances, so every failed source leaves a record.
                                    val msg = decodeString(ttStrings, 14, 35, -21410) + code + " " + message
                                    Log.e(decodeString(ttStrings, 35, 46, -18715), msg)
                                    postEventMap(decodeString(ttStrings, 46, 59, -22482) + code + decodeString(ttStrings, 59, 64, -19305) + message)
                                    loadNextSource()
                                }

                                // 加载成功
                                override fun onLoaded() {
                                    postEventMap(decodeString(ttStrings, 64, 71, 6020))
                                    iconLayout.visibility = View.GONE
                                    adImageView.visibility = View.GONE
                                }

                                override fun onTimeOver() {
                                    if (isClicked[0].not()) {
                                        if (isSkipClicked.not()) {
                                            dispatchCurrentStep(STEP_SUCCESS)
                                        }
                                    }
                                }

                                override fun onClicked() {
                                    postEventMap(decodeString(ttStrings, 6, 14, -32158))
                                    isClicked[0] = true
                                    handler.postDelayed({ dispatchCurrentStep(STEP_CLICK) }, 500)
                                }

                                override fun onShow() {
                                    dispatchCurrentStep(STEP_SHOW)
                                    postEventMap(decodeString(ttStrings, 88, 95, 19593))
                                }
                            })
                    } else {
                        Log.e(TAG, decodeString(212, 235, 6612))
                        loadNextSource()
                    }
                } else {
                    Log.e(TAG, decodeString(235, 256, 2866))
                    loadNextSource()
                }
            }

            // This SDK signals display with onPresent and the end of display with onDismissed, and
            // these map to the show and success steps.
            AdPlatform.GDT -> {
                val splashTX = Splash_API_TX.getInstance()
                if (splashTX != null) {
                    if (!builder.getTxCodeId().isNullOrEmpty()) {
                        // 加载广告
                        splashTX.loadSplashTx(
                            bodyLayout, builder.getTxCodeId(),
                            object : Splash_API_TX.TXSplashListener {
                                override fun onPresent() {
                                    postEventMap(decodeString(txStrings, 93, 100, 23842))
                                    dispatchCurrentStep(STEP_SHOW)
                                }

                                override fun onFailed(code: String, message: String) {
                                    val msg = decodeString(txStrings, 21, 40, 28642) + code + ":" + message
                                    Log.e(decodeString(txStrings, 40, 51, 25293), msg)
                                    postEventMap(decodeString(txStrings, 51, 64, 20050) + code + decodeString(txStrings, 64, 69, 29245) + message)
                                    // Failure codes from this SDK are strings and are concatenated
                                    // into the posted message as they are.
                                    loadNextSource()
                                }

                                override fun onDismissed() {
                                    if (isClicked[0].not()) {
                                        if (isSkipClicked.not()) {
                                            dispatchCurrentStep(STEP_SUCCESS)
                                        }
                                    }
                                }

                                override fun onLoaded() {
                                    iconLayout.visibility = View.GONE
                                    adImageView.visibility = View.GONE
                                    postEventMap(decodeString(txStrings, 86, 93, 7155))
                                }

                                override fun onClick() {
                                    postEventMap(decodeString(txStrings, 6, 14, -24886))
                                    isClicked[0] = true
                                    handler.postDelayed({ dispatchCurrentStep(STEP_CLICK) }, 500)
                                }
                            })
                    } else {
                        Log.e(TAG, decodeString(168, 191, 5155))
                        loadNextSource()
                    }
                } else {
                    Log.e(TAG, decodeString(191, 212, 3606))
                    loadNextSource()
                }
            }

            // The position id goes to the SDK even when empty, so an unusable id shows up only
            // through onFailed.
            AdPlatform.KS -> {
                val splashKS = Splash_API_KS.getInstance()
                if (splashKS != null) {
                    // KS is requested with no emptiness check on its id.
                    splashKS.loadSplashKS(
                        bodyLayout, builder.getKsPosId(), object : Splash_API_KS.KSSplashListener {
                            override fun onFailed(errorCode: Int, errorMSG: String) {
                                // 广告加载失败
                                val msg = decodeString(ksStrings, 16, 35, 32300) + errorCode + " " + errorMSG
                                Log.e(decodeString(ksStrings, 35, 46, 30944), msg)
                                postEventMap(
                                    decodeString(ksStrings, 46, 58, 27823) + errorCode + decodeString(ksStrings, 58, 63, 27564) + errorMSG
                                )
                                loadNextSource()
                            }

                            override fun onPresent() {
                                // 广告即将显示
                                dispatchCurrentStep(STEP_SHOW)
                                postEventMap(decodeString(ksStrings, 86, 92, 23861))
                            }

                            override fun onClick() {
                                // 点击广告
                                postEventMap(decodeString(ksStrings, 6, 13, -29314))
                                isClicked[0] = true
                                handler.postDelayed({ dispatchCurrentStep(STEP_CLICK) }, 500)
                            }

                            // Same guard as onDismissed, written as one condition: success only
                            // without a click or a VIP skip.
                            override fun onSkipped() {
                                // 广告跳过
                                if (isClicked[0].not() && isSkipClicked.not()) {
                                    dispatchCurrentStep(STEP_SUCCESS)
                                }
                            }

                            override fun onDismissed() {
                                // 广告关闭
                                if (isClicked[0].not()) {
                                    if (isSkipClicked.not()) {
                                        dispatchCurrentStep(STEP_SUCCESS)
                                    }
                                }
                            }

                            // 下载提示 关闭按钮
                            override fun onDownloadTipsCancel() {
                            }

                            // 下载提示 消失
                            override fun onDownloadTipsDismiss() {
                                // The reverse of the other guards: closing the download prompt
                                // ends the splash with success only after an ad click, and only if
                                // the VIP skip was not used.
                                if (isClicked[0]) {
                                    if (isSkipClicked.not()) {
                                        dispatchCurrentStep(STEP_SUCCESS)
                                    }
                                }
                            }

                            // 下载提示 展示
                            override fun onDownloadTipsShow() {
                            }

                            override fun onLoaded() {
                                iconLayout.visibility = View.GONE
                                adImageView.visibility = View.GONE
                                postEventMap(decodeString(ksStrings, 80, 86, 10076))
                            }
                        })
                } else {
                    Log.e(TAG, decodeString(148, 168, 3035))
                    loadNextSource()
                }
            }

            AdPlatform.HW -> {
                // Requested only on a matching device or when the matching service is available;
                // otherwise the chain moves on silently at the else branch.
                if (SplashAvailability.isHwDevice() || SplashAvailability.isHwServiceAvailable()) {
                    val splashHW = Splash_API_HW.getInstance()
                    if (splashHW != null) {
                        // Passes the builder's splash image resource, which may be -1, to this SDK
                        // along with the code id.
                        splashHW.LoadSplash(
                            context, builder.getHwCodeId(), bodyLayout, builder.getSplashImageRes(),
                            object : Splash_API_HW.HWSplashListener {
                                override fun onError(code: Int, message: String?) {
                                    val msg = decodeString(hwStrings, 46, 65, -20525) + code + " " + message
                                    Log.e(decodeString(hwStrings, 65, 76, -21374), msg)
                                    postEventMap(decodeString(hwStrings, 76, 88, -30731) + code + decodeString(hwStrings, 88, 93, -18375) + message)
                                    loadNextSource()
                                }

                                override fun onLoaded() {
                                    iconLayout.visibility = View.GONE
                                    adImageView.visibility = View.GONE
                                    postEventMap(decodeString(hwStrings, 110, 116, 2317))
                                }

                                override fun onShow() {
                                    postEventMap(decodeString(hwStrings, 116, 122, 19929))
                                    dispatchCurrentStep(STEP_SHOW)
                                }

                                override fun onClicked() {
                                    postEventMap(decodeString(hwStrings, 6, 13, -26377))
                                    Log.e(decodeString(hwStrings, 13, 24, -29456), decodeString(hwStrings, 24, 46, -25651))
                                    isClicked[0] = true
                                    handler.postDelayed({ dispatchCurrentStep(STEP_CLICK) }, 500)
                                }

                                // Logs before the guarded success, so the time-over is recorded
                                // even when a click or skip already decided the outcome.
                                override fun onTimeOver() {
                                    Log.e(decodeString(hwStrings, 122, 133, -4974), decodeString(hwStrings, 133, 158, -1982))
                                    if (isClicked[0].not()) {
                                        if (isSkipClicked.not()) {
                                            dispatchCurrentStep(STEP_SUCCESS)
                                        }
                                    }
                                }
                            })
                    } else {
                        Log.e(TAG, decodeString(101, 121, 6415))
                        loadNextSource()
                    }
                } else {
                    // No log is written here, unlike the other unusable-source cases.
                    loadNextSource()
                }
            }

            else -> {
                // A platform that has no branch ends the whole chain through onAllFailed instead
                // of trying the remaining sources.
                Log.e(TAG, decodeString(64, 88, 2240))
                onAllFailed(decodeString(88, 101, 1728))
            }
        }
    }

    /**
     * 分发当前步骤回调
     */
    private fun dispatchCurrentStep(step: Int) {
        // With no callback nothing happens at all, including release, so the countdown task and
        // the builder are left as they are.
        if (builder.getCallback() == null) return
        if (step == STEP_SHOW) {
            // Show only notifies the callback; the presenter keeps running for later steps.
            builder.getCallback()?.onShow()
        } else if (step == STEP_SUCCESS) {
            builder.getCallback()?.onSuccess()
            // Every step from here on notifies first and then releases, so the callback runs
            // before the builder's release.
            release()
        } else if (step == STEP_FAIL) {
            // 加载失败
            builder.getCallback()?.onFail()
            release()
        } else if (step == STEP_CLICK) {
            builder.getCallback()?.onClick()
            // A click counts as a final outcome and releases like success.
            release()
        } else if (step == STEP_SKIP) {
            builder.getCallback()?.onSkip()
            release()
        }
    }

    /**
     * Stores the value shown as well, so the field and the label always agree. The label is built
     * with String.format using the default locale.
     */
    private fun showCountdownText(countdown: Int) {
        this.countdown = countdown
        skipText.text = String.format("跳过 %d", countdown)
    }

    /**
     * Public entry point after construction. It resets the source index, so calling it again
     * restarts the chain from the first source.
     */
    fun start() {
        //设置当前请求下标
        currentSourceIndex = 0

        //初始化事件
        setupAdViews()
        // Countdown-only mode posts the first tick at once and returns before the network check,
        // so it works offline.
        if (builder.isCountdownOnly()) {
            postEventMap(decodeString(905, 913, 5360))
            handler.post(countdownTask)
            return
        }
        val tag = decodeString(913, 924, 9551)
        //无网络
        if (!ConnectionUtils.isNetworkConnected(
                context
            )
        ) {
            UMPostUtils.onEvent(context.applicationContext, decodeString(1039, 1050, 6917))
            Log.e(tag, decodeString(1050, 1071, 814))
            dispatchCurrentStep(STEP_FAIL)
            return
        }
        val source: AdPlatform
        // A null or empty source list fails immediately; otherwise the first source is loaded and
        // the listeners drive the rest.
        if (builder.getAdSources() != null && builder.getAdSources().size > 0) {
            UMPostUtils.onEvent(context.applicationContext, decodeString(955, 966, 4874))
            // currentSourceIndex is 0 here, so the builder's first entry is always the first
            // source tried.
            source = builder.getAdSources()
                .get(currentSourceIndex)
            loadSplash(source)
        } else {
            val msg = decodeString(1002, 1027, 3075)
            Log.e(tag, msg)
            postEventMap(decodeString(1027, 1039, 7392))
            dispatchCurrentStep(STEP_FAIL)
        }
    }

    // 停止倒计时并释放
    fun release() {
        // Cancels a pending countdown tick and then hands cleanup to the builder; posted click
        // steps are not removed.
        try {
            handler.removeCallbacks(countdownTask)
            builder.release()
        } catch (e: Exception) {
            e.printStackTrace()
            // On failure the top stack frame's file, line and method are joined into one message
            // and posted as an event, so a release error is reported instead of thrown.
            val element = e.stackTrace[0]
            val params = HashMap<String, String>()
            //获取当前的代码行
            val msg =
                decodeString(1071, 1076, 7031) + element.fileName + decodeString(1076, 1082, 1951) + element.lineNumber.toString() + decodeString(
                    1082,
                    1090,
                    6527
                ) + element.methodName
            params[decodeString(1090, 1101, 4908)] = msg
            UMPostUtils.onEventMap(
                context.applicationContext,
                decodeString(1132, 1144, 1289),
                params
            )
        }
    }

    /**
     * 加载下一个源
     */
    private fun loadNextSource() {
        // Pre-increments before the bound check. With three sources, a failure at index 2 makes
        // the index 3, which is not below 3, so the chain ends in onAllFailed.
        if (++currentSourceIndex < builder.getAdSources().size) {
            //加载广告
            val source =
                builder.getAdSources()[currentSourceIndex]
            loadSplash(source)
        } else {
            // Reached only after every listed source has failed or been skipped.
            onAllFailed(decodeString(792, 806, 7748))
        }
    }

    /**
     * 广告加载失败
     */
    private fun onAllFailed(errorMsg: String) {
        // The caller's reason is appended to a fixed prefix for the log, and the callback then
        // gets the fail step, which also releases.
        val msg = decodeString(806, 817, 7341) + errorMsg
        Log.e(decodeString(817, 828, 8489), msg)
        dispatchCurrentStep(STEP_FAIL)
    }

    /**
     * Sends one event whose map has a single entry holding the given text, to the application
     * context so the event does not keep an activity alive.
     */
    private fun postEventMap(string: String) {
        val map = HashMap<String, String>()
        map[decodeString(828, 832, 9036)] = string
        UMPostUtils.onEventMap(
            context.applicationContext,
            decodeString(863, 867, 9460),
            map
        )
    }

    companion object {
        /**
         * Shared table for the two-argument decoder. Callers pass a start index, an end index and
         * a key, and each slice decodes to one string.
         */
        private val encodedStrings = shortArrayOf(676, 679, 699, 694, 676, 703, 661, 674, 702, 699, 691, 690, 677, 3692, 3666, 3690, 3688, 3697, 3651, 3701, 3695, 2170, 2163, 2158, 2161, 2173, 2152, 2100, 2170, 2163, 2158, 2161, 2173, 2152, 2096, 2108, 2102, 2173, 2158, 2171, 2159, 2101, 5791, 5808, 5789, 5782, 5771, 5822, 5779, 5771, 5789, 5767, 5766, 3416, 3452, 3426, 3455, 3432, 3427, 3398, 3428, 3439, 3438, 3431, 2195, 2224, 2220, 2209, 2227, 2216, 2198, 2217, 2213, 2231, 2272, 2190, 2223, 2272, 2195, 2213, 2220, 2213, 2211, 2228, 2272, 2195, 2180, 2187, 1678, 1711, 1760, 1683, 1701, 1708, 1701, 1699, 1716, 1760, 1683, 1668, 1675, 6492, 6527, 6499, 6510, 6524, 6503, 6489, 6502, 6506, 6520, 6447, 6465, 6496, 6447, 6471, 6488, 6447, 6492, 6475, 6468, 9587, 9584, 9580, 9569, 9587, 9576, 9538, 9589, 9577, 9580, 9572, 9573, 9586, 9518, 9579, 9587, 9550, 9569, 9588, 9577, 9590, 9573, 9552, 9583, 9587, 9545, 9540, 2952, 2987, 2999, 3002, 2984, 2995, 2957, 2994, 3006, 2988, 3067, 2965, 2996, 3067, 2960, 2952, 3067, 2952, 2975, 2960, 5232, 5203, 5199, 5186, 5200, 5195, 5237, 5194, 5190, 5204, 5123, 5229, 5196, 5123, 5220, 5223, 5239, 5123, 5235, 5196, 5200, 5226, 5223, 3653, 3686, 3706, 3703, 3685, 3710, 3648, 3711, 3699, 3681, 3638, 3672, 3705, 3638, 3665, 3666, 3650, 3638, 3653, 3666, 3677, 6535, 6564, 6584, 6581, 6567, 6588, 6530, 6589, 6577, 6563, 6644, 6554, 6587, 6644, 6551, 6535, 6558, 6644, 6532, 6587, 6567, 6557, 6544, 2913, 2882, 2910, 2899, 2881, 2906, 2916, 2907, 2903, 2885, 2834, 2940, 2909, 2834, 2929, 2913, 2936, 2834, 2913, 2934, 2937, 1783, 1772, 1781, 1781, 1721, 1786, 1784, 1783, 1783, 1782, 1773, 1721, 1787, 1788, 1721, 1786, 1784, 1770, 1773, 1721, 1773, 1782, 1721, 1783, 1782, 1783, 1716, 1783, 1772, 1781, 1781, 1721, 1773, 1760, 1769, 1788, 1721, 1784, 1783, 1789, 1771, 1782, 1776, 1789, 1719, 1784, 1769, 1769, 1719, 1752, 1786, 1773, 1776, 1775, 1776, 1773, 1760, 8319, 8284, 8256, 8269, 8287, 8260, 8314, 8261, 8265, 8283, 8204, 8290, 8259, 8204, 8303, 8319, 8294, 8289, 8259, 8286, 8265, 8204, 8316, 8259, 8287, 8293, 8296, 9459, 9424, 9420, 9409, 9427, 9416, 9462, 9417, 9413, 9431, 9344, 9454, 9423, 9344, 9443, 9459, 9450, 9453, 9423, 9426, 9413, 9344, 9459, 9444, 9451, 26711, 26708, 26696, 26693, 26711, 26700, 26726, 26705, 26701, 26696, 26688, 26689, 26710, 26634, 26695, 26699, 26698, 26704, 26689, 26716, 26704, 6474, 6494, 6467, 6465, 6404, 6495, 6492, 6464, 6477, 6495, 6468, 6510, 6489, 6469, 6464, 6472, 6473, 6494, 6402, 6479, 6467, 6466, 6488, 6473, 6484, 6488, 6405, 2726, 2690, 2725, 2733, 2727, 2730, 2751, 2734, 2745, 6172, 6200, 6175, 6167, 6173, 6160, 6149, 6164, 6147, 6239, 6168, 6175, 6167, 6173, 6160, 6149, 6164, 6233, 6179, 6239, 6173, 6160, 6152, 6174, 6148, 6149, 6239, 6146, 6145, 6173, 6160, 6146, 6169, 6190, 6173, 6160, 6152, 6174, 6148, 6149, 6237, 6225, 6175, 6148, 6173, 6173, 6232, 3132, 3074, 3105, 3079, 3128, 3124, 3110, 2751, 2689, 2722, 2692, 2747, 2743, 2725, 2812, 2740, 2747, 2748, 2742, 2692, 2747, 2743, 2725, 2704, 2731, 2715, 2742, 2810, 2688, 2812, 2747, 2742, 2812, 2736, 2749, 2726, 2726, 2749, 2751, 2701, 2739, 2722, 2722, 2715, 2737, 2749, 2748, 2811, 9452, 9408, 9457, 9457, 9416, 9442, 9454, 9455, 3008, 3070, 3037, 3067, 3012, 3016, 3034, 2947, 3019, 3012, 3011, 3017, 3067, 3012, 3016, 3034, 3055, 3028, 3044, 3017, 2949, 3071, 2947, 3012, 3017, 2947, 3050, 3050, 3044, 3008, 3018, 2948, 10015, 10017, 9986, 10020, 10011, 10007, 9989, 10076, 10004, 10011, 10012, 10006, 10020, 10011, 10007, 9989, 10032, 9995, 10043, 10006, 10074, 10016, 10076, 10011, 10006, 10076, 10000, 10013, 9990, 9990, 10013, 10015, 10029, 10003, 9986, 9986, 10044, 10003, 10015, 10007, 10075, 8197, 8251, 8216, 8254, 8193, 8205, 8223, 8262, 8206, 8193, 8198, 8204, 8254, 8193, 8205, 8223, 8234, 8209, 8225, 8204, 8256, 8250, 8262, 8193, 8204, 8262, 8219, 8195, 8193, 8216, 8252, 8205, 8208, 8220, 8257, 3536, 3566, 3533, 3563, 3540, 3544, 3530, 3475, 3547, 3540, 3539, 3545, 3563, 3540, 3544, 3530, 3583, 3524, 3572, 3545, 3477, 3567, 3475, 3540, 3545, 3475, 3534, 3533, 3537, 3548, 3534, 3541, 3554, 3531, 3540, 3533, 3476, 8100, 8090, 8121, 8095, 8096, 8108, 8126, 8167, 8111, 8096, 8103, 8109, 8095, 8096, 8108, 8126, 8075, 8112, 8064, 8109, 8161, 8091, 8167, 8096, 8109, 8167, 8096, 8106, 8102, 8103, 8069, 8104, 8112, 8102, 8124, 8125, 8160, 6456, 6406, 6437, 6403, 6460, 6448, 6434, 6523, 6451, 6460, 6459, 6449, 6403, 6460, 6448, 6434, 6423, 6444, 6428, 6449, 6525, 6407, 6523, 6460, 6449, 6523, 6438, 6437, 6410, 6455, 6458, 6449, 6444, 6410, 6457, 6452, 6444, 6458, 6432, 6433, 6524, 9332, 9304, 9321, 9321, 9303, 9336, 9332, 9340, 7720, 7723, 7735, 7738, 7720, 7731, 7705, 7726, 7730, 7735, 7743, 7742, 7721, 7797, 7738, 7743, 7725, 7700, 7721, 7743, 7742, 7721, 7706, 7721, 7721, 7680, 7720, 7731, 7732, 7724, 7698, 7733, 7743, 7742, 7715, 7686, 7685, 7720, 7720, 7780, 7703, 7712, 7727, 7780, 7682, 7717, 7725, 7720, 7713, 7712, 7422, 7389, 7361, 7372, 7390, 7365, 7419, 7364, 7368, 7386, 7309, 8570, 8542, 8512, 8541, 8522, 8513, 8548, 8518, 8525, 8524, 8517, 9016, 9013, 9020, 9001, 1053, 1055, 1038, 1081, 1045, 1044, 1038, 1055, 1026, 1038, 1106, 1107, 1108, 1051, 1034, 1034, 1046, 1043, 1049, 1051, 1038, 1043, 1045, 1044, 1081, 1045, 1044, 1038, 1055, 1026, 1038, 9365, 9360, 9375, 9348, 5318, 5373, 5314, 5339, 6896, 6874, 6874, 6868, 6896, 6906, 9710, 9680, 9704, 9706, 9715, 9665, 9719, 9709, 4418, 4446, 4447, 4421, 4370, 4358, 396, 403, 394, 441, 406, 403, 409, 401, 3328, 3356, 3357, 3335, 3408, 3396, 5251, 5272, 5279, 5255, 5308, 5279, 5271, 5279, 9500, 9528, 9510, 9531, 9516, 9511, 9474, 9504, 9515, 9514, 9507, 2771, 2769, 2752, 2807, 2779, 2778, 2752, 2769, 2764, 2752, 2716, 2717, 2714, 2773, 2756, 2756, 2776, 2781, 2775, 2773, 2752, 2781, 2779, 2778, 2807, 2779, 2778, 2752, 2769, 2764, 2752, 4972, 4966, 4971, 4985, 4962, 4949, 4985, 4990, 4971, 4984, 4990, 7253, 7254, 7242, 7239, 7253, 7246, 7268, 7251, 7247, 7242, 7234, 7235, 7252, 7176, 7239, 7234, 7248, 7273, 7252, 7234, 7235, 7252, 7271, 7252, 7252, 7293, 7253, 7246, 7241, 7249, 7279, 7240, 7234, 7235, 7262, 7291, 3152, 3187, 3183, 3170, 3184, 3179, 3157, 3178, 3174, 3188, 3107, 3149, 3180, 3107, 3138, 3175, 3189, 3148, 3185, 3175, 3174, 3185, 3138, 3185, 3185, 7310, 7311, 7329, 7300, 7343, 7314, 7300, 7301, 7314, 7329, 7314, 7314, 7019, 7018, 7002, 7020, 7019, 7025, 7008, 7031, 7019, 7008, 7025, 893, 862, 834, 847, 861, 838, 888, 839, 843, 857, 782, 864, 833, 782, 864, 843, 858, 889, 833, 860, 837, 6961, 6942, 6939, 6930, 6986, 1970, 2003, 2038, 2033, 2042, 1954, 6482, 6450, 6426, 6411, 6423, 6416, 6427, 6466, 4936, 4937, 4952, 4941, 4943, 4932, 4969, 4958, 4958, 4931, 4958, 2013, 2015, 1998, 2041, 2005, 2004, 1998, 2015, 1986, 1998, 1938, 1939, 1940, 2011, 1994, 1994, 2006, 2003, 2009, 2011, 1998, 2003, 2005, 2004, 2041, 2005, 2004, 1998, 2015, 1986, 1998, 1391, 1381, 1384, 1402, 1377, 1366, 1391, 1384, 1376, 1381, 1388, 1389)

        // 穿山甲聚合开屏回调字符串表
        private val ttMoreStrings = shortArrayOf(4355, 4383, 4382, 4356, 4435, 4423, -25955, -25971, -25964, -25933, -25967, -25972, -25957, -25923, -25966, -25961, -25955, -25963, -16450, -16466, -16457, -16496, -16462, -16465, -16456, -16485, -16452, -16460, -16463, -16409, -16450, -16462, -16455, -16456, -16416, -19819, -19752, -19770, -19758, -19832, 2577, 2561, 2584, 2623, 2589, 2560, 2583, 2622, 2589, 2579, 2582, 1085, 1049, 1075, 1087, 1086, 1052, 1073, 1065, 1087, 1061, 1060, 6293, 6335, 6335, 6321, 6293, 6303, 22714, 22698, 22707, 22676, 22710, 22699, 22716, 22666, 22705, 22710, 22702)

        // 穿山甲开屏回调字符串表
        private val ttStrings = shortArrayOf(4617, 4629, 4628, 4622, 4697, 4685, -32255, -32239, -32248, -32223, -32242, -32245, -32255, -32247, -21491, -21458, -21454, -21441, -21459, -21450, -21496, -21449, -21445, -21463, -21378, -21484, -21492, -21494, -21494, -21477, -21460, -21460, -21455, -21460, -21404, -18762, -18798, -18804, -18799, -18810, -18803, -18776, -18806, -18815, -18816, -18807, -22451, -22435, -22460, -22424, -22449, -22457, -22462, -22508, -22451, -22463, -22454, -22453, -22509, -19273, -19206, -19228, -19216, -19286, 6119, 6135, 6126, 6088, 6123, 6117, 6112, 4362, 4398, 4356, 4360, 4361, 4395, 4358, 4382, 4360, 4370, 4371, 4078, 4036, 4036, 4042, 4078, 4068, 19690, 19706, 19683, 19674, 19681, 19686, 19710)

        // 广点通开屏回调字符串表
        private val txStrings = shortArrayOf(5404, 5376, 5377, 5403, 5452, 5464, -24915, -24914, -24898, -24951, -24922, -24925, -24919, -24927, 29714, 29726, 29717, 29716, 18641, 18639, 18651, 28593, 28562, 28558, 28547, 28561, 28554, 28596, 28555, 28551, 28565, 28610, 28581, 28582, 28598, 28580, 28547, 28555, 28558, 28632, 25246, 25274, 25252, 25273, 25262, 25253, 25216, 25250, 25257, 25256, 25249, 20017, 20001, 20024, 19988, 20019, 20027, 20030, 20072, 20017, 20029, 20022, 20023, 20079, 29213, 29264, 29262, 29274, 29184, 3548, 3576, 3538, 3550, 3551, 3581, 3536, 3528, 3550, 3524, 3525, 8353, 8331, 8331, 8325, 8353, 8363, 7060, 7063, 7047, 7103, 7068, 7058, 7063, 23877, 23878, 23894, 23921, 23882, 23885, 23893)

        // 快手开屏回调字符串表
        private val ksStrings = shortArrayOf(540, 512, 513, 539, 588, 600, -29419, -29427, -29379, -29422, -29417, -29411, -29419, 30907, 30885, 30897, 32383, 32348, 32320, 32333, 32351, 32324, 32378, 32325, 32329, 32347, 32268, 32359, 32383, 32361, 32350, 32350, 32323, 32350, 32278, 30899, 30871, 30857, 30868, 30851, 30856, 30893, 30863, 30852, 30853, 30860, 27844, 27868, 27881, 27854, 27846, 27843, 27797, 27852, 27840, 27851, 27850, 27794, 27532, 27585, 27615, 27595, 27537, 7724, 7688, 7714, 7726, 7727, 7693, 7712, 7736, 7726, 7732, 7733, 5957, 5999, 5999, 5985, 5957, 5967, 10039, 10031, 10000, 10035, 10045, 10040, 23902, 23878, 23910, 23901, 23898, 23874)

        // 华为开屏回调字符串表
        private val hwStrings = shortArrayOf(4688, 4684, 4685, 4695, 4608, 4628, -26465, -26496, -26444, -26469, -26466, -26476, -26468, -29533, -29561, -29543, -29564, -29549, -29544, -29507, -29537, -29548, -29547, -29540, -25698, -25667, -25695, -25684, -25666, -25691, -25701, -25692, -25688, -25670, -25619, -25619, -25723, -25702, -25619, -25691, -25670, -25714, -25695, -25692, -25682, -25690, -20608, -20573, -20545, -20558, -20576, -20549, -20603, -20550, -20554, -20572, -20493, -20581, -20604, -20586, -20575, -20575, -20548, -20575, -20503, -21295, -21259, -21269, -21258, -21279, -21270, -21297, -21267, -21274, -21273, -21266, -30819, -30846, -30797, -30828, -30820, -30823, -30769, -30826, -30822, -30831, -30832, -30776, -18407, -18348, -18358, -18338, -18428, 1469, 1433, 1459, 1471, 1470, 1436, 1457, 1449, 1471, 1445, 1444, 3435, 3393, 3393, 3407, 3435, 3425, 2405, 2426, 2369, 2402, 2412, 2409, 19889, 19886, 19850, 19889, 19894, 19886, -4927, -4891, -4869, -4890, -4879, -4870, -4897, -4867, -4874, -4873, -4866, -2031, -1998, -2002, -2013, -1999, -2006, -2028, -2005, -2009, -1995, -1950, -1950, -2038, -2027, -1950, -2003, -2004, -2026, -2005, -2001, -2009, -2035, -1996, -2009, -2000)

        /**
         * Shorthand that decodes from encodedStrings; the per-SDK tables use the four-argument
         * form.
         */
        private fun decodeString(start: Int, end: Int, key: Int): String {
            return decodeString(encodedStrings, start, end, key)
        }

        // 按异或还原字符串
        private fun decodeString(table: ShortArray, start: Int, end: Int, key: Int): String {
            // The result has end minus start characters, with start included and end excluded; for
            // example (53, 64) gives an 11-character string.
            val result = CharArray(end - start)
            for (i in 0 until end - start) {
                // Each short is sign-extended to Int, XORed with the key and cut back to 16 bits
                // by toChar, so negative table values and keys decode the same way as positive
                // ones.
                result[i] = (table[start + i].toInt() xor key).toChar()
            }
            return String(result)
        }
    }

    /**
     * 初始化组件
     *
     * @param builder
     */
    init {
        // The builder must be assigned before initViews, because initViews reads its context and
        // container.
        this.builder = builder
        initViews()
    }
}

/*
 * Singleton entry point that turns ad download requests into work for a DownloadDispatcher. It can
 * start a download at once, show a confirmation dialog first, re-run a download already known to
 * DownloadInfoManager, or handle a download or market URI. The Simple, WithListener and WithFlag
 * dialog overloads and both URI entry points go through MainThreadExecutor.runTask to the methods
 * that do the work. Caller-supplied event configs and controllers are merged with fresh defaults
 * from the static factories at the bottom. Models, configs and controllers are looked up and
 * stored per download id in the shared DownloadInfoManager singleton, and a stored record stands
 * in when no model is stored. Label and key strings are built at run time by decodeString from an
 * index range and an XOR key.
 */
package com.ss.android.downloadlib;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ss.android.download.api.config.IDownloadButtonClickListener;
import com.ss.android.download.api.download.DefaultDownloadController;
import com.ss.android.download.api.download.DefaultDownloadEventConfig;
import com.ss.android.download.api.download.DownloadController;
import com.ss.android.download.api.download.DownloadEventConfig;
import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.download.api.download.DownloadStatusChangeListener;
import com.ss.android.download.api.model.DownloadAlertDialogInfo;
import com.ss.android.download.api.utils.DownloadUriUtils;
import com.ss.android.downloadad.api.IAdDownloadManager;
import com.ss.android.downloadad.api.download.AdDownloadController;
import com.ss.android.downloadad.api.download.AdDownloadEventConfig;
import com.ss.android.downloadad.api.download.AdDownloadModel;
import com.ss.android.downloadad.api.info.AdDownloadRecord;
import com.ss.android.downloadlib.addownload.AddDownloadContext;
import com.ss.android.downloadlib.addownload.MarketCompliance;
import com.ss.android.downloadlib.addownload.compliance.AdComplianceManager;
import com.ss.android.downloadlib.addownload.model.DownloadInfoManager;
import com.ss.android.downloadlib.addownload.model.DownloadResolveResult;
import com.ss.android.downloadlib.addownload.model.DownloadShortInfo;
import com.ss.android.downloadlib.event.AdEventLogger;
import com.ss.android.downloadlib.executor.MainThreadExecutor;
import com.ss.android.downloadlib.policy.DownloadPolicy;
import com.ss.android.downloadlib.stats.ByteSizeFormatter;
import com.ss.android.downloadlib.stats.DebugLogger;
import com.ss.android.downloadlib.stats.DownloadTypeResolver;
import com.ss.android.socialbase.downloader.setting.DownloadSetting;

import org.json.JSONObject;

public class AdDownloadManager implements IAdDownloadManager {

    /**
     * Created once in the constructor; every prepare, start and resume call in this class goes
     * through it.
     */
    private DownloadDispatcher dispatcher;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed manager
     * to other threads.
     */
    private static volatile AdDownloadManager instance;
    private static String logTag = "";

    /**
     * Private so getInstance is the only way to build one; the dispatcher gets whatever context
     * AddDownloadContext holds at that moment.
     */
    private AdDownloadManager() {
        this.dispatcher = DownloadDispatcher.create(AddDownloadContext.getContext());
    }

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the second check inside the lock stops two threads that both saw null from building two
     * managers.
     */
    public static AdDownloadManager getInstance() {
        if (instance == null) {
            synchronized (AdDownloadManager.class) {
                if (instance == null) {
                    instance = new AdDownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Same as showDownloadDialogWithFlag with useControllerWithEvent false, so an already-known id
     * is restarted from its stored settings, not from the passed config and controller.
     */
    @Override
    public Dialog showDownloadDialogSimple(Context context, String scene, boolean isCanRetry, @NonNull DownloadModel model, DownloadEventConfig eventConfig, DownloadController downloadController, DownloadStatusChangeListener changeListener, int downloadStatusChangeType) {
        return showDownloadDialogWithFlag(context, scene, isCanRetry, model, eventConfig, downloadController, changeListener, downloadStatusChangeType, false);
    }

    /**
     * Passes useControllerWithEvent false; the button listener is handed to the dispatcher only
     * when the download starts without a dialog.
     */
    @Override
    public Dialog showDownloadDialogWithListener(Context context, String scene, boolean isCanRetry, @NonNull DownloadModel model, DownloadEventConfig eventConfig, DownloadController downloadController, DownloadStatusChangeListener changeListener, int downloadStatusChangeType, IDownloadButtonClickListener downloadButtonClickListener) {
        return showDownloadDialogAsync(context, scene, isCanRetry, model, eventConfig, downloadController, changeListener, downloadStatusChangeType, false, downloadButtonClickListener);
    }

    /**
     * Adds no button listener; useControllerWithEvent decides whether a known id restarts with the
     * given config and controller (downloadWithConfig) or with stored ones (downloadById).
     */
    public Dialog showDownloadDialogWithFlag(Context context, String scene, boolean isCanRetry,
                                             @NonNull DownloadModel model, DownloadEventConfig eventConfig, DownloadController downloadController,
                                             DownloadStatusChangeListener changeListener, int downloadStatusChangeType, boolean useControllerWithEvent) {
        return showDownloadDialogAsync(context, scene, isCanRetry, model, eventConfig, downloadController, changeListener, downloadStatusChangeType, useControllerWithEvent, null);
    }

    /**
     * Wraps showDownloadDialog in a MainThreadExecutor task and returns the value runTask yields
     * for that task.
     */
    public Dialog showDownloadDialogAsync(final Context context, final String scene, final boolean isCanRetry,
                                          @NonNull final DownloadModel model, final DownloadEventConfig eventConfig, final DownloadController downloadController,
                                          final DownloadStatusChangeListener changeListener, final int downloadStatusChangeType, final boolean useControllerWithEvent,
                                          final IDownloadButtonClickListener downloadButtonClickListener) {
        return MainThreadExecutor.runTask(new MainThreadExecutor.Task<Dialog>() {
            @Override
            public Dialog execute() {
                return showDownloadDialog(context, scene, isCanRetry, model, eventConfig, downloadController, changeListener, downloadStatusChangeType, useControllerWithEvent, downloadButtonClickListener);
            }
        });
    }

    /**
     * Returns a dialog only when one was built; null means the id was already known and restarted,
     * the input was unusable, or the download started at once.
     */
    public Dialog showDownloadDialog(final Context context, final String scene, final boolean isCanRetry,
                                     @NonNull final DownloadModel model, final DownloadEventConfig eventConfig, final DownloadController downloadController,
                                     final DownloadStatusChangeListener changeListener, final int downloadStatusChangeType, final boolean useControllerWithEvent,
                                     final IDownloadButtonClickListener downloadButtonClickListener) {
        // A model or record already stored for this id means the download is re-run with no dialog
        // and no new status listener is registered.
        if (hasDownloadRecord(model.getId())) {
            if (useControllerWithEvent) {
                downloadWithConfig(model.getId(), eventConfig, downloadController);
            } else {
                downloadById(model.getId());
            }
            return null;
        }
        // Nothing is prepared, started or logged when there is no context or no URL to download.
        if (context == null || TextUtils.isEmpty(model.getDownloadUrl())) {
            return null;
        }
        // Registers the listener and change type for this model before either branch below can
        // start the download.
        dispatcher.prepareDownload(context, downloadStatusChangeType, changeListener, model);
        // The caller's config and controller are placed ahead of freshly built defaults; the
        // merged objects are captured by the dialog listener and used for both starting and event
        // logging.
        final DownloadEventConfig mergedEventConfig = ByteSizeFormatter.mergeEventConfig(new DownloadEventConfig[]{eventConfig, createDefaultEventConfig()});
        final DownloadController mergedController = ByteSizeFormatter.mergeController(new DownloadController[]{downloadController, createDefaultController()});
        // Scene 1 is written onto the merged config itself, so every later start and log call in
        // this method sees it.
        mergedEventConfig.setDownloadScene(1);
        // Bitwise OR evaluates both sides. With the setting missing or 0 and isCanRetry false the
        // result is false; isCanRetry true forces a direct start whatever the setting holds.
        boolean startDirectly = AddDownloadContext.getSettings().optInt(decodeString(254, 271, 514), 0) == 1 | isCanRetry;

        // The download starts without a dialog when forced by flag/setting or when the compliance dialog applies
        if (mergedController.enableShowComplianceDialog() && AdComplianceManager.getInstance().isUnsupportedDeepLink(model)) {
            startDirectly = true;
        }
        if (startDirectly) {
            // Only this direct path passes the button listener to the dispatcher; the dialog's
            // positive button below starts without it.
            dispatcher.startDownload(model.getDownloadUrl(), model.getId(), 2, mergedEventConfig, mergedController, downloadButtonClickListener);
            return null;
        }
        // Reached only when the confirmation dialog is about to be built.
        DebugLogger.log(logTag, decodeString(271, 308, 305) + model.getDownloadUrl(), null);
        // Built by the configured dialog factory from the model name plus decoded message and
        // button texts; type 0 is passed through unchanged.
        Dialog dialog = AddDownloadContext.getDialogFactory().createDialog(new DownloadAlertDialogInfo.Builder(context)
                .setTitle(model.getName())
                .setMessage(decodeString(308, 318, 4124))
                .setPositiveBtnText(decodeString(318, 320, 175))
                .setNegativeBtnText(decodeString(320, 322, 9925))
                .setClickListener(new DownloadAlertDialogInfo.OnDialogClickListener() {
                    // Shadows the manager's static table, so decodeString calls inside this
                    // listener index this array rather than the outer one.
                    private short[] stringKeys = {};

                    @Override
                    public void onPositiveBtnClick(DialogInterface dialog) {
                        // Starts with mode argument 2 and the merged config and controller, then
                        // logs the click and dismisses.
                        dispatcher.startDownload(model.getDownloadUrl(), model.getId(), 2, mergedEventConfig, mergedController);
                        AdEventLogger.getInstance().logButtonEvent(decodeString(0, 31, 5848), model, mergedEventConfig, mergedController);
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegativeBtnClick(DialogInterface dialog) {
                        // Declining only logs and dismisses; nothing is started.
                        AdEventLogger.getInstance().logButtonEvent(decodeString(31, 61, 2906), model, mergedEventConfig, mergedController);
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancel only logs; no dismiss is called here.
                        AdEventLogger.getInstance().logButtonEvent(decodeString(61, 91, 10274), model, mergedEventConfig, mergedController);
                    }

                    // Same decoding as the manager's static helper but over this listener's own
                    // array; for example, the range 0 to 31 yields a 31-character string.
                    private String decodeString(int start, int end, int xorKey) {
                        char[] chars = new char[end - start];
                        for (int i = 0; i < end - start; i++) {
                            chars[i] = (char) (stringKeys[start + i] ^ xorKey);
                        }
                        return new String(chars);
                    }
                })
                .setType(0)
                .build());
        // Logged once per built dialog, after creation and before it is returned.
        AdEventLogger.getInstance().logButtonEvent(decodeString(322, 350, 4110), model, mergedEventConfig, mergedController);
        return dialog;
    }

    /**
     * Only prepares listener state for an existing download and starts nothing. A stored record
     * wins over a stored model, and false means neither exists for the id.
     */
    @Override
    public boolean openExistingDownload(Context context, long id, String scene, DownloadStatusChangeListener changeListener, int downloadStatusChangeType) {
        AdDownloadRecord record = DownloadInfoManager.getInstance().getRecord(id);
        if (record != null) {
            dispatcher.prepareDownload(context, downloadStatusChangeType, changeListener, record.getModel());
            return true;
        }

        DownloadModel model = DownloadInfoManager.getInstance().getModel(id);
        if (model != null) {
            dispatcher.prepareDownload(context, downloadStatusChangeType, changeListener, model);
            return true;
        }
        return false;
    }

    /**
     * Resumes by the stored model's URL; an id that has only a record and no model returns false
     * without resuming.
     */
    @Override
    public boolean resumeDownload(long id, int downloadStatusChangeType) {
        DownloadModel model = DownloadInfoManager.getInstance().getModel(id);
        if (model != null) {
            dispatcher.resumeByUrl(model.getDownloadUrl(), downloadStatusChangeType);
            return true;
        }
        return false;
    }

    /**
     * Uses the caller's config and controller only when both are present and neither is a default
     * instance; otherwise downloadById rebuilds them from stored data.
     */
    public void downloadWithConfig(long id, DownloadEventConfig eventConfig, DownloadController downloadController) {
        DownloadModel rawModel = DownloadInfoManager.getInstance().getModel(id);
        AdDownloadRecord record = DownloadInfoManager.getInstance().getRecord(id);
        // Stored model first, the record's model as fallback; with neither the call does nothing.
        if (rawModel == null && record != null) {
            rawModel = record.getModel();
        }
        if (rawModel == null) {
            return;
        }
        // The instanceof checks treat default configs as not supplied, so stored settings take
        // over.
        if (eventConfig == null || downloadController == null || eventConfig instanceof DefaultDownloadEventConfig || downloadController instanceof DefaultDownloadController) {
            downloadById(id);
            return;
        }
        // Sets scene 1 on the caller's config object before starting.
        eventConfig.setDownloadScene(1);
        dispatcher.startDownload(rawModel.getDownloadUrl(), id, 2, eventConfig, downloadController);
    }

    /**
     * Rebuilds the start arguments from what DownloadInfoManager holds for the id and starts with
     * mode argument 2; it returns silently when no model can be found.
     */
    public void downloadById(long id) {
        DownloadModel model = DownloadInfoManager.getInstance().getModel(id);
        AdDownloadRecord record = DownloadInfoManager.getInstance().getRecord(id);
        if (model == null && record != null) {
            model = record.getModel();
        }
        if (model == null) {
            return;
        }
        DownloadEventConfig eventConfig = DownloadInfoManager.getInstance().getConfig(id);
        DownloadController downloadController = DownloadInfoManager.getInstance().getController(id);
        // Stored default instances are discarded so they can be replaced below, either by fresh
        // defaults or by values taken from the record.
        if (eventConfig instanceof DefaultDownloadEventConfig) {
            eventConfig = null;
        }
        if (downloadController instanceof DefaultDownloadController) {
            downloadController = null;
        }
        // No record: fall back to the static default config and the mode 0 default controller.
        if (record == null) {
            if (eventConfig == null) {
                eventConfig = createDefaultEventConfig();
            }
            if (downloadController == null) {
                downloadController = createDefaultController();
            }
        } else {
            // With a record, a config is rebuilt from its button tag, refer and V3 flag, with
            // click events off and labels decoded from their own ranges; the controller comes from
            // the record.
            if (eventConfig == null) {
                eventConfig = new AdDownloadEventConfig.Builder()
                        .setClickButtonTag(record.getClickButtonTag())
                        .setRefer(record.getRefer())
                        .setIsEnableV3Event(record.isEnableV3Event())
                        .setIsEnableClickEvent(false)
                        .setClickStartLabel(decodeString(350, 368, 3403))
                        .setClickPauseLabel(decodeString(368, 386, 1758))
                        .setClickContinueLabel(decodeString(386, 407, 3356))
                        .setClickInstallLabel(decodeString(407, 427, 5823))
                        .setStorageDenyLabel(decodeString(427, 446, 795))
                        .build();
            }
            if (downloadController == null) {
                downloadController = record.getController();
            }
        }
        // Set on whichever config was chosen, including one returned by getConfig.
        eventConfig.setDownloadScene(1);
        dispatcher.startDownload(model.getDownloadUrl(), id, 2, eventConfig, downloadController);
    }

    /**
     * True if either a model or a record is stored for the id; showDownloadDialog uses this to
     * skip the dialog.
     */
    @Override
    public boolean hasDownloadRecord(long id) {
        return DownloadInfoManager.getInstance().getModel(id) != null || DownloadInfoManager.getInstance().getRecord(id) != null;
    }

    /**
     * Same as the listener variant but passes a null button listener.
     */
    @Override
    public boolean handleUriDownloadSimple(final Context context, final Uri uri, final DownloadModel downloadModel, final DownloadEventConfig eventConfig,
                                           final DownloadController downloadController) {
        return handleUriDownloadWithListener(context, uri, downloadModel, eventConfig, downloadController, null);
    }

    /**
     * Runs handleUriDownload through MainThreadExecutor.runTask; the returned Boolean is
     * auto-unboxed to the boolean result.
     */
    @Override
    public boolean handleUriDownloadWithListener(final Context context, final Uri uri, final DownloadModel downloadModel, final DownloadEventConfig eventConfig,
                                                 final DownloadController downloadController, final IDownloadButtonClickListener downloadButtonClickListener) {
        return MainThreadExecutor.runTask(new MainThreadExecutor.Task<Boolean>() {
            @Override
            public Boolean execute() {
                return handleUriDownload(context, uri, downloadModel, eventConfig, downloadController, downloadButtonClickListener);
            }
        });
    }

    /**
     * Returns false for an unsupported URI, when the settings switch is 1, or on a type 6 resolve;
     * returns true after a deep link opens or for any other resolve type. With no model it returns
     * whether the package resolves to type 5.
     */
    private boolean handleUriDownload(Context context, Uri uri, DownloadModel downloadModel, DownloadEventConfig eventConfig, DownloadController downloadController, IDownloadButtonClickListener downloadButtonClickListener) {
        if (!DownloadUriUtils.isSupported(uri)) {
            return false;
        }
        // A settings value of 1 turns URI handling off before anything is stored or logged.
        if (AddDownloadContext.getSettings().optInt(decodeString(0, 14, 9766)) == 1) {
            return false;
        }
        // A null context falls back to the shared app context.
        if (context == null) {
            context = AddDownloadContext.getContext();
        }
        String packageName = DownloadUriUtils.getPackageName(uri);
        // Without a model nothing is stored or logged; the answer is only whether the package
        // resolves to type 5.
        if (downloadModel == null) {
            return DownloadTypeResolver.resolveType(context, packageName).getType() == 5;
        }
        // The package from the URI overrides the model's, only for AdDownloadModel and only when
        // non-empty.
        if (!TextUtils.isEmpty(packageName) && downloadModel instanceof AdDownloadModel) {
            ((AdDownloadModel) downloadModel).setPackageName(packageName);
        }
        // A caller's controller is switched to mode 2 in place. An AdDownloadModel with no URL
        // takes the URI as its URL with an async (mode 2) controller. Otherwise the URL prefix
        // picks the async controller or the mode 0 default.
        if (downloadController != null) {
            downloadController.setDownloadMode(2);
        } else if (downloadModel instanceof AdDownloadModel && TextUtils.isEmpty(downloadModel.getDownloadUrl())) {
            ((AdDownloadModel) downloadModel).setDownloadUrl(uri.toString());
            downloadController = createAdDownloadController(true);
        } else {
            downloadController = downloadModel.getDownloadUrl().startsWith(decodeString(14, 20, 9315)) ? createAdDownloadController(true) : createDefaultController();
        }

        // The caller's config is merged ahead of a default one, and model, config and controller
        // are saved under the model id so downloadById and hasDownloadRecord can find them later.
        DownloadShortInfo info = new DownloadShortInfo(downloadModel.getId(), downloadModel,
                ByteSizeFormatter.mergeEventConfig(new DownloadEventConfig[]{eventConfig, createDefaultEventConfig()}), downloadController);
        DownloadInfoManager.getInstance().putModel(info.model);
        DownloadInfoManager.getInstance().putConfig(info.id, info.config);
        DownloadInfoManager.getInstance().putController(info.id, info.controller);
        // The deep-link attempt needs the model check and a global downloader setting equal to 1;
        // if it fails, the method falls through to logging and type resolution.
        if (ByteSizeFormatter.isSupportedModel(downloadModel) && DownloadSetting.obtainGlobal().optInt(decodeString(20, 32, 1868)) == 1) {
            boolean result = DownloadPolicy.tryOpenDeepLink(info);
            if (result) {
                return true;
            }
        }
        // Extra carries the URI string and the integer 1; the later events reuse this object and
        // add to it.
        JSONObject extra = new JSONObject();
        ByteSizeFormatter.putJsonValue(extra, decodeString(32, 42, 2229), uri.toString());
        ByteSizeFormatter.putJsonValue(extra, decodeString(42, 56, 8076), 1);
        AdEventLogger.getInstance().logEvent(decodeString(56, 73, 559), extra, info);

        // The event name joins the resolver's prefix with a fixed decoded suffix; only type 5
        // reports it.
        DownloadResolveResult resolveResult = DownloadTypeResolver.resolveType(context, info, packageName);
        String eventName = ByteSizeFormatter.joinStrings(new String[]{resolveResult.getPrefix(), decodeString(73, 84, 4364)});

        // Type 5 reports the event and counts as handled.
        if (resolveResult.getType() == 5) {
            DownloadPolicy.reportEvent(eventName, extra, info, true);
            return true;
        }
        // Type 6 adds the resolver's error code to extra, logs a failure event, may ask the button
        // listener to show the market compliance dialog, and returns false.
        if (resolveResult.getType() == 6) {
            Integer errorCode = resolveResult.getErrorCode();
            ByteSizeFormatter.putJsonValue(extra, decodeString(84, 94, 3811), errorCode);
            AdEventLogger.getInstance().logEvent(decodeString(94, 112, 925), extra, info);
            if (MarketCompliance.shouldHandleMarketFailure(downloadModel, downloadButtonClickListener)) {
                downloadButtonClickListener.handleMarketFailedComplianceDialog();
            }
            return false;
        }
        // Any other type counts as handled without further logging.
        return true;
    }

    /**
     * Link mode 0, back dialog on, multiple download and new web view off; async picks download
     * mode 2, otherwise mode 0. For example, createAdDownloadController(true) gives the same mode
     * that handleUriDownload forces onto a caller's controller.
     */
    public static DownloadController createAdDownloadController(boolean async) {
        AdDownloadController.Builder defaultBuilder = new AdDownloadController.Builder()
                .setLinkMode(0)
                .setIsEnableBackDialog(true)
                .setIsEnableMultipleDownload(false)
                .setShouldUseNewWebView(false);
        if (async) {
            defaultBuilder.setDownloadMode(2);
        } else {
            defaultBuilder.setDownloadMode(0);
        }
        return defaultBuilder.build();
    }

    /**
     * Synchronous default, with download mode 0.
     */
    public static DownloadController createDefaultController() {
        return createAdDownloadController(false);
    }

    /**
     * Builds a new config on each call. One decoded tag serves as both button and item tag, with
     * decoded labels and scene 1. Plain click events are off, no-charge click events on and V3
     * events off.
     */
    public static DownloadEventConfig createDefaultEventConfig() {
        String tag = decodeString(112, 141, 3602);
        return new AdDownloadEventConfig.Builder()
                .setClickButtonTag(tag)
                .setClickItemTag(tag)
                .setClickStartLabel(decodeString(141, 159, 4121))
                .setClickPauseLabel(decodeString(159, 177, 1930))
                .setClickContinueLabel(decodeString(177, 198, 5697))
                .setClickInstallLabel(decodeString(198, 218, 2689))
                .setClickOpenLabel(decodeString(218, 235, 4601))
                .setStorageDenyLabel(decodeString(235, 254, 3264))
                .setDownloadScene(1)
                .setIsEnableClickEvent(false)
                .setIsEnableNoChargeClickEvent(true)
                .setIsEnableV3Event(false)
                .build();
    }

    /**
     * Shared by every call to the static decodeString below; the index ranges passed across this
     * class reach up to 446.
     */
    private static short[] stringKeys = {};

    // Strings are stored XOR-encoded in stringKeys
    private static String decodeString(int start, int end, int xorKey) {
        // Output length is end minus start, and each char is the short at start plus i XORed with
        // xorKey and narrowed to char. For example, decodeString(308, 318, 4124) reads indices 308
        // to 317 and yields 10 characters. A start greater than end throws
        // NegativeArraySizeException.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (stringKeys[start + i] ^ xorKey);
        }
        return new String(chars);
    }
}

package app.splash;

/**
 * How a splash ends or shows. SplashPresenter reports a failed load as onFail and the VIP skip as
 * onSkip; those reach onError and onSuccess, so every ending lands in one of the four endings the
 * screen implements.
 */
public interface SplashCallback {
    void onSuccess();

    void onError();

    void onTimeout();

    void onShow();

    void onClick();

    default void onFail() {
        onError();
    }

    default void onSkip() {
        onSuccess();
    }
}

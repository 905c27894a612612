// Stand-in for the ad SDK's two-stage task: the first stage runs on the background executor, each later stage
// on the main thread with the previous stage's result.
package com.ss.android.downloadlib.stats;

import com.ss.android.downloadlib.DownloadEventDispatcher;
import com.ss.android.downloadlib.ThreadHelper;

import java.util.ArrayList;
import java.util.List;

public class AsyncTask2<P, R> {
    private final List<Callback2<Object, Object>> stages;
    private final Object param;

    public interface Callback2<P, R> {
        R apply(P param);
    }

    private AsyncTask2(List<Callback2<Object, Object>> stages, Object param) {
        this.stages = stages;
        this.param = param;
    }

    @SuppressWarnings("unchecked")
    public static <P, R> AsyncTask2<P, R> create(Callback2<P, R> first, P param) {
        List<Callback2<Object, Object>> stages = new ArrayList<>();
        stages.add((Callback2<Object, Object>) (Callback2<?, ?>) first);
        return new AsyncTask2<>(stages, param);
    }

    @SuppressWarnings("unchecked")
    public <R2> AsyncTask2<R, R2> then(Callback2<R, R2> next) {
        stages.add((Callback2<Object, Object>) (Callback2<?, ?>) next);
        return new AsyncTask2<>(stages, param);
    }

    public void execute() {
        DownloadEventDispatcher.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final Object firstResult = stages.get(0).apply(param);
                ThreadHelper.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Object result = firstResult;
                        for (int i = 1; i < stages.size(); i++) {
                            result = stages.get(i).apply(result);
                        }
                    }
                });
            }
        });
    }
}

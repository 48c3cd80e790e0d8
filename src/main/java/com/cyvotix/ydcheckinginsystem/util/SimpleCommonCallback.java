package com.cyvotix.ydcheckinginsystem.util;

import org.xutils.common.Callback;

/**
 * A CommonCallback with empty bodies, so a request overrides only what it handles. Subclasses keep
 * T concrete (e.g. new SimpleCommonCallback&lt;String&gt;() {...}) so xUtils can read the result type.
 */
public class SimpleCommonCallback<T> implements Callback.CommonCallback<T> {

    @Override
    public void onSuccess(T result) {
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
    }

    @Override
    public void onCancelled(CancelledException cex) {
    }

    @Override
    public void onFinished() {
    }
}

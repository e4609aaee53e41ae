/*
 * Handles the Result responses of ApiService calls for RxJava subscriptions. It records each
 * subscription in a CompositeDisposable and can show a loading dialog. On completion or error it
 * hides the dialog and stops an optional pull-to-refresh spinner. Each Result is checked by its
 * code: only code 0 reaches the subclass's onSuccess, and every other code shows a toast and logs
 * a warning.
 */
package com.albevel.doctor.network;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import android.support.annotation.StringRes;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;

import com.albevel.doctor.R;
import com.albevel.doctor.app.AppManager;
import com.albevel.doctor.model.network.Result;
import com.albevel.doctor.util.CommonUtil;
import com.albevel.doctor.util.LogUtil;
import com.albevel.doctor.util.ToastUtil;

public abstract class ResultSubscriber<T> implements Observer<Result<T>> {
    private CompositeDisposable disposable;
    /**
     * True unless a constructor says otherwise; it governs both showing the dialog in onSubscribe
     * and dismissing it at the end.
     */
    private boolean showLoading = true;
    /**
     * Optional; when set, its spinner is switched off after completion or error, but only if it is
     * still refreshing.
     */
    private SwipeRefreshLayout refreshLayout;

    public ResultSubscriber(CompositeDisposable disposable) {
        this.disposable = disposable;
    }

    public ResultSubscriber(CompositeDisposable disposable, boolean showLoading) {
        this.disposable = disposable;
        this.showLoading = showLoading;
    }

    public ResultSubscriber(CompositeDisposable disposable, boolean showLoading, SwipeRefreshLayout refreshLayout) {
        this.disposable = disposable;
        this.showLoading = showLoading;
        this.refreshLayout = refreshLayout;
    }

    @Override
    public void onSubscribe(Disposable d) {
        // disposable may be null; then the handle is simply not handed on.
        if (disposable != null) {
            // Adding the handle lets the owner of the CompositeDisposable dispose of the whole
            // group, which cancels this request.
            disposable.add(d);
        }
        if (showLoading) {
            com.hss01248.dialog.StyledDialog.buildLoading().show();
        }
    }

    @Override
    public void onNext(Result<T> t) {
        handleResult(t);
    }

    @Override
    public void onError(Throwable e) {
        // Transport and parse failures land here rather than in handleResult, so the subclass gets
        // no onSuccess and the user sees only the generic network error.
        e.printStackTrace();
        ToastUtil.showToast(R.string.network_error);
        if (showLoading) {
            com.hss01248.dialog.StyledDialog.dismissLoading();
        }
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    public void handleResult(Result<T> response) {
        // A null Result leaves onSuccess uncalled and shows the server error text.
        if (response == null) {
            ToastUtil.showToast(R.string.server_error);
            LogUtil.logWarn("request error ! response is null!!");
            return;
        }
        switch (response.code) {
            case 0:
                // Null data still goes to onSuccess, which is the normal case for Result<Void>
                // endpoints; the null is only logged.
                if (response.data == null) {
                    LogUtil.logWarn("response data is null!");
                }
                onSuccess(response.data);
                break;
            // Codes 1 to 4 and 6 differ only in their fallback text: the server's info is shown
            // when it is non-empty, otherwise the matching string resource.
            case 1:
                ToastUtil.showToast(textOrDefault(response.info, R.string.params_error));
                LogUtil.logWarn("request error ! error code is " + response.code + " error info is " + response.info);
                break;
            case 2:
                ToastUtil.showToast(textOrDefault(response.info, R.string.sign_error));
                LogUtil.logWarn("request error ! error code is " + response.code + " error info is " + response.info);

                break;
            case 3:
                ToastUtil.showToast(textOrDefault(response.info, R.string.app_error));
                LogUtil.logWarn("request error ! error code is " + response.code + " error info is " + response.info);
                break;
            case 4:
                ToastUtil.showToast(textOrDefault(response.info, R.string.app_exception));
                LogUtil.logWarn("request error ! error code is " + response.code + " error info is " + response.info);
                break;
            case 6:
                ToastUtil.showToast(textOrDefault(response.info, R.string.unauthorized_error));
                LogUtil.logWarn("request error ! error code is " + response.code + " error info is " + response.info);
                break;
            // Code 7 also logs the user out after the toast. For example, code 7 with empty info
            // shows the token_expired text and then calls CommonUtil.logout.
            case 7:
                ToastUtil.showToast(textOrDefault(response.info, R.string.token_expired));
                CommonUtil.logout(AppManager.getInstance().getApplicationContext());
                LogUtil.logWarn("request error ! error code is " + response.code + " error info is " + response.info);
                break;
            // Any other code, including 5 and negative values, falls back to the other_error text.
            default:
                ToastUtil.showToast(textOrDefault(response.info, R.string.other_error));
                LogUtil.logWarn("request error ! error code is " + response.code + " error info is " + response.info);
        }
    }

    @Override
    public void onComplete() {
        // This and onError are the only places the dialog is dismissed, and RxJava ends a stream
        // with at most one of the two.
        if (showLoading) {
            com.hss01248.dialog.StyledDialog.dismissLoading();
        }
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    private String textOrDefault(String text, @StringRes int id) {
        // TextUtils.isEmpty treats null and "" alike, so a missing info field also falls back to
        // the resource string.
        if (TextUtils.isEmpty(text)) {
            text = AppManager.getInstance().getApplicationContext().getString(id);
        }
        return text;
    }

    public abstract void onSuccess(T data);
}

package id.dorvetor.tell.support.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

import id.dorvetor.tell.support.dialog.ProgressDialog;

/**
 * Base fragment that inflates getLayoutId(), builds its presenter once the view exists, caches
 * looked-up views by id and forwards clicks to the presenter.
 */
public abstract class BaseFragment extends androidx.fragment.app.Fragment implements View.OnClickListener {
    private HashMap views;
    private  Presenter presenter;
    public View fragmentView;
    protected ProgressDialog  progressDialog;

    protected abstract int getLayoutId();
    protected abstract Presenter createPresenter();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the caller attaches the returned view. The presenter is built
        // only after this, so createPresenter() can already rely on fragmentView.
        fragmentView = inflater.inflate(getLayoutId(), container, false);

        initPresenter();

        return fragmentView;
    }

    public final View getFragmentView() {
        return fragmentView;
    }

    protected void initPresenter() {
        presenter = createPresenter();
    }

    public void clearViews() {
        if (views != null) {
            views.clear();
        }
    }

    /**
     * Returns null without caching anything when getView() gives null. A null lookup result is stored
     * but not trusted, so the next call for the same id searches again.
     */
    public View findViewCached(int id) {
        if (views == null) {
            views = new HashMap();
        }
        View view = (View)views.get(id);
        if (view == null) {
            View viewById = getView();
            if (viewById == null) {
                return null;
            }
            view = viewById.findViewById(id);
            views.put(id, view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptied after the super call so that views from a discarded layout are not handed out
        // again by findViewCached.
        clearViews();
    }


    @Override
    public void onClick(@NotNull View view) {
        // Clicks arriving before the presenter exists are dropped.
        if (presenter != null) {
            presenter.onViewClicked(view.getId());
        }
}

    /**
     * Does nothing when getContext() is null. Each call builds a new dialog and overwrites progressDialog,
     * so dismissProgressDialog only reaches the most recent one.
     */
    public final void showProgressDialog() {
        Context context = getContext();
        if (context != null) {
             progressDialog = new ProgressDialog(context);
             progressDialog.show();
        }
    }

    public final void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // The dialog is closed before the super call runs.
        dismissProgressDialog();
        super.onDestroy();
    }

    /**
     * Status codes 4004 and 4031 become an "error_dialog" broadcast with a "type" extra, and the
     * message is ignored. Any other code shows the message as a short toast. A broadcast or toast
     * is skipped when getActivity() is null.
     */
    public final void showError(int statusCode, String message) {
        Intent intent = new Intent("error_dialog");
        switch (statusCode) {
            case 4004:
                intent.putExtra("type", "no_connection");
                androidx.fragment.app.FragmentActivity it = getActivity();
                if (it != null) {
                    it.sendBroadcast(intent);
                }
                return;
            case 4031:
                intent.putExtra("type", "server_error");
                androidx.fragment.app.FragmentActivity it2 = getActivity();
                if (it2 != null) {
                    it2.sendBroadcast(intent);
                }
                return;
            default:
                androidx.fragment.app.FragmentActivity it3 = getActivity();
                if (it3 != null) {
                    Toast.makeText(it3, message, Toast.LENGTH_SHORT).show();
                }
                return;
        }

    }

    protected final  Presenter getPresenter() {
        return presenter;
    }

}

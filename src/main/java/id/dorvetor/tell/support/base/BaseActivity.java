package id.dorvetor.tell.support.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.List;

import id.dorvetor.tell.R;
import id.dorvetor.tell.model2.ActionItem;
import id.dorvetor.tell.support.adapter.listener.IndexListener;
import id.dorvetor.tell.support.dialog.ConfirmationDialog;
import id.dorvetor.tell.support.dialog.PickerDialog;
import id.dorvetor.tell.support.dialog.ProgressDialog;
import id.dorvetor.tell.support.dialog.listener.DualActionCallback;

/**
 * Base activity that sets getLayoutResId() as its content, then builds its controller in
 * initController(), caches looked-up views by id, forwards clicks to onViewClicked(id) and holds
 * the loading, message and picker dialogs.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    private HashMap<Integer, View> views;
    private ActivityController activityController;
    private ProgressDialog progressDialog;
    private ConfirmationDialog messageDialog;
    private PickerDialog pickerDialog;

    protected abstract int getLayoutResId();
    protected abstract ActivityController createController();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        initController();
    }

    /**
     * Subclasses that call super last get their views wired before the controller is built.
     */
    protected void initController() {
        activityController = createController();
    }

    protected final ActivityController getActivityController() {
        return activityController;
    }

    @Override
    public void onClick(View view) {
        onViewClicked(view.getId());
    }

    protected void onViewClicked(int viewId) {}

    public View findCachedView(int id) {
        if (views == null) {
            views = new HashMap<>();
        }
        View view = views.get(id);
        if (view == null) {
            view = findViewById(id);
            views.put(id, view);
        }
        return view;
    }

    /**
     * Makes the layout's toolbar, when it has one, the action bar; its own views show the title.
     */
    protected void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    public final void replaceFragment(int containerId, Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment, tag).commit();
    }

    /**
     * As BaseFragment.showError: 4004 and 4031 become an "error_dialog" broadcast with a "type"
     * extra; any other code shows the message as a short toast.
     */
    public final void showErrorDialog(int statusCode, String message) {
        Intent intent = new Intent("error_dialog");
        switch (statusCode) {
            case 4004:
                intent.putExtra("type", "no_connection");
                sendBroadcast(intent);
                return;
            case 4031:
                intent.putExtra("type", "server_error");
                sendBroadcast(intent);
                return;
            default:
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    public final void showMessageDialog(String message, DualActionCallback listener) {
        messageDialog = new ConfirmationDialog(this);
        messageDialog.setMessage(message);
        messageDialog.setListener(listener);
        messageDialog.show();
    }

    public final void dismissMessageDialog() {
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }
    }

    public final void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.show();
    }

    public final void dismissLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The listener gets the picked item's action id.
     */
    public final void showPicker(List<ActionItem> items, IndexListener listener) {
        pickerDialog = new PickerDialog(this);
        pickerDialog.setItems(items);
        pickerDialog.setListener(listener);
        pickerDialog.show();
    }

    public final void dismissPicker() {
        if (pickerDialog != null && pickerDialog.isShowing()) {
            pickerDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // As BaseFragment, the loading dialog is closed before the super call runs.
        dismissLoading();
        super.onDestroy();
    }
}

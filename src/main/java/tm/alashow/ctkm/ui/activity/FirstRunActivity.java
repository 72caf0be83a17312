/*
 * First-run setup for the admin password: save stays in step with whether the two fields match,
 * and save stores the text in Hoard and opens point registration with "md5" and the stored admin
 * password. It extends ToolbarActivity rather than BaseActivity, so it runs without the
 * initialized and login checks.
 */
package tm.alashow.ctkm.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import tm.alashow.ctkm.data.Hoard;
import tm.alashow.ctkm.saztoleg.R;

import app.util.AppUtils;
import tm.alashow.ctkm.util.IntentManager;

import watcher.SimpleTextWatcher;

public class FirstRunActivity extends ToolbarActivity {
  @BindView(R.id.password) EditText passwordView;
  @BindView(R.id.passwordRetype) EditText passwordRetypeView;
  @BindView(R.id.save) View saveView;

  @Override
  protected int getLayoutRes() {
    return R.layout.activity_first_run;
  }

  @Override
  protected Boolean isBackNavigation() {
    return false;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setupPasswordWatcher();
  }

  @OnClick
  public void save() {
    String password = AppUtils.getTextOrEmpty(passwordView);
    String passwordRetype = AppUtils.getTextOrEmpty(passwordRetypeView);

    // The match is checked again on click, since the button state comes only from the watcher.
    if (AppUtils.areTextsEqual(password, passwordRetype)) {
      Hoard.setAdminPassword(password);
      // Reads the password back from Hoard after storing it, instead of passing the typed text.
      IntentManager.from(getContext()).openRegisterPoint("md5", Hoard.getAdminPassword());
    }
  }

  private void setupPasswordWatcher() {
    // One watcher is shared by both fields, so editing either one re-checks the match. Until the
    // first edit, the button keeps its layout state.
    SimpleTextWatcher passwordWatcher = new SimpleTextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        saveView.setEnabled(AppUtils.areEditTextsEqual(passwordView, passwordRetypeView));
      }
    };

    passwordView.addTextChangedListener(passwordWatcher);
    passwordRetypeView.addTextChangedListener(passwordWatcher);
  }
}

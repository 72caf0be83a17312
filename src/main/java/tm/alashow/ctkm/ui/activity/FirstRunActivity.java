package tm.alashow.ctkm.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import base.AppActivity;

import tm.alashow.ctkm.data.Hoard;
import tm.alashow.ctkm.saztoleg.R;

import app.util.AppUtils;
import app.util.NavigationHelper;

import watcher.SimpleTextWatcher;

public class FirstRunActivity extends AppActivity {
  @BindView EditText passwordView;
  @BindView EditText passwordRetypeView;
  @BindView View saveView;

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

    if (AppUtils.areTextsEqual(password, passwordRetype)) {
      Hoard.setAdminPassword(password);
      NavigationHelper.of(getContext()).openWithExtra("plain", password);
    }
  }

  private void setupPasswordWatcher() {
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

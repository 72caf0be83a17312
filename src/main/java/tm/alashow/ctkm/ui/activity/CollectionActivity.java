/*
 * Shows CollectionFragment inside the generic fragment layout, with back navigation, open to
 * non-admins, and tagged with the collection key so the drawer's collection entry does not reopen
 * it.
 */
package tm.alashow.ctkm.ui.activity;

import android.os.Bundle;

import tm.alashow.ctkm.Config;

import tm.alashow.ctkm.saztoleg.R;
import tm.alashow.ctkm.ui.fragment.CollectionFragment;

import app.util.AppUtils;

public class CollectionActivity extends BaseActivity {
  @Override
  protected int getLayoutRes() {
    return R.layout.activity_fragment;
  }

  @Override
  protected Boolean isBackNavigation() {
    return true;
  }

  @Override
  protected boolean requiresAdmin() {
    return false;
  }

  @Override
  public String getMenuTag() {
    return Config.collectionKey;
  }

  @Override
  protected int getTitleRes() {
    return R.string.collection_title;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // BaseActivity.onCreate may already have called finish on the admin-only path, and then no
    // fragment is added.
    if (!isFinishing()) {
      AppUtils.replaceFragment(this, new CollectionFragment());
    }
  }
}

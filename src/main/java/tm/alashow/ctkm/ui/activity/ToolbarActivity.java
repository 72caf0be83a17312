/*
 * Base activity for toolbar screens: it applies the LocaleChanger locale to the base context,
 * inflates the subclass layout, binds views, and installs the view with id toolbar as the support
 * action bar. Titles go to the action bar when there is one and fall back to the toolbar field
 * otherwise. Toolbar clicks fan out to listeners added with addToolbarListener, and the home
 * button finishes the activity.
 */
package tm.alashow.ctkm.ui.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.franmontiel.localechanger.LocaleChanger;
import com.franmontiel.localechanger.utils.ActivityRecreationHelper;
import com.tumblr.remember.Remember;

import java.util.HashSet;

import app.listener.ToolbarClickListener;
import tm.alashow.ctkm.App;
import tm.alashow.ctkm.saztoleg.R;

public abstract class ToolbarActivity extends AppCompatActivity {

	public Toolbar toolbar;
	
    /**
     * Listeners for toolbar clicks. Because this is a set, adding the same listener twice keeps
     * one entry, and the call order is not defined.
     */
    private HashSet toolbarListeners = new HashSet();
    
    protected abstract int getLayoutRes();
    
    /**
     * When true, setupToolbar shows the up arrow, and onOptionsItemSelected handles that button by
     * finishing.
     */
    protected abstract Boolean isBackNavigation();
    
    protected AppCompatActivity getBaseActivity() {
        return this;
    }
    
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context here, before any resources load, makes every string lookup in
        // this activity use the selected locale.
        super.attachBaseContext(LocaleChanger.configureBaseContext(newBase));
    }

    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutRes());
        // Binding must follow setContentView so that the annotated views already exist.
        ButterKnife.bind(this);
        // The layout must contain a Toolbar with this id, because setupToolbar dereferences it
        // without a null check.
        setupToolbar(findViewById(R.id.toolbar));
        setActionBarTitle(getTitleText());
    }
	
	@Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);
    }
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityRecreationHelper.onDestroy(this);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch(item.getItemId()) {
    	case android.R.id.home:
    		finish();
    		return true;
    	}
    	// Other items are not consumed here and super is not consulted, so subclasses handle their
    	// own menu items in an override.
    	return false;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        ActivityRecreationHelper.onResume(this);
    }
    
    public void addToolbarListener(ToolbarClickListener listener) {
        toolbarListeners.add(listener);
    }
    
    private void dispatchToolbarClick(View view) {
        for (Object listener : toolbarListeners) {
            ((ToolbarClickListener) listener).onToolbarClick();
        }
    }
    
    public String getTitleText() {
        return getString(getTitleRes());
    }

    public Context getContext() {
        return this;
    }

    public Context getThemedContext() {
        // Falls back to the activity itself when no support action bar is set, for example before
        // setupToolbar has run.
        return getSupportActionBar() != null ? getSupportActionBar().getThemedContext() : this;
    }
    
    protected int getTitleRes() {
    	return R.string.app_name;
    }
    
    @Override
    public void setTitle(int resId) {
        setActionBarTitle(getString(resId));
    }
    
    public void removeToolbarListener(ToolbarClickListener listener) {
        toolbarListeners.remove(listener);
    }
    
    /**
     * If neither an action bar nor a toolbar is set, the title is dropped without effect.
     */
    public void setActionBarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        } else if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }
    
    public void setupToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
        setSupportActionBar(toolbar);
        // The locale is applied again and the title reset to the default resource only when this
        // stored flag is true. The flag is cleared here, so this runs once per setting.
        if (Remember.getBoolean("forceTitleChange", false)) {
            App.initLocale(this);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(getTitleRes());
            }
            Remember.putBoolean("forceTitleChange", false);
        }
        // isBackNavigation must not return null, because unboxing it here would throw.
        if (getSupportActionBar() != null && isBackNavigation()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Every toolbar click is forwarded to dispatchToolbarClick, which ignores the view and
        // calls each registered listener.
        toolbar.setOnClickListener(view -> dispatchToolbarClick (view));
    }
}

package tm.alashow.ctkm.ui.widget;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;

public class SmoothActionBarDrawerToggle extends ActionBarDrawerToggle {

	/**
	 * Runs at most once, on the next idle state, and is then cleared. Setting a new action before
	 * idle replaces the pending one.
	 */
	private Runnable idleAction;

	public SmoothActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
									   int openDrawerContentDescRes, int closeDrawerContentDescRes) {
		super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
	}

	@Override
	public void onDrawerStateChanged(int newState) {
		super.onDrawerStateChanged(newState);
		if (idleAction != null && newState == DrawerLayout.STATE_IDLE) {
			idleAction.run();
			idleAction = null;
		}
	}

	public void setIdleAction(Runnable idleAction) {
		this.idleAction = idleAction;
	}

}

/*
 * Drawer toggle that can hold back one action until the drawer stops moving and comes to rest.
 */
package tm.alashow.ctkm.ui.widget;

import android.app.Activity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;

public class SmoothActionBarDrawerToggle extends ActionBarDrawerToggle {

	private Runnable idleAction;

	public SmoothActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
									   int openDrawerContentDescRes, int closeDrawerContentDescRes) {
		super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
	}

	@Override
	public void onDrawerStateChanged(int newState) {
		super.onDrawerStateChanged(newState);
		// The action runs once, after the superclass has handled the state, and is then cleared so
		// later idle states do nothing.
		if (idleAction != null && newState == DrawerLayout.STATE_IDLE) {
			idleAction.run();
			idleAction = null;
		}
	}

	/**
	 * A new action replaces any pending one; null cancels it.
	 */
	public void setIdleAction(Runnable idleAction) {
		this.idleAction = idleAction;
	}

}

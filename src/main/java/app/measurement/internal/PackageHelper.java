/*
 * Wraps a Context to answer package and permission questions through PackageManager, AppOpsManager
 * and the Binder caller's identity. Most methods forward straight to the platform.
 * isCallingInstantApp and isPackageOwnedByUid add platform-level checks and fallbacks for older
 * Android versions.
 */
package app.measurement.internal;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import util.SdkVersions;

public final class PackageHelper {
	private Context context;

	public PackageHelper(Context context) {
		super();
		this.context = context;
	}

	public final int checkPermission(String permission) {
		return this.context.checkCallingOrSelfPermission(permission);
	}

	public final ApplicationInfo getApplicationInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
		return this.context.getPackageManager().getApplicationInfo(packageName, flags);
	}

	public final PackageInfo getPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
		return this.context.getPackageManager().getPackageInfo(packageName, flags);
	}

	public final String[] getPackagesForUid(int uid) {
		return this.context.getPackageManager().getPackagesForUid(uid);
	}

	public final boolean isCallingInstantApp() {
		String packageName = null;
		// A call from this same process is judged by the app's own instant-app status rather than
		// by a package-name lookup.
		if (Binder.getCallingUid() == android.os.Process.myUid()) {
			return AppInfoUtil.isInstantApp(this.context);
		}
		// PackageManager.isInstantApp(String) exists only from Android O; below that, or when the
		// calling uid has no name, the caller is treated as not instant.
		if (SdkVersions.isAtLeastO() && (packageName = this.context.getPackageManager().getNameForUid(Binder.getCallingUid())) != null) {
			return this.context.getPackageManager().isInstantApp(packageName);
		}
		return false;
	}

	public final boolean isPackageOwnedByUid(int uid, String packageName) {
		// On KitKat and later, AppOpsManager.checkPackage throws SecurityException when the
		// package does not belong to the uid, so reaching the return means they match.
		if (SdkVersions.isAtLeastKitKat()) {
			try {
				((AppOpsManager) this.context.getSystemService(Context.APP_OPS_SERVICE)).checkPackage(uid, packageName);
				return true;
			} catch (SecurityException securityException) {
				return false;
			}
		}
		// Older platforms fall back to scanning the uid's package list; a null name or a null list
		// yields false.
		String[] packagesForUid = this.context.getPackageManager().getPackagesForUid(uid);
		if (packageName != null && packagesForUid != null) {
			for (int i = 0; i < packagesForUid.length; i++) {
				if (packageName.equals(packagesForUid[i])) {
					return true;
				}
			}
		}
		return false;
	}

    public final CharSequence getAppLabel(String packageName) throws PackageManager.NameNotFoundException {
        return this.context.getPackageManager().getApplicationLabel(this.context.getPackageManager().getApplicationInfo(packageName, 0)); 
    }
	
}

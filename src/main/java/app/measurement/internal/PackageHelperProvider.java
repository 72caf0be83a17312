/*
 * Process-wide holder that lazily builds one PackageHelper on the first request and returns that
 * same instance to later callers.
 */
package app.measurement.internal;

import android.content.Context;

public final class PackageHelperProvider {
  private static PackageHelperProvider INSTANCE = new PackageHelperProvider();
  private PackageHelper helper = null;


  public static PackageHelper getInstance(Context context) {
     return INSTANCE.getHelper(context); 
  }

  private final synchronized PackageHelper getHelper(Context ctx) {
    if (this.helper == null) {
      Context context;
      // Prefers the application context so the cached helper does not hold a short-lived context;
      // contexts passed on later calls are ignored.
      if (ctx.getApplicationContext() != null) {
        context = ctx.getApplicationContext();
      } else {
        context = ctx;
      } 
      this.helper = new PackageHelper(context);
    } 
    return this.helper;
  }
}

/*
 * Network helper built on NetworkTask that reports whether a connection is active and drains an
 * HTTP response body into a byte array. The connectivity check initializes the base class first,
 * then asks the system ConnectivityManager.
 */
package app.measurement.internal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public final class NetworkFetcher extends NetworkTask {

	public NetworkFetcher(AnalyticsService analyticsService) {
		super(analyticsService);
	}

	@Override
	protected final boolean allowsCaching() {
		return false;
	}

	public final boolean hasNetworkConnection() {
		this.ensureInitialized();
		ConnectivityManager connectivityManager = (ConnectivityManager)this.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Stays null if querying network state throws SecurityException, which then counts as no
		// connection.
		NetworkInfo networkInfo = null;
		try {
			networkInfo = connectivityManager.getActiveNetworkInfo();
		}
		catch(SecurityException ignored) {
		}

		return (networkInfo == null) ? false : networkInfo.isConnected();
	}

    static byte[] readFully(HttpURLConnection connection) throws IOException {
		InputStream input = null;
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
			input = connection.getInputStream();
            byte[] buffer = new byte[1024];
            while(true){
                int read = input.read(buffer);
                // read returns -1 at end of stream; a zero-byte read also ends the loop.
                if(read <= 0) {
                    break;
                }
                output.write(buffer, 0, read);
            }

            return output.toByteArray();
        }
        finally {
            // Closes the input stream on both success and IOException; the connection itself is
            // not disconnected here.
            if(input != null) {
                input.close();
            }
        }
    }

}

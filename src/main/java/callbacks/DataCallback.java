package callbacks;

/**
 * Hears a background load: it starts, then either delivers its data or fails.
 */
public interface DataCallback {

    void setLoading(boolean loading);

    void onDataLoaded(Object data);

    /**
     * failed tells a failed load (true) from one that found nothing (false).
     */
    void onLoadError(boolean failed);
}

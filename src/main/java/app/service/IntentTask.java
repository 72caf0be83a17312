package app.service;

import android.content.Intent;

final class IntentTask implements Runnable {
    private Intent intent;
    private Intent startIntent;
    private EnhancedIntentService service;

    IntentTask(EnhancedIntentService enhancedIntentService, Intent intent, Intent intent2) {
        this.service = enhancedIntentService;
        this.intent = intent;
        this.startIntent = intent2;
    }

    @Override
    public final void run() {
        this.service.handleIntent(this.intent);
        // Passes the start intent rather than the preprocessed one, matching what onStartCommand
        // received.
        this.service.finishCommand(this.startIntent);
    }
}

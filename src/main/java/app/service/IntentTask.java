/*
 * Executor job that hands the preprocessed intent to handleIntent, then calls finishCommand with
 * the original start intent, which is what WakefulIntents.complete receives.
 */
package app.service;

import android.content.Intent;

final class IntentTask implements Runnable {
    private Intent intent;
    private Intent startIntent;
    private EnhancedIntentService service;

    IntentTask(EnhancedIntentService service, Intent intent, Intent startIntent) {
        this.service = service;
        this.intent = intent;
        this.startIntent = startIntent;
    }

    @Override
    public final void run() {
        this.service.handleIntent(this.intent);
        this.service.finishCommand(this.startIntent);
    }
}

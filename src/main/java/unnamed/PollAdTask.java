/*
 * Runs one poll cycle for an AdService, with every input fixed when the task is built. It may
 * first reset the service's tracker, depending on two flags in AppSettings. It then logs a poll
 * event when the current value started later than the previous one. Next it schedules or runs the
 * next poll, and finally it refreshes the service if asked. Scheduling goes through the service's
 * MoatScheduler when one is present, and otherwise through the service's own scheduler.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

public final class PollAdTask implements Runnable {
    public final AdService adService;
    public final int mode;
    public final ExpiringValue current;
    public final ExpiringValue previous;
    public final long timestamp;
    public final int firstCount;
    public final int secondCount;
    public final boolean refreshAfter;

    public PollAdTask(AdService adService, int mode, ExpiringValue current, ExpiringValue previous, long timestamp, int firstCount, int secondCount, boolean refreshAfter) {
        this.adService = adService;
        this.mode = mode;
        this.current = current;
        this.previous = previous;
        this.timestamp = timestamp;
        this.firstCount = firstCount;
        this.secondCount = secondCount;
        this.refreshAfter = refreshAfter;
    }

    @Override // java.lang.Runnable
    public final void run() {
        AdService adService = this.adService;
        int mode = this.mode;
        ExpiringValue current = this.current;
        ExpiringValue previous = this.previous;
        long timestamp = this.timestamp;
        int firstCount = this.firstCount;
        int secondCount = this.secondCount;
        boolean refreshAfter = this.refreshAfter;
        AppSettings settings = AppSettings.instance;
        if ((Boolean) settings.flags.get(FlagKeys.pollResetEnabled)) {
            // With the first-only flag set, the reset happens only for mode 1; otherwise every run
            // resets the tracker.
            if ((Boolean) settings.flags.get(FlagKeys.pollResetFirstOnly)) {
                if (mode == 1) {
                    adService.tracker.reset();
                }
            } else {
                adService.tracker.reset();
            }
        }
        if (current != null && previous != null) {
            ParsedConfig parsedConfig = ParsedConfig.parse(((AdConfig) adService.configProvider.get()).source);
            AdSlot slot = adService.findSlot(current.data);
            String str = !(slot instanceof InterstitialSlot) ? null : ((InterstitialSlot) slot).adToken;
            // The event is logged only when the config parses, the slot found for current.data is
            // an InterstitialSlot with a token, and previous started strictly before current.
            if (parsedConfig != null && str != null && previous.startTime < current.startTime) {
                adService.eventLogger.logEvent("poll_ad", "psvroc_ts", timestamp, firstCount, secondCount, str, adService.requestId, adService.elapsed());
            }
        }
        MoatScheduler moatScheduler = adService.moatScheduler;
        if (moatScheduler != null) {
            // If the scheduler already has work pending for this service, nothing new is
            // scheduled.
            if (!moatScheduler.isPending(adService)) {
                if ((Boolean) settings.flags.get(FlagKeys.skipDelayedPoll)) {
                    moatScheduler.cancel(adService);
                } else {
                    long delay = adService.pollDelay();
                    // A negative delay falls back to the defaultPollDelay flag. For example, -1
                    // with a default of 500 schedules the task 500 ms later, while a delay of 0
                    // runs it at once.
                    if (delay < 0L) {
                        delay = (Long) settings.flags.get(FlagKeys.defaultPollDelay);
                    }
                    if (delay > 0L) {
                        // Any earlier task is cancelled first, and pendingTask is then set under
                        // the scheduler's lock.
                        moatScheduler.cancel(adService);
                        synchronized (moatScheduler) {
                            moatScheduler.pendingTask = moatScheduler.executor.schedule(new MoatTask(moatScheduler, 4), delay, TimeUnit.MILLISECONDS);
                        }
                    } else {
                        moatScheduler.runNow(adService);
                    }
                }
            }
        } else {
            long delay = adService.pollDelay();
            if (delay < 0L) {
                delay = (Long) settings.flags.get(FlagKeys.defaultPollDelay);
            }
            if (delay > 0L) {
                adService.scheduler.schedule(new FallbackPoll(adService), delay, TimeUnit.MILLISECONDS);
            } else {
                adService.poll();
            }
        }
        // The refresh runs only after the next poll has been scheduled or run.
        if (refreshAfter) {
            adService.refresh();
        }
    }
}

/*
 * Checks an OfferManager every ten seconds, after an initial ten-second delay, removes offers
 * whose deadline has passed, and asks the manager to notify its listener when any were removed.
 * start records the executor and schedules the task. update stops the schedule for an empty offer
 * list and starts it for a non-empty one, and stop cancels it without interrupting a pass already
 * running. setManager must be called before the first pass, because run uses the manager without a
 * check. While the manager reports a message, each pass also adds a generated test offer with a
 * one-minute deadline, with even odds.
 */
package welvorix.sboxapp;

import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

class OfferRefresher implements Runnable
{
    private OfferManager repository;
    private ScheduledExecutorService executor;
    private ScheduledFuture refreshFuture;
    /**
     * Numbers the generated test offers; it only ever increases.
     */
    private int testCounter;

    OfferRefresher() {}

    void update(ArrayList<OfferItem> offers)
    {
        // A null list leaves the schedule as it is.
        if (offers == null) {
            return;
        }
        else if (offers.isEmpty()) {
            stop();
        }
        else {
            startRefresh();
        }
    }

    void setManager(OfferManager repository) {
        this.repository = repository;
    }

    void start(ScheduledExecutorService executor) {
        this.executor = executor;
        startRefresh();
    }

    void startRefresh() {
        // The check on the future means repeated calls schedule at most one task, and before start
        // supplies an executor nothing is scheduled.
        if (executor != null && refreshFuture == null) {
            refreshFuture = executor.scheduleAtFixedRate(this, 10, 10, TimeUnit.SECONDS);
        }
    }

    void stop()
    {
        Future future = refreshFuture;
        if (future != null) {
            // false lets a pass already running finish, and clearing the field lets startRefresh
            // schedule again.
            future.cancel(false);
        }
        refreshFuture = null;
    }

    public void run()
    {
        Log.d("AngebotIdle", "AngebotIdle...");

        List<OfferItem> items = repository.getItems();

        // Deadlines are compared in whole seconds since the epoch. An item is removed only once
        // now is greater than its deadline, so it stays during the second that equals it.
        long now = (new Date().getTime()) / 1000;
        int i = 0;
        int changes = 0;
        // Timed out items are removed from the list, so the index only advances past kept items.
        while (i < items.size()) {
            OfferItem item = items.get(i);
            if (now > item.getDeadline()) {
                long offerId = item.getOfferId();
                Log.d("AngebotIdle", "Timeout Angebot " + offerId);
                repository.removeItem(offerId, true);
                changes += 1;
                continue;
            }
            ++i;
        }
        if (changes > 0) {
            Log.d("AngebotIdle", String.format("%d changes. Request gui refresh", changes));
            // Sent once per pass, however many items were removed.
            repository.notifyListener(1, null);
        }

        if (repository.hasMessage()) {
            Random rnd = new Random();
            if (rnd.nextBoolean()) {
                OfferItem newItem;
                testCounter += 1;
                // Ids are drawn from 1 to 100, so generated offers can repeat ids across passes.
                newItem = new OfferItem().setOfferId(rnd.nextInt(100)+1);
                // The deadline is 60 seconds ahead, so a pass after that minute removes the test
                // offer again.
                newItem.setDeadline(new Date().getTime() / 1000 + 60);
                newItem.setLabel1("Test " + testCounter);
                newItem.setLabel2("Test " + testCounter);
                newItem.setRating(2);
                // The offer time is a random second from one hour before now up to just under one
                // hour after now: minus 3,600,000 ms plus 0 to 7,199,999 ms, divided by 1000.
                newItem.setTime((System.currentTimeMillis() - 60 * 60 * 1000 + rnd.nextInt(2 * 60 * 60 * 1000)) / 1000);
                Log.d("AngebotIdle", String.format("Test %d, order %d", testCounter, newItem.getOfferId()));
                repository.upsertItem(newItem, true);
            }
        }
    }
}

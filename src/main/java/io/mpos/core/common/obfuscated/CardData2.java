/*
 * Simulates a card read: readCard hands the work to a background task, which waits the short mock
 * delay and then reports to the listener. The busy and aborted flags are shared between the
 * caller's thread and that task, hence volatile. abort only sets a flag, which the task reads once
 * its wait is over.
 */
package io.mpos.core.common.obfuscated;

import bolts.Task;
import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.components.card.CardComponent;
import io.mpos.accessories.components.card.ReadCardListener;
import io.mpos.accessories.components.card.parameters.ReadCardParameters;
import io.mpos.mock.MockConfiguration;
import io.mpos.mock.MockDelay;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.transactions.DefaultCardDetails;

/**
 * Card component for the mock accessory: after a short mock delay a swiped card is read, with
 * empty magstripe information. abort() before that reports the read as aborted.
 */
public class CardData2 implements CardComponent {

    private final MockDelay delay;
    private volatile boolean busy;
    private volatile boolean aborted;

    public CardData2(MockConfiguration mockConfiguration, MockDelay delay) {
        this.delay = delay;
    }

    @Override
    public void readCard(ReadCardParameters parameters, ReadCardListener listener) {
        busy = true;
        // Clearing the flag here means an abort() left over from an earlier read does not cancel
        // this one.
        aborted = false;
        Task.callInBackground(() -> {
            delay.waitDelayShort();
            busy = false;
            // An abort that comes after this check has no effect, because the result has already
            // been reported.
            if (aborted) {
                listener.aborted();
            } else {
                listener.success(new DefaultCardDetails(new MagstripeInformation()));
            }
            return null;
        });
    }

    @Override
    public AccessoryComponentType getType() {
        return AccessoryComponentType.CARD;
    }

    @Override
    public boolean isBusy() {
        return busy;
    }

    @Override
    public void abort() {
        aborted = true;
    }
}

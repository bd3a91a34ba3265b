/*
 * Runs the send, acknowledge and response cycle with a reader as a state machine: each event
 * method returns the state to move to, and each constant overrides only the events it accepts. A
 * send moves IDLE to WAIT_FOR_ACK, an ack moves on to WAIT_FOR_RESPONSE, and a response returns to
 * IDLE with all counters reset. Timeouts, nacks and broken responses are answered by resending the
 * command or sending a nack through the PinPlusProtocol singleton until a RetryCounter limit is
 * hit, at which point CommunicationException reports that communication is impossible.
 */
package reader.protocol;

import com.fenvevo.reader.core.pinplus.PinPlusProtocol;

import logging.Logger;

public enum ReaderState {

    /**
     * An initialization error keeps the machine here; only a ready transport moves it on to IDLE.
     */
    NOT_READY() {
        @Override
        public ReaderState onInitializationError() {
            return NOT_READY;
        }

        @Override
        public ReaderState onTransportReady() {
            return IDLE;
        }
    },

    IDLE() {
        @Override
        public ReaderState onTransportSleeping() {
            // A sleeping transport drops back to NOT_READY and restarts every counter, so the next
            // session starts with full retry budgets.
            return NOT_READY.resetCounters();
        }

        // Stray acks, nacks, responses and broken responses are logged and ignored here, since no
        // command is outstanding.
        @Override
        public ReaderState onNackReceived() {
            Logger.warn("Ignoring unexpected Nack in IDLE");
            return IDLE;
        }

        @Override
        public ReaderState onAckReceived() {
            Logger.warn("Ignoring unexpected Ack in IDLE");
            return IDLE;
        }

        @Override
        public ReaderState onResponseReceived() {
            Logger.warn("Ignoring unexpected response.");
            return IDLE;
        }

        // Unlike stray messages, a timeout with no command outstanding is treated as a
        // communication failure.
        @Override
        public ReaderState onResponseTimeout() throws CommunicationException {
            throw new CommunicationException("responseTimeout in IDLE");
        }

        @Override
        public ReaderState onAcknowledgeTimeout() throws CommunicationException {
            throw new CommunicationException("acknowledgeTimeout in IDLE");
        }

        @Override
        public ReaderState onBrokenResponse() {
            Logger.warn("Ignoring unexpected broken response in IDLE");
            return IDLE;
        }

        // Only IDLE accepts a send; every other state throws, so at most one command is in flight.
        @Override
        public ReaderState onSend() {
            return WAIT_FOR_ACK;
        }
    },

    WAIT_FOR_ACK() {
        @Override
        public ReaderState onAckReceived() {
            // An ack ends the resend phase, so the resend counter of every state restarts before
            // the response is awaited.
            this.initResendCounter();
            return WAIT_FOR_RESPONSE;
        }

        @Override
        public ReaderState onNackReceived() throws CommunicationException {
            // Each nack is counted, but the loop is stopped by the resend limit checked inside
            // resendCommand.
            receivedNackCounter.increment();
            try {
                resendCommand();
            } catch (final CommunicationException exception) {
                receivedNackCounter.getCount();
                throw exception;
            }
            receivedNackCounter.getCount();
            return WAIT_FOR_ACK;
        }

        // A response that arrives without an ack is accepted and ends the exchange, resetting all
        // counters.
        @Override
        public ReaderState onResponseReceived() {
            return IDLE.resetCounters();
        }

        // Either timeout resends the command and keeps waiting for an ack, bounded by the resend
        // limit.
        @Override
        public ReaderState onResponseTimeout() throws CommunicationException {
            resendCommand();
            return WAIT_FOR_ACK;
        }

        @Override
        public ReaderState onAcknowledgeTimeout() throws CommunicationException {
            resendCommand();
            return WAIT_FOR_ACK;
        }

        @Override
        public ReaderState onBrokenResponse() throws CommunicationException {
            // Broken responses have their own limit of 3, checked after incrementing: the third in
            // a session throws without resending, and earlier ones resend subject to the resend
            // limit.
            brokenResponseCounter.increment();
            if (brokenResponseCounter.isLimitReached()) {
                brokenResponseCounter.getCount();
                throw new CommunicationException(
                        "Too many broken responses. Communication impossible");
            } else {
                try {
                    resendCommand();
                } catch (final CommunicationException exception) {
                    resendCounter.getCount();
                    throw exception;
                }
            }
            resendCounter.getCount();
            return WAIT_FOR_ACK;
        }

        // Two resends are allowed: at counts 0 and 1 the command is resent and counted, and a
        // third call finds 2 >= 2 and throws. An ack or resetCounters restarts the count.
        private boolean resendCommand() throws CommunicationException {
            Logger.debug("resendCommand() -> getNumberOfCommandResends(): "
                    + resendCounter.getCount());
            if (resendCounter.isLimitReached()) {
                Logger.error("Too many command resends. Bailing out.");
                throw new CommunicationException(
                        "Too many resends necessary. Communication impossible");
            } else {
                PinPlusProtocol.getInstance().resendCommand();
                resendCounter.increment();
                return true;
            }
        }
    },

    WAIT_FOR_RESPONSE() {
        @Override
        public ReaderState onAckReceived() {
            return WAIT_FOR_RESPONSE;
        }

        @Override
        public ReaderState onNackReceived() throws CommunicationException {
            // Here a received nack is answered with a nack rather than a resend. The check comes
            // after incrementing, so the first two nacks are answered and the third throws.
            receivedNackCounter.increment();
            receivedNackCounter.getCount();
            if (receivedNackCounter.isLimitReached()) {
                throw new CommunicationException(
                        "Received too many Nacks. Communication impossible");
            } else {
                PinPlusProtocol.getInstance().sendNack();
                return WAIT_FOR_RESPONSE;
            }
        }

        @Override
        public ReaderState onResponseReceived() {
            return IDLE.resetCounters();
        }

        @Override
        public ReaderState onBrokenResponse() throws CommunicationException {
            brokenResponseCounter.increment();
            sentNackCounter.getCount();
            // The decision rests on the sent-nack counter, checked before incrementing: with limit
            // 3, the first three broken responses each send a nack and the fourth throws.
            if (sentNackCounter.isLimitReached()) {
                throw new CommunicationException("Too many NACKs send. Communication impossible");
            } else {
                sentNackCounter.increment();
                PinPlusProtocol.getInstance().sendNack();
                return WAIT_FOR_RESPONSE;
            }
        }

        @Override
        public ReaderState onResponseTimeout() throws CommunicationException {
            Logger.warn("responseTimeout received in WAIT_FOR_RESPONSE");
            // Timeouts draw on the same sent-nack budget as broken responses, so together they get
            // three nacks.
            if (sentNackCounter.isLimitReached()) {
                throw new CommunicationException("Sent too many Nacks. Communication impossible");
            } else {
                sentNackCounter.increment();
                PinPlusProtocol.getInstance().sendNack();
                return WAIT_FOR_RESPONSE;
            }
        }

        @Override
        public ReaderState onAcknowledgeTimeout() {
            return WAIT_FOR_RESPONSE;
        }
    },

    /**
     * Overrides nothing, so every event method throws IllegalStateException.
     */
    STOPPED(){};

    /**
     * Each constant holds its own four counters. They are null until an init method runs, so
     * resetCounters must run before any event that counts.
     */
    public RetryCounter brokenResponseCounter;

    public RetryCounter resendCounter;

    public RetryCounter receivedNackCounter;

    public RetryCounter sentNackCounter;

    /**
     * Default for every event: reject it as illegal in the current state, naming that state in the
     * message.
     */
    public ReaderState onTransportSleeping() {
        throw new IllegalStateException("Illegal transition: transportSleeping() in " + this);
    }

    public ReaderState onInitializationError() {
        throw new IllegalStateException("Illegal transition: initializationError() in " + this);
    }

    public ReaderState onTransportReady() {
        throw new IllegalStateException("Illegal transition: transportReady() in " + this);
    }

    public ReaderState onNackReceived() throws CommunicationException {
        throw new IllegalStateException("Illegal transition: nackReceived() in " + this);
    }

    public ReaderState onAckReceived() {
        throw new IllegalStateException("Illegal transition: ackReceived() in " + this);
    }

    public ReaderState onResponseReceived() {
        throw new IllegalStateException("Illegal transition: responseReceived() in " + this);
    }

    public ReaderState onResponseTimeout() throws CommunicationException {
        throw new IllegalStateException("Illegal transition: responseTimeout() in " + this);
    }

    public ReaderState onAcknowledgeTimeout() throws CommunicationException {
        throw new IllegalStateException("Illegal transition: acknowledgeTimeout() in " + this);
    }

    public ReaderState onBrokenResponse() throws CommunicationException {
        throw new IllegalStateException("Illegal transition: brokenResponseReceived() in " + this);
    }

    public ReaderState onSend() {
        throw new IllegalStateException("Illegal transition: send() in " + this);
    }

    /**
     * Each init method returns this, so the call yields the state it was made on;
     * IDLE.resetCounters() gives IDLE, with fresh counters in all states.
     */
    public ReaderState resetCounters() {
        return initResendCounter()
                .initReceivedNackCounter()
                .initBrokenResponseCounter()
                .initSentNackCounter();
    }

    /**
     * Like the other init methods, this gives every constant a new counter at count 0. Broken
     * responses allow 3, resends allow 2, and both kinds of nack allow 3.
     */
    public ReaderState initBrokenResponseCounter() {
        for (final ReaderState state : ReaderState.values()) {
            state.brokenResponseCounter = new RetryCounter(3);
        }
        return this;
    }

    public ReaderState initResendCounter() {
        for (final ReaderState state : ReaderState.values()) {
            state.resendCounter = new RetryCounter(2);
        }
        return this;
    }

    public ReaderState initReceivedNackCounter() {
        for (final ReaderState state : ReaderState.values()) {
            state.receivedNackCounter = new RetryCounter(3);
        }
        return this;
    }

    public ReaderState initSentNackCounter() {
        for (final ReaderState state : ReaderState.values()) {
            state.sentNackCounter = new RetryCounter(3);
        }
        return this;
    }

    /**
     * Counts attempts against a fixed limit; isLimitReached turns true once the count equals the
     * limit. Callers that check before incrementing therefore get one more try than callers that
     * check after.
     */
    public class RetryCounter {

        private int count = 0;

        private final int limit;

        public RetryCounter(final int limit) {
            this.limit = limit;
        }

        public int getCount() {
            return count;
        }

        public void increment() {
            ++count;
        }

        public boolean isLimitReached() {
            return count >= limit;
        }
    }

}

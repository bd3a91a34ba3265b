package display;

import app.device.SetupFile;
import app.device.TerminalProtocol;

import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DisplayController {

    private static final Pattern locationPattern = Pattern.compile("^([0-9A-F]{16})");
    private MessageType previousMode;
    private MessageType mode;
    private int messageIndex = 0;
    private ScheduledFuture idleFuture;
    private ScheduledFuture resetFuture;
    private final ArrayList messages = new ArrayList();
    private boolean resetPending;
    private Message2 tempMessage;
    private Message2 offerMessage;
    private Message2 infoMessage;
    private String currentText = "";
    private TerminalProtocol display;
    private ScheduledExecutorService executor;
    private SetupFile sink;
    private boolean blank;
    private boolean locked;

    public DisplayController() {
        MessageType mDefaultMode = MessageType.AUFTRAG_TEXT;
        this.mode = mDefaultMode;
        this.previousMode = mDefaultMode;
    }

    static void setMessageIndex(DisplayController controller, int index) {
        controller.messageIndex = index;
    }

    static void setResetPending(DisplayController controller, boolean pending) {
        controller.resetPending = pending;
    }

    private synchronized void cancelResetTimer() {
        if (this.resetFuture != null) {
            this.resetPending = false;
            this.resetFuture.cancel(false);
            this.resetFuture = null;
        }
    }

    private synchronized void cancelIdleTimer() {
        if (this.idleFuture != null) {
            this.idleFuture.cancel(false);
            this.idleFuture = null;
        }
    }

    private Message2 currentMessage() {
        if (this.messages.size() > this.messageIndex) {
            return (Message2) this.messages.get(this.messageIndex);
        }
        return null;
    }

    private Message2 buildCoveredMessage() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            builder.append(sink.readString((i * 20) + 1833, 20).trim());
            if (i < 3) {
                builder.append('\n');
            }
        }

        Message2 message = new Message2();
        message.setText(builder.toString());
        message.setType(MessageType.AUFTRAG_TEXT);
        return message;
    }

    private Message2 buildFirstLinesMessage(Message2 source) {
        String text = source == null ? "" : source.getText();
        StringBuilder builder = new StringBuilder(text);
        int newlineCount = 0;

        for (int i = 0; i < builder.length(); i++) {
            if (builder.charAt(i) == '\n' && ++newlineCount > 4) {
                builder.delete(i, builder.length());
                break;
            }
        }

        Message2 message = new Message2();
        message.setType(MessageType.AUFTRAG_TEXT);
        message.setText(builder.toString());
        return message;
    }

    private String wrapText(String text) {
        StringBuilder builder = new StringBuilder(text);
        int lineLength = 0;

        for (int i = 0; i < builder.length(); i++) {
            char c = builder.charAt(i);
            if (c == '\u0000') {
                builder.setCharAt(i, '\n');
                lineLength = 0;
            } else if (++lineLength == 21) {
                builder.insert(i, '\n');
                i++;
                lineLength = 1;
            }
        }

        while (builder.length() > 0 && builder.charAt(builder.length() - 1) == '\n') {
            builder.deleteCharAt(builder.length() - 1);
        }

        return builder.toString();
    }

    private void scheduleReset() {
        if (executor == null) {
            return;
        }
        cancelResetTimer();
        this.resetPending = true;
        this.resetFuture = executor.schedule(new ResetTask(), 15, TimeUnit.SECONDS);
    }

    private void scheduleIdle() {
        if (executor == null) {
            return;
        }
        cancelIdleTimer();
        this.idleFuture = executor.schedule(new IdleTimeoutTask(), 180, TimeUnit.SECONDS);
    }

    public void refresh() {
        switch (mode) {
            case AUFTRAG_TEXT:
                display.sendResponse(currentMessage(), resetPending, messageIndex, currentText, blank, locked);
                break;
            case AUFTRAG_TEXT_COVERED:
                display.sendResponse(buildCoveredMessage(), resetPending, 0, currentText, blank, locked);
                break;
            case AUFTRAG_TEXT_FIRST_LINES:
                display.sendResponse(buildFirstLinesMessage(currentMessage()), resetPending, 0, currentText, blank, locked);
                break;
            case INFO3TEXT:
                display.sendResponse(infoMessage, resetPending, 0, currentText, blank, locked);
                break;
            case FREE_OFFER:
                display.sendResponse(offerMessage, resetPending, 0, currentText, blank, locked);
                break;
            case TEMP_TEXT:
                display.sendResponse(tempMessage, resetPending, 0, currentText, blank, locked);
                break;
        }
    }

    public void showStatus() {
        Message2 message = new Message2();
        message.setTimestamp(System.currentTimeMillis());
        message.setText(currentText);
        message.setType(MessageType.TEXT_EINBUCHSTATUS);
        display.sendResponse(message, resetPending, messageIndex, currentText, blank, locked);
    }

    public void navigateBack(boolean emptyMessages) {
        setBlank(false);
        if (emptyMessages) {
            if (messages.size() > 0) {
                ((Message2) messages.get(0)).setType(MessageType.AUFTRAG_TEXT);
            }
            setMode(MessageType.AUFTRAG_TEXT);
        } else {
            messages.remove(0);
            setMode(MessageType.PREVIOUS_MODE);
        }
    }

    public boolean isBlank() {
        return this.blank;
    }

    public boolean isLocked() {
        return this.locked;
    }

    public MessageType getMode() {
        return this.mode;
    }

    public void setTempText(String text) {
        Message2 message = new Message2();
        message.setTimestamp(System.currentTimeMillis());
        message.setText(wrapText(text));
        message.setType(MessageType.TEMP_TEXT);
        tempMessage = message;
    }

    public void addMessage(String text) {
        Message2 message = new Message2();
        String wrappedText = wrapText(text);

        if (wrappedText.length() >= 16) {
            int lastNewlineIndex = wrappedText.lastIndexOf(10);
            int startIndex = lastNewlineIndex + 1;
            int endIndex = lastNewlineIndex + 17;

            if (wrappedText.length() > lastNewlineIndex + 16) {
                String potentialHex = wrappedText.substring(startIndex, endIndex);
                Matcher matcher = locationPattern.matcher(potentialHex);

                if (matcher.find()) {
                    try {
                        message.setLocation(
                                (double) Long.parseLong(potentialHex.substring(0, 8), 16) / 3.6E06,
                                (double) Long.parseLong(potentialHex.substring(8, 16), 16) / 3.6E06,
                                new Date()
                        );
                    } catch (Exception ignored) {
                        Log.d("MultiLine", "Failed to parse location");
                    }
                }
            }
        }

        message.setText(wrappedText);
        message.setTimestamp(System.currentTimeMillis());
        message.setType(MessageType.AUFTRAG_TEXT);
        messages.add(0, message);

        messageIndex = 0;

        while (messages.size() > 1) {
            Message2 oldestMessage = (Message2) messages.get(messages.size() - 1);
            if (System.currentTimeMillis() - oldestMessage.getTimestamp() <= 60 * 60 * 1000) {
                break;
            }
            messages.remove(messages.size() - 1);
        }
    }

    public void setBlank(boolean blank) {
        this.blank = blank;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setOfferText(String text) {
        Message2 message = new Message2();
        message.setTimestamp(System.currentTimeMillis());
        message.setType(MessageType.FREE_OFFER);
        message.setText(wrapText(text));
        offerMessage = message;
    }

    public void setInfoText(String text) {
        Message2 message = new Message2();
        message.setText(wrapText(text));
        message.setType(MessageType.INFO3TEXT);
        message.setTimestamp(System.currentTimeMillis());
        infoMessage = message;

        if (mode == MessageType.INFO3TEXT) {
            refresh();
        }
    }

    public void setMode(MessageType newMode) {
        if (newMode == MessageType.PREVIOUS_MODE) {
            mode = previousMode;
        } else if (newMode != mode) {
            previousMode = mode;
            mode = newMode;
        }

        if (mode == MessageType.AUFTRAG_TEXT) {
            scheduleIdle();
        } else {
            cancelIdleTimer();
        }

        refresh();
    }

    public void setSink(SetupFile sink) {
        this.sink = sink;
    }

    public void setExecutor(ScheduledExecutorService executor) {
        this.executor = executor;
    }

    public void setDisplay(TerminalProtocol display) {
        this.display = display;
    }

    public void setCurrentText(String text) {
        currentText = wrapText(text);
        showStatus();
    }

    public void onNext() {
        scheduleReset();

        if (mode == MessageType.AUFTRAG_TEXT) {
            messageIndex++;

            if (messageIndex >= messages.size()) {
                messageIndex = 0;

                if (tempMessage != null) {
                    setMode(MessageType.TEMP_TEXT);
                } else {
                    cancelResetTimer();
                    cancelIdleTimer();
                    setMode(MessageType.INFO3TEXT);
                }
            } else {
                setMode(MessageType.AUFTRAG_TEXT);
            }
        } else if (mode == MessageType.TEMP_TEXT) {
            messageIndex = 0;
            cancelResetTimer();
            cancelIdleTimer();
            setMode(MessageType.INFO3TEXT);
        } else if (mode == MessageType.INFO3TEXT) {
            messageIndex = 0;
            setMode(MessageType.AUFTRAG_TEXT);
        }
    }

    private class IdleTimeoutTask implements Runnable {
        @Override
        public void run() {
            setMode(MessageType.INFO3TEXT);
        }
    }

    private class ResetTask implements Runnable {
        @Override
        public void run() {
            setMessageIndex(DisplayController.this, 0);
            setResetPending(DisplayController.this, false);
            setMode(MessageType.AUFTRAG_TEXT);
        }
    }
}

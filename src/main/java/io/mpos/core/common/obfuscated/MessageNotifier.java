package io.mpos.core.common.obfuscated;

/**
 * Declares two ways to pass on a message, one with a result listener.
 */
public interface MessageNotifier {
   void notifyMessage(String message);

   void notifyMessageWithListener(String message, TransactionResultListener2 listener);
}

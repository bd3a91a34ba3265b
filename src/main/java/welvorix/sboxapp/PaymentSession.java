/*
 * Holds the state of one card payment as shown on screen: amount, currency, connection and pairing
 * state, terminal display lines, status texts and a PaymentState. setState stamps the change time,
 * marks the device paired on DONE, and blanks the display and status texts on IDLE. completeWith
 * moves the session to DONE or TD_PAY. resetIfExpired sends a DONE session back to IDLE after 20
 * seconds, or at once when forced. getDisplayLines and getStatusText build the visible texts from
 * these fields.
 */
package welvorix.sboxapp;

import io.mpos.transactions.Currency;

import java.math.BigDecimal;
import java.util.Locale;

public class PaymentSession
{
    private BigDecimal amount;
    private PayManager.PairingState pairingState;
    private boolean connected;
    private Currency currency;
    private String transactionId;
    private String deviceName;
    private String primaryLine;
    private String secondaryLine;
    /**
     * isStatusFlagSet reads only the bit with value 8.
     */
    private int statusFlags = 0;
    private String terminalInfo = "";
    private PaymentState state;
    private long stateChangedAt;
    private String statusText;
    private String detailText;
    private boolean tdPay;

    public PaymentSession()
    {
        // state starts as null, so this call is not skipped: it stamps the time and blanks the
        // texts.
        setState(PaymentState.IDLE);
    }

    private String getTerminalSuffix()
    {
        // A suffix exists only for info longer than 8 characters and drops the first 3 of them.
        // For example, a 10-character string yields its last 7.
        if (terminalInfo.length() > 8)
            return terminalInfo.substring(3);
        return "";
    }

    public void completeWith(String detail, String statusText, int status)
    {
        this.detailText = detail;
        this.statusText = statusText;
        // Stamped here as well as in setState, because setState ignores a repeated DONE.
        // Completing again therefore still restarts the 20-second expiry.
        stateChangedAt = System.currentTimeMillis();
        // Only status 1 leads to TD_PAY and sets tdPay; moving to DONE leaves tdPay unchanged.
        if (status == 1)
        {
            setState(PaymentState.TD_PAY);
            tdPay = true;
        }
        else
        {
            setState(PaymentState.DONE);
        }
    }

    public BigDecimal getAmount()
    {
        return amount;
    }

    public Currency getCurrency()
    {
        return currency;
    }

    public String getTransactionId()
    {
        return transactionId;
    }

    public String getDeviceName()
    {
        return deviceName;
    }

    public String[] getDisplayLines()
    {
        String[] display = new String[2];
        display[0] = primaryLine == null ? "" : primaryLine;
        display[1] = secondaryLine == null ? "" : secondaryLine;
        String suffix = getTerminalSuffix();
        if (!suffix.isEmpty())
        {
            // A non-empty suffix is appended to the second line in parentheses. For example,
            // "Summe" with suffix "X" gives "Summe (X)", with a pairing hint added while the
            // device is not paired.
            if (pairingState == PayManager.PairingState.IS_NOT_PAIRED)
            {
                display[1] = String.format(Locale.getDefault(), "%s (%s PAIRING einschalten)", display[1], suffix);
            }
            else
            {
                display[1] = String.format(Locale.getDefault(), "%s (%s)", display[1], suffix);
            }
        }
        return display;
    }

    public int getFlags()
    {
        return statusFlags;
    }

    public PaymentState getState()
    {
        return state;
    }

    public String getStatusText()
    {
        if (state == PaymentState.IDLE)
        {
            return "";
        }
        else if (state == PaymentState.DONE)
        {
            // In DONE, detailText is shown only when a status text exists; otherwise the status
            // text is shown, falling back to "abgeschlossen".
            if (statusText != null && !statusText.isEmpty() && detailText != null)
                return detailText;
            return statusText == null || statusText.isEmpty() ? "abgeschlossen" : statusText;
        }
        else
        {
            return "in Bearbeitung";
        }
    }

    public boolean isTdPay()
    {
        return tdPay;
    }

    public boolean hasStatusText()
    {
        return statusText != null && !statusText.isEmpty();
    }

    public boolean isConnected()
    {
        return connected;
    }

    public boolean isStatusFlagSet()
    {
        return (statusFlags & 8) != 0;
    }

    public void resetIfExpired(boolean force)
    {
        // Only a DONE session expires, 20000 ms after its last stamp; force skips the wait.
        if (state == PaymentState.DONE &&
                (force || System.currentTimeMillis() - stateChangedAt > 20000L))
        {
            setState(PaymentState.IDLE);
        }
    }

    public boolean setTdPay(boolean tdPay)
    {
        // Reports whether the value changed, so callers can refresh only on a real change.
        if (this.tdPay == tdPay)
            return false;
        this.tdPay = tdPay;
        return true;
    }

    public void setAmount(BigDecimal amount)
    {
        this.amount = amount;
    }

    public void setPairingState(PayManager.PairingState pairingState)
    {
        this.pairingState = pairingState;
    }

    public void setConnected(boolean connected)
    {
        this.connected = connected;
    }

    public void setCurrency(Currency currency)
    {
        this.currency = currency;
    }

    public void setTransactionId(String transactionId)
    {
        this.transactionId = transactionId;
    }

    public void setDeviceName(String deviceName)
    {
        this.deviceName = deviceName;
    }

    public boolean setPrimaryLine(String totalLine)
    {
        // Returns false only for a non-null value equal to the current one. null is stored and
        // reported as a change.
        if (totalLine != null && totalLine.equals(this.primaryLine))
            return false;
        this.primaryLine = totalLine;
        return true;
    }

    public boolean setSecondaryLine(String subtotalLine)
    {
        if (subtotalLine != null && subtotalLine.equals(this.secondaryLine))
            return false;
        this.secondaryLine = subtotalLine;
        return true;
    }

    public void setFlags(byte flags)
    {
        // The byte is sign-extended, so (byte)0x88 becomes -120, which is 0xFFFFFF88 and still has
        // the bit with value 8 set.
        this.statusFlags = flags;
    }

    public void setTerminalInfo(String terminalInfo)
    {
        this.terminalInfo = terminalInfo;
    }

    public void setState(PaymentState newState)
    {
        // A repeated state is ignored and does not restamp the time.
        if (newState == this.state)
            return;
        this.stateChangedAt = System.currentTimeMillis();
        this.state = newState;
        if (this.state == PaymentState.DONE)
            pairingState = PayManager.PairingState.IS_PAIRED;
        if (this.state == PaymentState.IDLE)
        {
            // Returning to IDLE clears everything shown, so getDisplayLines and getStatusText
            // produce empty text.
            primaryLine = "";
            secondaryLine = "";
            terminalInfo = "";
            statusText = "";
            detailText = "";
        }
    }

    public enum TransactionEvent
    {
        COMPLETED,
        PENDING,
        STATUSINFO,
        REQUEST_STORNO,
        REQUEST_STORNO_START,
        REQUEST_HISTORY_START,
        REQUEST_RECEIPT,
        FAILED
    }

    public enum PaymentState
    {
        IDLE,           // Initial State
        REQUEST_ACTIVITY,
        REQUEST_FRAGMENT,
        DONE,           // Transaction completed
        SIGNATURE_SCREEN_REQUIRED,
        SIGNATURE_SCREEN_ACTIVE,
        REQUEST_EMAIL_ADDRESS,
        REQUESTING_EMAIL_ADDRESS,
        REQUESTING_MERCHANT,
        WORKING,
        TD_PAY,
        BONDING
    }
}

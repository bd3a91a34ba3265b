/*
 * Keeps a money amount typed into an EditText in one shape: digits, a single decimal separator of
 * the device locale, and two decimals, with excess integer digits trimmed as they are typed. The
 * amount is read back as cents. Android calls beforeTextChanged, onTextChanged and
 * afterTextChanged in that order for each edit. The first two record where and what changed in
 * fields, and the third rewrites the text from those fields, raising a flag so that its own
 * setText calls pass through the watcher untouched. validate, parseCents and getAmount parse the
 * current text with the locale's NumberFormat.
 */
package welvorix.sboxapp;

import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.widget.EditText;

import java.math.BigDecimal;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class PaymentAmountWatcher
        implements TextWatcher
{
    private final EditText editText;
    private final NumberFormat numberFormat;
    private PaymentFragment.CharInputAction changeType;
    private int changeStart;
    /**
     * Index of the locale separator before the edit, or -1 if there was none. afterTextChanged
     * compares it with changeStart to tell a separator typed directly in front of the existing one
     * from one typed elsewhere.
     */
    private int separatorIndexBefore;
    private boolean updating;
    private boolean deletingSeparator;
    private boolean separatorTyped;
    /**
     * Number of trailing characters painted dark gray. It keeps its value between edits whenever a
     * branch does not set it.
     */
    private int decimalDigits;
    private final char decimalSeparator;

    public PaymentAmountWatcher(EditText editText)
    {
        this.editText = editText;
        Locale locale = Locale.getDefault();
        numberFormat = NumberFormat.getInstance(locale);
        numberFormat.setMinimumFractionDigits(2);
        decimalSeparator = DecimalFormatSymbols.getInstance(locale).getDecimalSeparator();
        editText.addTextChangedListener(this);
        // The EditText must have a hint, because getHint is dereferenced. A "%s" in the hint is
        // replaced by the locale's currency symbol.
        String hint = editText.getHint().toString();
        if (hint.contains("%s"))
        {
            editText.setHint(String.format(
                    hint,
                    DecimalFormatSymbols.getInstance(locale).getCurrencySymbol()));
        }
    }

    private boolean isSeparator(char ch)
    {
        return ch == '.' || ch == ',';
    }

    /**
     * Text that parses to 0 or less counts as missing input, and above 99999 cents (999.99) as too
     * high. For example, "1000,00" gives 100000 cents, which is TOO_HIGH.
     */
    public AmountStatus validate()
    {
        if (editText.getText().toString().isEmpty())
            return AmountStatus.ZERO_INPUT;
        try
        {
            int cents = parseCents();
            if (cents <= 0)
                return AmountStatus.ZERO_INPUT;
            if (cents > 99999)
                return AmountStatus.TOO_HIGH;
            return AmountStatus.OK;
        }
        catch (ParseException e)
        {
        }

        return AmountStatus.CAN_NOT_PARSE;
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        if (updating)
            return;
        // setText and setSelection below fire this watcher again; the flag makes those nested
        // calls return at once.
        updating = true;

        StringBuilder sb = new StringBuilder(editText.getText());
        int newCursorPosition = -1;

        // A separator typed anywhere other than directly before the existing one is removed again,
        // and the caret stays where it was typed.
        if (separatorIndexBefore != changeStart && separatorTyped)
        {
            sb.delete(changeStart, changeStart + 1);
            newCursorPosition = changeStart;
        }
        else if (separatorTyped)
        {
            // The typed character and the old separator are replaced by the locale separator. For
            // example, with ',' as the separator, typing '.' at 2 in "12,00" gives "12.,00";
            // deleting 2..4 and inserting ',' restores "12,00" with the caret at 3. Only the two
            // decimals stay gray.
            if (changeStart > 0)
            {
                sb.delete(changeStart, changeStart + 2);
                sb.insert(changeStart, decimalSeparator);
                newCursorPosition = changeStart + 1;
                if (decimalDigits == 3)
                    decimalDigits = 2;
            }
            else
            {
                sb.delete(0, sb.length());
                decimalDigits = 0;
                newCursorPosition = 0;
            }
        }
        else if (deletingSeparator)
        {
            // Deleting the separator discards the fraction and restores ",00" behind the caret.
            // For example, "12,50" minus ',' is "1250"; cutting from 2 and appending gives "12,00"
            // with the caret at 2, and the separator plus both zeros gray.
            sb.delete(changeStart, sb.length());
            sb.append(decimalSeparator);
            sb.append("00");
            newCursorPosition = sb.length() - 3;
            decimalDigits = 3;
        }

        if (newCursorPosition == -1)
        {
            int separatorIndex = sb.indexOf(String.valueOf(decimalSeparator));
            int selectionStart = editText.getSelectionStart();
            // For example, typing "5" into an empty field gives "5,00" with the caret at 1 and
            // ",00" gray.
            if (separatorIndex == -1)
            {
                // append separator and 00
                sb.append(decimalSeparator);
                sb.append("00");
                decimalDigits = 3;
                newCursorPosition = selectionStart;
            }
            else
            {
                if (selectionStart > separatorIndex)
                {
                    // caret after separator
                    int digitsAfterSeparator = sb.length() - separatorIndex - 1;
                    if (digitsAfterSeparator == 0)
                    {
                        // "." just typed
                        sb.append("00");
                        newCursorPosition = selectionStart;
                        decimalDigits = 2;
                    }
                    else if (digitsAfterSeparator == 1)
                    {
                        // ".3" -> ".30"
                        sb.append("00");
                        sb.delete(sb.length() - 1, sb.length());
                        newCursorPosition = selectionStart;
                        // Gray runs from the caret to the end. For example, after typing '3' into
                        // "12," the caret is at 4 in "12,30", so one digit is gray.
                        decimalDigits = sb.length() - selectionStart;
                    }
                    else if (digitsAfterSeparator > 2)
                    {
                        // ".309" -> ".30
                        sb.delete(separatorIndex + 3, sb.length());
                        newCursorPosition = Math.min(selectionStart, sb.length());
                        decimalDigits = sb.length() - selectionStart;
                    }
                    else
                    {
                        newCursorPosition = selectionStart;
                        decimalDigits = sb.length() - selectionStart;
                    }
                }
                else
                {
                    // caret before separator
                    if (separatorIndex > 4)
                    {
                        // more than 4 digits before separator
                        sb.delete(selectionStart - 1, selectionStart);
                        // Puts the caret back where the removed digit was. For example, typing 5
                        // at 4 in "1234,00" gives "12345,00" with the separator at 5; removing
                        // index 4 restores "1234,00" with the caret at 4.
                        newCursorPosition = selectionStart - 1;
                    }
                    else if (separatorIndex == 0)
                    {
                        // The whole integer part was deleted, so the field is cleared.
                        sb.delete(0, sb.length());
                        newCursorPosition = 0;
                        decimalDigits = 0;
                    }
                }
            }
        }

        // The text is rewritten only when a branch chose a caret. A digit typed or deleted before
        // the separator, with at most four integer digits, is left as typed.
        if (newCursorPosition >= 0)
        {
            if (decimalDigits > 0)
            {
                Spannable wordtoSpan = new SpannableString(sb);
                // Grays the last decimalDigits characters, for example ",00" after a fresh entry.
                wordtoSpan.setSpan(
                        new ForegroundColorSpan(Color.DKGRAY),
                        sb.length() - decimalDigits,
                        sb.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                editText.setText(wordtoSpan);
            }
            else
            {
                editText.setText(sb);
            }
            // Set after setText, because replacing the text moves the caret.
            editText.setSelection(newCursorPosition);
        }

        updating = false;

        Log.d("PaymentEditText", String.format("afterTextChanged: %d %s", changeStart, s.toString()));
    }

    public BigDecimal getAmount()
    {
        try
        {
            // Converts cents to a two-decimal value, for example 1234 to 12.34. On a parse failure
            // it returns 0.00.
            return new BigDecimal(parseCents()).movePointLeft(2);
        }
        catch (ParseException e)
        {
            return new BigDecimal(0).movePointLeft(2);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
        if (updating)
            return;
        // Nothing replaced counts as an insert and exactly one character replaced counts as a
        // delete; anything larger, such as a paste over a selection, is BLOCK.
        changeType = count == 0 ? PaymentFragment.CharInputAction.INSERT_CHAR
                : count == 1 ? PaymentFragment.CharInputAction.DELETE_CHAR
                : PaymentFragment.CharInputAction.BLOCK;
        changeStart = start;
        // True only when exactly one character is removed with nothing in its place, and that
        // character is the locale separator.
        deletingSeparator = changeType == PaymentFragment.CharInputAction.DELETE_CHAR
                && after == 0
                && s.charAt(start) == decimalSeparator;
        separatorIndexBefore = s.toString().indexOf(decimalSeparator);
    }

    public int parseCents()
            throws ParseException
    {
        String val = editText.getText().toString();
        // NumberFormat.parse reads the leading number and throws ParseException when the text does
        // not start with one.
        Number finalVal = numberFormat.parse(val);
        if (finalVal != null)
            return (int) Math.round(finalVal.doubleValue() * 100);
        return 0;
    }

    public void setCents(int cents)
    {
        // Always shows at least two decimals, for example 1234 as "12,34" in a German locale.
        String asString = numberFormat.format(cents / 100.0);
        editText.setText(asString);
        // Selecting the whole text lets the next keystroke replace it.
        editText.selectAll();
    }

    /**
     * s.charAt(start) is the first inserted character. Both '.' and ',' count as a separator,
     * whatever the locale uses.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        if (updating)
            return;
        // this is where we can identify typed characters
        // and set separatorTyped
        separatorTyped = changeType == PaymentFragment.CharInputAction.INSERT_CHAR
                && isSeparator(s.charAt(start));
    }

    public enum AmountStatus
    {
        OK(""),
        CAN_NOT_PARSE("Eingabe fehlerhaft"),
        ZERO_INPUT("Betrag eingeben"),
        TOO_HIGH("Betrag zu groß");

        private final String label;

        AmountStatus(String label)
        {
            this.label = label;
        }

        public String getLabel()
        {
            return label;
        }
    }
}

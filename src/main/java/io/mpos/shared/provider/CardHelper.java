/*
 * Static helpers that parse magnetic-stripe track 2 data and account numbers and map cards to
 * payment schemes. TRACK2_REGEX splits track 2 into account number, expiry, service code and
 * discretionary data. ACCOUNT_NUMBER_REGEX splits an account number into its first six digits, a
 * middle part and an optional last four digits. The first six digits, read as an int, are checked
 * against each scheme's BIN ranges, excluded ranges and co-branded BINs taken from
 * PaymentDetailsSchemesContainer. Lookup by AID first matches AID prefixes and falls back to BIN
 * checks only when several schemes share a prefix.
 */
package io.mpos.shared.provider;

import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.shared.helper.Helper;
import io.mpos.shared.paymentdetails.PaymentDetailsSchemesContainer;
import io.mpos.specs.helper.ByteHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CardHelper {

    @SuppressWarnings("unused")
    private static final String TAG = CardHelper.class.getSimpleName();

    private static final String ACCOUNT_NUMBER_MASKED_CHAR = "X";

    /**
     * Group 2 is the first six digits, 3 the middle (lazy), 4 an optional last four digits, 5 the
     * expiry or a lone '=', 6 the service code or '=', and 7 the discretionary data. An optional
     * leading ';', a trailing 'F' and an end sentinel '?' with one more character are matched but
     * kept out of the groups. For example, 4111111111111111D25121010000 gives 411111, 111111,
     * 1111, 2512, 101 and 0000.
     */
    private static final Pattern TRACK2_REGEX = Pattern.compile("^;?(([0-9]{6})(.*?)([0-9]{4})?[=D]([0-9]{4}|=)([0-9]{3}|=)(.*?))F?(\\?.?)?$");
    /**
     * The lazy middle and the optional last group give these results. 4111111111111111 splits into
     * 411111, 111111 and 1111. 12345678 gives 123456 and 78 with group 3 null, because only two
     * digits follow. 1234567890 gives 123456, an empty middle and 7890.
     */
    private static final Pattern ACCOUNT_NUMBER_REGEX = Pattern.compile("^([0-9]{6})(.*?)([0-9]{4})?$");

    /**
     * A scheme matches when one of its AIDs is a prefix of aid. It is added once for each matching
     * AID, so the same scheme can appear more than once. The result follows the order of
     * getAllValidSchemes. aid must not be null.
     */
    public static List<PaymentDetailsScheme> schemesForAid(String aid) {
        List<PaymentDetailsScheme> schemes = new ArrayList<>();
        List<PaymentDetailsScheme> allValidSchemes = PaymentDetailsSchemesContainer.getAllValidSchemes();
        for (PaymentDetailsScheme scheme : allValidSchemes) {
            PaymentDetailsSchemesContainer schemesContainer = new PaymentDetailsSchemesContainer(scheme);
            for (String schemeAid : schemesContainer.getAids()) {
                if (schemeAid != null && aid.startsWith(schemeAid)) {
                    schemes.add(scheme);
                }
            }
        }
        return schemes;
    }

    /**
     * Hex-encodes the raw AID bytes with ByteHelper.toHexShortString and matches that string
     * against each scheme's AID prefixes.
     */
    public static List<PaymentDetailsScheme> schemesForAid(byte[] aid) {
        return schemesForAid(ByteHelper.toHexShortString(aid));
    }

    /**
     * Expects exactly four characters and takes the last two as the month. For example, 2512 gives
     * 12. Null or any other length gives null.
     */
    public static String expiryMonthFromExpiryDate(String expiryDate) {
        if (expiryDate != null && expiryDate.length() == 4) {
            return expiryDate.substring(2);
        } else {
            return null;
        }
    }

    /**
     * Takes the first two of exactly four characters as the year. For example, 2512 gives 25. Null
     * or any other length gives null.
     */
    public static String expiryYearFromExpiryDate(String expiryDate) {
        if (expiryDate != null && expiryDate.length() == 4) {
            return expiryDate.substring(0, 2);
        } else {
            return null;
        }
    }

    /**
     * Returns 0 for null, for input shorter than six characters and for input not starting with
     * six digits. Otherwise it returns the six-digit prefix as an int between 0 and 999999.
     */
    private static int firstSixDigitsFromAccountNumber(String accountNumber) {
        if (accountNumber == null || accountNumber.length() < 6) {
            return 0;
        }
        Matcher matcher = ACCOUNT_NUMBER_REGEX.matcher(accountNumber);
        if (!matcher.matches()) {
            return 0;
        }
        String firstSixDigits = matcher.group(1);
        if (firstSixDigits.length() != 6) {
            return 0;
        }
        return Integer.parseInt(firstSixDigits);
    }

    /**
     * An unreadable account number yields a bin of 0, so it is never reported as Maestro UK.
     */
    public static boolean isMaestroUkCard(String accountNumber) {
        // BIN ranges specific to Maestro UK

        int bin = firstSixDigitsFromAccountNumber(accountNumber);

        // 675900..675999 - Maestro UK
        if ((675900 <= bin && bin <= 675999)
            // 676770 - Maestro UK
            || (bin == 676770)
            // 676774 - Maestro UK
            || (bin == 676774)) {
            return true;
        }
        return false;
    }

    /**
     * Each row is an inclusive lower and upper bound and needs at least two entries. The first
     * matching row ends the search, and an empty array gives false.
     */
    private static boolean isNumberInRange(int[][] rangeArray, int number) {
        for (int[] range : rangeArray) {
            int lowerLimit = range[0];
            int upperLimit = range[1];
            if (lowerLimit <= number && number <= upperLimit) {
                return true;
            }
        }
        return false;
    }

    /**
     * The account bin is cut to as many digits as the scheme bin has. For example, bin 412345
     * against scheme bin 4123 becomes 412345 / 100 = 4123 and matches. Against 41234 it becomes
     * 41234. An unreadable account number gives bin 0, which then matches only a scheme bin of 0.
     */
    public static boolean isSchemeCoBrandCompatibleWithAccountNumber(PaymentDetailsScheme scheme, String accountNumber) {
        int bin = firstSixDigitsFromAccountNumber(accountNumber);

        PaymentDetailsSchemesContainer schemesContainer = new PaymentDetailsSchemesContainer(scheme);
        int[] bins = schemesContainer.getMagstripeCoBrandedBins();
        for (int schemeBin : bins) {

            // assume the provided schemeBin has its correct length, and
            // use integer division to have the provided accountNumber
            // match the schemeBin length for comparison
            int originalBin;
            if (schemeBin < 10000) {
                originalBin = bin / 100;
            } else if (schemeBin < 100000) {
                originalBin = bin / 10;
            } else {
                originalBin = bin;
            }

            if (originalBin == schemeBin) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSchemeCoBrandCompatibleWithTrack2(PaymentDetailsScheme scheme, String track2) {
        Objects.toString(scheme);
        return isSchemeCoBrandCompatibleWithAccountNumber(scheme, parseAccountNumberFromTrack2(track2));
    }

    /**
     * A null range array counts as matching nothing, so a scheme without BIN ranges is never
     * compatible. Null exclusions exclude nothing. The bin must lie in some range and in no
     * excluded range.
     */
    public static boolean isSchemeCompatibleWithAccountNumber(PaymentDetailsScheme scheme, String accountNumber) {

        int bin = firstSixDigitsFromAccountNumber(accountNumber);

        PaymentDetailsSchemesContainer schemesContainer = new PaymentDetailsSchemesContainer(scheme);

        int[][] numberRanges = schemesContainer.getBINNumberRanges();
        int[][] excludedNumberRanges = schemesContainer.getBINNumberExcludes();
        boolean matchesNumberRange = false;
        boolean matchesExcludedRange = false;

        if (numberRanges != null) {
            matchesNumberRange = isNumberInRange(numberRanges, bin);
        }
        if (excludedNumberRanges != null) {
            matchesExcludedRange = isNumberInRange(excludedNumberRanges, bin);
        }

        PaymentDetailsScheme finalCheck = null;
        if (matchesNumberRange && !matchesExcludedRange) {
            finalCheck = scheme;
        }
        return finalCheck != null;
    }

    public static boolean isSchemeCompatibleWithTrack2(PaymentDetailsScheme scheme, String track2) {
        Objects.toString(scheme);
        // An unparseable track 2 gives an empty account number, so the bin becomes 0 before the
        // range check.
        return isSchemeCompatibleWithAccountNumber(scheme, parseAccountNumberFromTrack2(track2));
    }

    /**
     * Keeps the first six digits and the last four digits when present, and replaces every middle
     * character with X. For example, 4111111111111111 becomes 411111XXXXXX1111. Input that does
     * not start with six digits is returned unchanged.
     */
    public static String maskAccountNumber(String accountNumber) {
        if (accountNumber == null) {
            return null;
        }
        Matcher matcher = ACCOUNT_NUMBER_REGEX.matcher(accountNumber);
        if (!matcher.matches()) {
            return accountNumber;
        }
        return matcher.group(1)
                + Helper.fillStringWithCharacter(matcher.group(2).length(), ACCOUNT_NUMBER_MASKED_CHAR)
                + (matcher.group(3) != null ? matcher.group(3) : "");
    }

    /**
     * The output is rebuilt with 'D' as the separator whatever the input used. The leading ';',
     * the 'F' pad and the end sentinel are dropped, and all discretionary data becomes X. For
     * example, 4111111111111111=2512101123 becomes 411111XXXXXX1111D2512101XXX. Null gives null,
     * and unparseable input is returned unchanged.
     */
    public static String maskTrack2Data(String track2) {
        if (track2 == null) {
            return null;
        }
        Matcher matcher = TRACK2_REGEX.matcher(track2);
        if (!matcher.matches()) {
            return track2;
        }
        String accountNumber = matcher.group(2)
                + matcher.group(3)
                + (matcher.group(4) != null ? matcher.group(4) : "");
        String expirationDate = matcher.group(5);
        String serviceCode = matcher.group(6);
        String discretionaryData = Helper.fillStringWithCharacter(matcher.group(7).length(), ACCOUNT_NUMBER_MASKED_CHAR);
        return maskAccountNumber(accountNumber) + "D" + expirationDate + serviceCode + discretionaryData;
    }

    /**
     * Returns the constant name of the chosen scheme, which is "UNKNOWN" when no scheme's AID
     * matches.
     */
    public static String nameForAID(byte[] aid, String accountNumber, String track2) {
        PaymentDetailsScheme scheme;
        scheme = schemeForAid(aid, accountNumber, track2);
        return scheme.name();
    }

    /**
     * Returns an empty string rather than null for null or unparseable input, so callers can pass
     * the result straight into the BIN checks.
     */
    public static String parseAccountNumberFromTrack2(String track2) {
        if (track2 == null) {
            return "";
        }
        Matcher matcher = TRACK2_REGEX.matcher(track2);
        if (!matcher.matches()) {
            return "";
        }

        return matcher.group(2)
                + matcher.group(3)
                + (matcher.group(4) != null ? matcher.group(4) : "");
    }

    /**
     * Returns four digits, or a lone '=' when the track carries a second '=' in place of the date.
     * Null and unparseable input give null.
     */
    public static String parseExpiryDateFromTrack2(String track2) {
        if (track2 == null) {
            return null;
        }
        Matcher matcher = TRACK2_REGEX.matcher(track2);
        if (!matcher.matches()) {
            return null;
        }
        return matcher.group(5);
    }

    /**
     * Returns three digits, or '=' when the field is left out in the same way. Null and
     * unparseable input give null.
     */
    public static String parseServiceCodeFromTrack2(String track2) {
        if (track2 == null) {
            return null;
        }
        Matcher matcher = TRACK2_REGEX.matcher(track2);
        if (!matcher.matches()) {
            return null;
        }
        return matcher.group(6);
    }

    /**
     * With preferCoBranded set, the first scheme whose co-branded BIN matches wins before any
     * range check runs. Otherwise the first scheme in getAllValidSchemes order whose ranges fit
     * wins. If none fits, the result is UNKNOWN.
     */
    public static PaymentDetailsScheme schemeForAccountNumber(String accountNumber, boolean preferCoBranded) {

        List<PaymentDetailsScheme> schemes = PaymentDetailsSchemesContainer.getAllValidSchemes();

        if (preferCoBranded) {
            for (PaymentDetailsScheme scheme : schemes) {
                if (CardHelper.isSchemeCoBrandCompatibleWithAccountNumber(scheme, accountNumber)) {
                    return scheme;
                }
            }
        }
        for (PaymentDetailsScheme scheme : schemes) {
            if (CardHelper.isSchemeCompatibleWithAccountNumber(scheme, accountNumber)) {
                return scheme;
            }
        }
        return PaymentDetailsScheme.UNKNOWN;
    }

    /**
     * The AID decides the scheme when it matches none or exactly one. Ties between several schemes
     * are broken by the BIN ranges of the account number or the track 2. If neither settles it,
     * the first matching scheme is returned.
     */
    public static PaymentDetailsScheme schemeForAid(byte[] aid, String accountNumber, String track2) {
        List<PaymentDetailsScheme> schemes = schemesForAid(aid);
        if (schemes.isEmpty()) {
            return PaymentDetailsScheme.UNKNOWN;
        } else if (schemes.size() == 1) {
            return schemes.get(0);
        } else {
            // Within each scheme the account number is checked before track 2. An earlier scheme
            // that fits only through track 2 therefore still wins over a later one that fits the
            // account number.
            for (PaymentDetailsScheme issuer : schemes) {
                if (accountNumber != null && isSchemeCompatibleWithAccountNumber(issuer, accountNumber)) {
                    return issuer;
                }
                if (track2 != null && isSchemeCompatibleWithTrack2(issuer, track2)) {
                    return issuer;
                }
            }
        }
        return schemes.get(0);
    }

}

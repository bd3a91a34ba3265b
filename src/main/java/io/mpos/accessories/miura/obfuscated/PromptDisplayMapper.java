package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.components.interaction.InteractionPrompt;

import java.util.Arrays;

/**
 * Builds three-element arrays of DisplayMessageCode values, one entry per display line.
 */
public final class PromptDisplayMapper {

    /**
     * Returns the <code>int[]</code> of display codes that a {@link InteractionPrompt} is mapped to:
     * the amount label, an empty line and the prompt itself.
     *
     * @param prompt              the {@link InteractionPrompt} that should be displayed
     * @return an <code>int[]</code> of the codes, or {@code null} if {@code prompt} is {@code null}
     */
     public static int[] getDisplayLines(InteractionPrompt prompt) {

        if (prompt == null) {
            return null;
        }

        // This overload always puts the amount label first and a blank line second. For example,
        // ENTER_TIP gives {0x58, 0x00, 0x2B}.
        DisplayMessageCode amountCode = DisplayMessageCode.AMOUNT;
        DisplayMessageCode textCode = mapPrompt(prompt);

        int[] promptCode = new int[3];
        promptCode[0] = amountCode.getCode();
        promptCode[1] = DisplayMessageCode.EMPTY.getCode();
        promptCode[2] = textCode.getCode();

        return promptCode;
    }

    /**
     * Returns the <code>int[]</code> of display codes that fit to the specified parameters, or null
     * if both {@code lastDisplay} and {@code prompt} are {@code null}.<p></p>
     *
     * The {@code lastDisplay} has precedence over the {@code prompt}.<p></p>
     *
     * @param prompt the prompt that should be displayed
     * @param lastDisplay the codes displayed last; copied if not {@code null}
     * @param amountIsDisplayed whether the amount label is shown on the first line of an amount prompt
     * @return the display codes fitting to the passed parameters or {@code null}
     */
    public static int[] getDisplayLines(InteractionPrompt prompt, int[] lastDisplay, boolean amountIsDisplayed) {
        // The copy never shares the caller's array. A shorter lastDisplay is padded with 0 (EMPTY)
        // and a longer one is cut to three.
        if (lastDisplay != null) {
            return Arrays.copyOf(lastDisplay, 3);
        } else if (prompt != null) {
            DisplayMessageCode firstLine;
            // Here the prompt goes on the second line, not the third as in the other overload. For
            // example, ENTER_ZIPCODE gives {0x38, 0x51, 0x00}.
            DisplayMessageCode secondLine = mapPrompt(prompt);
            DisplayMessageCode thirdLine = DisplayMessageCode.EMPTY;

            switch (prompt) {
                case ENTER_AMOUNT:
                    if (amountIsDisplayed) {
                        firstLine = DisplayMessageCode.AMOUNT;
                    } else {
                        firstLine = DisplayMessageCode.EMPTY;
                    }
                    break;
                case ENTER_ZIPCODE:
                case ENTER_STREET:
                    firstLine = DisplayMessageCode.PLEASE_ENTER;
                    break;
                default:
                    firstLine = DisplayMessageCode.EMPTY;
            }

            return new int[] {firstLine.getCode(), secondLine.getCode(), thirdLine.getCode()};
        } else {
            return null;
        }
    }

    /**
     * Maps a given {@link InteractionPrompt} to a {@link DisplayMessageCode}.
     *
     * @param prompt              the prompt that should displayed
     * @return the matching display code, or {@code null} if {@code prompt} is {@code null}
     */
    private static DisplayMessageCode mapPrompt(InteractionPrompt prompt) {

        if (prompt == null) {
            return null;
        }

        switch (prompt) {
            case EMPTY:
                return DisplayMessageCode.EMPTY;
            case AMOUNT:
                return DisplayMessageCode.AMOUNT;
            case ENTER_AMOUNT:
                return DisplayMessageCode.ASK_FOR_AMOUNT;
            case ENTER_TIP:
                return DisplayMessageCode.ASK_FOR_TIP_AMOUNT;
            case ENTER_TOTAL_AMOUNT:
                return DisplayMessageCode.ASK_FOR_TOTAL_AMOUNT;
            case ENTER_TABLE_NUMBER:
                return DisplayMessageCode.ASK_FOR_TABLE_NUMBER;
            case ENTER_MOBILE_NUMBER:
                return DisplayMessageCode.ASK_FOR_MOBILE_NUMBER;
            case ENTER_ZIPCODE:
                return DisplayMessageCode.ASK_FOR_POSTCODE;
            case ENTER_STREET:
                return DisplayMessageCode.ASK_FOR_STREET;
            // Prompts without their own code map to EMPTY rather than null, so getCode() never
            // fails for a non-null prompt.
            default:
                return DisplayMessageCode.EMPTY;
        }
    }
}

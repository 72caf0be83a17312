/*
 * Stand-in for the input-mask library's MaskFormat (not served by any registry here).
 *
 * Mask syntax: '#' is one digit (0-9) typed by the user; every other character is a literal that
 * the mask writes itself (for example "+993 ## ##-##-##"). A mask is malformed, and the
 * constructor throws IllegalArgumentException, when it is null or has no '#'.
 *
 * apply() fits a text to the mask: the digits fill the '#' slots in order, a character of the
 * text that equals the literal at its place is taken as that literal, literals are written
 * before each typed digit, and anything else (or beyond the mask) is dropped. The value is the
 * typed digits alone, without the literals: the raw account that the provider's regex checks.
 */
package mask;

public class MaskFormat {

    private static final char DIGIT = '#';

    private final String mask;
    private final int slots;

    public MaskFormat(String mask) {
        if (mask == null || mask.indexOf(DIGIT) < 0) {
            throw new IllegalArgumentException("Malformed mask: " + mask);
        }
        this.mask = mask;
        int count = 0;
        for (int i = 0; i < mask.length(); i++) {
            if (mask.charAt(i) == DIGIT) count++;
        }
        this.slots = count;
    }

    /**
     * Literals that follow the last typed character are kept only when autocomplete is on; then
     * every literal up to the next slot is written.
     */
    public Result apply(CharSequence text, boolean autocomplete) {
        StringBuilder formatted = new StringBuilder();
        StringBuilder value = new StringBuilder();
        int end = 0; // formatted length after the last character taken from the text
        int m = 0;
        for (int i = 0; i < text.length() && m < mask.length(); i++) {
            char c = text.charAt(i);
            char slot = mask.charAt(m);
            if (slot != DIGIT) {
                formatted.append(slot);
                m++;
                if (c == slot) {
                    end = formatted.length();
                } else {
                    i--; // c still waits for its slot
                }
            } else if (c >= '0' && c <= '9') {
                formatted.append(c);
                value.append(c);
                m++;
                end = formatted.length();
            }
        }
        if (autocomplete) {
            while (m < mask.length() && mask.charAt(m) != DIGIT) {
                formatted.append(mask.charAt(m++));
            }
        } else {
            formatted.setLength(end);
        }
        return new Result(formatted.toString(), value.toString(), value.length() == slots);
    }

    public static class Result {
        public final String text;
        public final String value;
        public final boolean complete;

        Result(String text, String value, boolean complete) {
            this.text = text;
            this.value = value;
            this.complete = complete;
        }
    }
}

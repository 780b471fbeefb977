package com.mivalio.utility;

import android.text.InputFilter;
import android.widget.EditText;

public final class FilterUtils {

    /**
     * Drops emoji and other pictographs (surrogate pairs and symbol characters) from typed text.
     */
    public static final InputFilter emojiFilter = (source, start, end, dest, dstart, dend) -> {
        StringBuilder kept = new StringBuilder();
        boolean changed = false;
        for (int index = start; index < end; index++) {
            int type = Character.getType(source.charAt(index));
            if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                changed = true;
            } else {
                kept.append(source.charAt(index));
            }
        }
        return changed ? kept.toString() : null;
    };

    private static final InputFilter noSpaceFilter = (source, start, end, dest, dstart, dend) -> {
        String text = source.subSequence(start, end).toString();
        return text.matches(".*\\s.*") ? text.replaceAll("\\s", "") : null;
    };

    private FilterUtils() {
    }

    /**
     * Passwords take no spaces and at most maxLength characters.
     */
    public static void setPasswordFilter(EditText editText, int maxLength) {
        editText.setFilters(new InputFilter[]{noSpaceFilter, new InputFilter.LengthFilter(maxLength)});
    }

    /**
     * "aDA lovelace" gives "Ada Lovelace".
     */
    public static String toCamelCase(String text) {
        if (text == null) return "";
        StringBuilder result = new StringBuilder();
        for (String word : text.trim().split("\\s+")) {
            if (word.isEmpty()) continue;
            if (result.length() > 0) result.append(' ');
            result.append(word.substring(0, 1).toUpperCase()).append(word.substring(1).toLowerCase());
        }
        return result.toString();
    }
}

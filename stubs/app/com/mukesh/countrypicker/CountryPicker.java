// Stand-in for the country picker library's dialog (com.mukesh:country-picker, not served here): lists countries with dial codes, no flags.
package com.mukesh.countrypicker;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.Arrays;
import java.util.Locale;

/**
 * Offers only the countries listed in COUNTRIES, whereas the library's picker lists every country.
 */
public class CountryPicker extends DialogFragment {
    /** ISO code and dial code of each country offered. */
    private static final String[][] COUNTRIES = {
            {"NG", "+234"}, {"GH", "+233"}, {"KE", "+254"}, {"ZA", "+27"}, {"EG", "+20"}, {"CM", "+237"},
            {"CI", "+225"}, {"SN", "+221"}, {"BJ", "+229"}, {"TG", "+228"}, {"NE", "+227"}, {"TZ", "+255"},
            {"UG", "+256"}, {"RW", "+250"}, {"ET", "+251"}, {"MA", "+212"}, {"GB", "+44"}, {"US", "+1"},
            {"CA", "+1"}, {"FR", "+33"}, {"DE", "+49"}, {"IT", "+39"}, {"ES", "+34"}, {"NL", "+31"},
            {"IE", "+353"}, {"AE", "+971"}, {"SA", "+966"}, {"IN", "+91"}, {"CN", "+86"}, {"BR", "+55"},
            {"AU", "+61"},
    };
    private static final String TITLE = "dialog_title";
    private CountryPickerListener listener;

    public static CountryPicker newInstance(String dialogTitle) {
        CountryPicker picker = new CountryPicker();
        Bundle bundle = new Bundle();
        bundle.putString(TITLE, dialogTitle);
        picker.setArguments(bundle);
        return picker;
    }

    public void setListener(CountryPickerListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String[][] countries = COUNTRIES.clone();
        Arrays.sort(countries, (a, b) -> name(a[0]).compareToIgnoreCase(name(b[0])));
        String[] labels = new String[countries.length];
        for (int i = 0; i < countries.length; i++)
            labels[i] = name(countries[i][0]) + " (" + countries[i][1] + ")";
        return new AlertDialog.Builder(requireContext())
                .setTitle(requireArguments().getString(TITLE))
                .setItems(labels, (dialog, which) -> {
                    // The flag resource id is always 0 here; the library passes the chosen
                    // country's flag drawable.
                    if (listener != null)
                        listener.onSelectCountry(name(countries[which][0]), countries[which][0], countries[which][1], 0);
                })
                .create();
    }

    private static String name(String code) {
        return new Locale("", code).getDisplayCountry();
    }
}

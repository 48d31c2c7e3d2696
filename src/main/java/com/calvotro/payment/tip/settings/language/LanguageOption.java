/*
 * Wraps a supported UI language as a Parcelable and turns raw bytes of two-letter codes into a
 * list of languages. Only the enum constant's name crosses the Parcel. The code field is rebuilt
 * from Language.code when an option is constructed. parseLanguages matches code pairs against the
 * five options from defaultOptions.
 */
package com.calvotro.payment.tip.settings.language;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public final class LanguageOption implements Parcelable {

    /**
     * Declared as a raw Creator, so it is unchecked-assigned to Creator<LanguageOption>. Its two
     * methods return Object.
     */
    public static final Parcelable.Creator<LanguageOption> CREATOR
            = new Parcelable.Creator() {
        @Override
        public final Object[] newArray(int size) {
            return new LanguageOption[size];
        }

        @Override
        public final Object createFromParcel(Parcel p) {
            // Reads exactly the one string that writeToParcel writes, so the two methods must stay
            // in step.
            String name = p.readString();
            // valueOf throws IllegalArgumentException for a name that is not one of the five
            // constants, and NullPointerException if the Parcel held null.
            return new LanguageOption(Language.valueOf(name));
        }
    };
    /**
     * Copy of language.code kept so getCode() can return it directly. It is not written to the
     * Parcel.
     */
    private String code;
    private Language language;

    /**
     * A null language throws NullPointerException when language.code is read.
     */
    public LanguageOption(Language language) {
        this.language = language;
        this.code = language.code;
    }

    /**
     * Returns a fresh, mutable list on every call, with one option per constant in enum order.
     */
    public static List<LanguageOption> defaultOptions() {
        List<LanguageOption> l = new ArrayList<>();
        l.add(new LanguageOption(Language.ENGLISH));
        l.add(new LanguageOption(Language.FRENCH));
        l.add(new LanguageOption(Language.GERMAN));
        l.add(new LanguageOption(Language.SPANISH));
        l.add(new LanguageOption(Language.NEDERLANDS));
        return l;
    }

    /**
     * Reads consecutive two-letter language codes from the bytes and returns the matching
     * languages, or null when the input is empty, starts with zero or nothing matches.
     */
    public static List<Language> parseLanguages(byte[] bytes) {
        if (bytes != null && bytes.length != 0) {
            if (bytes[0] != 0) {
                List<Language> languages = null;
                List<LanguageOption> options = defaultOptions();
                // Decodes with the platform default charset and lowercases with the default
                // locale, so "EN" and "en" both match. Bytes after the first may still be zero;
                // they simply fail to match.
                String string = new String(bytes).toLowerCase();
                // Steps through aligned pairs only, and an odd trailing character is ignored. For
                // "ENfrxx" the pairs are "en", "fr" and "xx", giving [ENGLISH, FRENCH]. For "enf"
                // only "en" is checked.
                for (int i = 0; i < string.length() - 1; i += 2) {
                    String sub = string.substring(i, i + 2);
                    for (LanguageOption option : options) {
                        if (option.getCode().equals(sub)) {
                            // The list is created lazily, which is why input with no recognised
                            // pair returns null rather than an empty list. Repeated codes such as
                            // "enen" add the same language twice.
                            if (languages == null) {
                                languages = new ArrayList<>();
                            }
                            languages.add(option.language);
                            break;
                        }
                    }
                }
                return languages;
            }
        }
        return null;
    }

    @Override
    public final int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    public final String getCode() {
        return this.code;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Only the constant's name is written, and createFromParcel uses it to restore the option
        // through valueOf.
        dest.writeString(this.language.name());
    }

    public enum Language {
        ENGLISH(0, "en", "English"),
        FRENCH(1, "fr", "Français"),
        GERMAN(2, "de", "Deutsch"),
        SPANISH(3, "es", "Español"),
        NEDERLANDS(4, "nl", "Nederlands");

        public final String code;
        public final String displayName;
        /**
         * Stored separately from ordinal(). For the five constants shown it equals their ordinal,
         * so reordering constants would need these numbers updated to keep that.
         */
        public final int index;

        Language(int index, String code, String displayName) {
            this.index = index;
            this.code = code;
            this.displayName = displayName;
        }
    }
}

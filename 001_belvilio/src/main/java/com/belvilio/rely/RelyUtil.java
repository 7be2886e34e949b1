package com.belvilio.rely;

import java.util.Locale;

public class RelyUtil {

    /**
     * @return the script of the default locale, such as "Hant", or "" when it has none
     */
    public static String getLocaleScript() {
        return Locale.getDefault().getScript();
    }
}

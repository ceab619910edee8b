// Stand-in for the server API, which can't be had here: only what the plug-in calls.
package org.bukkit;

import java.util.regex.Pattern;

public enum ChatColor {
    AQUA('b'), GOLD('6'), GRAY('7'), GREEN('a'), RED('c'), WHITE('f'), YELLOW('e'), RESET('r');

    public static final char COLOR_CHAR = '\u00a7';
    private static final String CODES = "0-9a-fk-orx";
    private static final Pattern STRIP = Pattern.compile("(?i)" + COLOR_CHAR + "[" + CODES + "]");

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return String.valueOf(COLOR_CHAR) + code;
    }

    /** Turns altColorChar followed by a colour or format code, as in "&a", into "\u00a7a". */
    public static String translateAlternateColorCodes(char altColorChar, String text) {
        return Pattern.compile("(?i)" + Pattern.quote(String.valueOf(altColorChar)) + "([" + CODES + "])")
                .matcher(text).replaceAll(m -> COLOR_CHAR + m.group(1).toLowerCase());
    }

    public static String stripColor(String text) {
        return text == null ? null : STRIP.matcher(text).replaceAll("");
    }
}

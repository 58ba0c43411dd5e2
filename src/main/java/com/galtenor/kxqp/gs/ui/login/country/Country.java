package com.galtenor.kxqp.gs.ui.login.country;

/**
 * A row of the country picker: the country's name, its dialling code ("+86") and the letter
 * the side bar jumps to.
 */
public class Country {

    public final String name;
    public final String number;
    public final String letter;

    public Country(String name, String number) {
        this.name = name;
        this.number = number;
        char first = name.isEmpty() ? '#' : Character.toUpperCase(name.charAt(0));
        this.letter = first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
    }

    /** A "name|+code" entry of the country_codes list. */
    public static Country parse(String entry) {
        int bar = entry.lastIndexOf('|');
        if (bar < 0) {
            return new Country(entry.trim(), "");
        }
        return new Country(entry.substring(0, bar).trim(), entry.substring(bar + 1).trim());
    }
}

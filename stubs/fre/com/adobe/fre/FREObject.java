package com.adobe.fre;

/**
 * Stands in for the Adobe AIR runtime's API (com.adobe.fre). A host hands every argument as text:
 * getAsInt and getAsBool read the number or boolean that the text spells.
 */
public class FREObject {

    private final String value;

    private FREObject(String value) {
        this.value = value;
    }

    public static FREObject newObject(String value) {
        return new FREObject(value);
    }

    public String getAsString() {
        return value;
    }

    public int getAsInt() {
        return Integer.parseInt(value.trim());
    }

    public boolean getAsBool() {
        return Boolean.parseBoolean(value.trim());
    }
}

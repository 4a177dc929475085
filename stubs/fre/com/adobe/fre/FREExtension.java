package com.adobe.fre;

/**
 * Stands in for the Adobe AIR runtime's API (com.adobe.fre), which the runtime brings on a phone.
 * The runtime creates the extension, calls initialize(), then createContext(name).
 */
public interface FREExtension {

    FREContext createContext(String contextType);

    void dispose();

    void initialize();
}

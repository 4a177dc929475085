package com.adobe.fre;

/**
 * Stands in for the Adobe AIR runtime's API (com.adobe.fre): a function that ActionScript calls by
 * the name under which the context's getFunctions() registers it.
 */
public interface FREFunction {

    FREObject call(FREContext context, FREObject[] args);
}

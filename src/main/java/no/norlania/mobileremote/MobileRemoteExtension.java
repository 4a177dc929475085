/*
 * Each createContext call, whatever its type argument, returns a new MobileRemoteExtensionContext,
 * while initialize and dispose do nothing.
 */
package no.norlania.mobileremote;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class MobileRemoteExtension implements FREExtension {

    public MobileRemoteExtension() {}

    @Override
    public FREContext createContext(String contextType) {
        return new MobileRemoteExtensionContext();
    }

    @Override
    public void dispose() {}

    @Override
    public void initialize() {}

}

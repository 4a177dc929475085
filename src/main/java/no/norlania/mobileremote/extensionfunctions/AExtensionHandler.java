/*
 * Base for the extension's function handlers: it can store the calling context and its activity,
 * and its default call does nothing and returns null.
 */
package no.norlania.mobileremote.extensionfunctions;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class AExtensionHandler implements FREFunction {

	protected FREContext context;
	protected Activity activity = null;
	
	protected void setContext(final FREContext ctx){
		this.context = ctx;
		this.activity = ctx.getActivity();
	}
	
	@Override
	public FREObject call(final FREContext ctx, final FREObject[] args) {
		return null;
	}
}

/*
 * Vibrates the device for a fixed 500 milliseconds whenever vibrate is called, ignoring its
 * arguments. It gets the vibrator system service through the application context kept by the base
 * class.
 */
package no.norlania.mobileremote.vibration.serrvies;

import android.content.Context;
import android.os.Vibrator;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import no.norlania.mobileremote.services.AServiceHandler;

public class VibrationHandler extends AServiceHandler
{
    public VibrationHandler(FREContext context) {
        super(context);
    }

    public void vibrate(FREObject[] args)
    {

        Vibrator v = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(500);

    }
}

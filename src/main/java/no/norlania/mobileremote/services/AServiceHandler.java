/*
 * Base class for the extension's service handlers. The constructor keeps the extension context and
 * its activity's application context for subclasses. The getters each read one entry of the
 * argument array passed in by the runtime. Every getter catches any exception, such as an index
 * past the end or a value of the wrong type, logs it at debug level and returns a fixed default
 * (0, empty string or false) instead of throwing.
 */
package no.norlania.mobileremote.services;

import android.content.Context;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AServiceHandler
{

    protected final FREContext context;
    protected final Context appContext;
    public AServiceHandler(FREContext context)
    {
        this.context = context;
        this.appContext = context.getActivity().getApplicationContext();

    }

    protected long getMSFromTimeString(FREObject[] args, int freIndex) {

        String time_string = this.getString(args, freIndex);
        // Starts as the current time, so a string that fails to parse, including the empty string
        // getString returns on failure, yields now. The pattern is year-month-day hour:minute,
        // read in the device's default time zone.
        Date date = new Date();
        SimpleDateFormat ft =  new SimpleDateFormat ("yyyy-MM-dd HH:mm");

        try {
            date = ft.parse(time_string);
        }  catch (Exception e)  {
            Log.d("Jensen.MobileRemoteExtension-AServiceHandler getMSFromTimeString", e.getMessage());
        }

        return date.getTime();
    }

    protected Long getLong(FREObject[] args, int freIndex)  {

        Long out;
        try {
            // Reads the argument as text and parses it, so a non-numeric string falls back to 0.
            out = Long.valueOf(args[freIndex].getAsString());
        } catch (Exception e) {
            Log.d("Jensen.MobileRemoteExtension-AServiceHandler getLong", e.getMessage());
            out = 0L;
        }
        return out;
    }

    protected int getInt(FREObject[] args, int freIndex) {
        int out;
        try{
            out = args[freIndex].getAsInt();
        } catch (Exception e) {
            Log.d("Jensen.MobileRemoteExtension-AServiceHandler getInt", e.getMessage());
            out = 0;
        }

        return out;
    }

    protected String getString(FREObject[] args, int freIndex) {

        String out;

        try
        {
            out = args[freIndex].getAsString();
        } catch (Exception e) {
            Log.d("Jensen.MobileRemoteExtension-AServiceHandler getString", e.getMessage());
            out = "";
        }

        return out;
    }

    protected Boolean getBool(FREObject[] args, int freIndex) {

        Boolean out;

        try {
            out = args[freIndex].getAsBool();
        } catch (Exception e) {
            Log.d("Jensen.MobileRemoteExtension-AServiceHandler getBool", e.getMessage());
            out = false;
        }

        return out;
    }

    protected byte getByte(FREObject[] args, int freIndex) {

        byte out;

        try {
            // Skips a two-character prefix such as "0x" and parses the rest as hex
            long parsed =  Long.parseLong( args[freIndex].getAsString().substring(2), 16);
            // Keeps only the low eight bits: "0x1FF" gives "1FF", which is 511; 511 & 0xFF is 255,
            // and the cast to byte makes it -1.
            out = (byte)(parsed & 0xFF );
        } catch (Exception e) {
            Log.d("Jensen.MobileRemoteExtension-AServiceHandler getByte", e.getMessage());
            out = 0;
        }

        return out;
    }

}

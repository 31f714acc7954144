/*
 * Caches styled Typefaces by family name and style, fetching missing ones from the Google Play
 * Services downloadable-fonts provider. init must run before getFont so the context and executor
 * are set. A cache miss returns null and queues requests for all four weight and italic variants.
 * Their callbacks run on one background HandlerThread and fill fontMap, and a failed variant is
 * synthesized from the cached regular variant when one exists.
 */
package com.ixvofen.pinreel;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;

import com.ixvofen.pinreel.helpers.AppExecutors;
import com.ixvofen.pinreel.listeners.OnDoneListener;

import java.util.HashMap;

public class FontManager {
    static AppExecutors appExecutors;
    static Context context;
    static Handler mHandler;
    final static String[] fontNames = {"Roboto", "Lato", "Dancing Script", "Oswald", "Raleway", "Montserrat", "Merriweather", "Nunito", "Open Sans", "Rubik", "Indie Flower", "Modak", "Playfair Display", "Passion One", "Libre Baskerville", "Inconsolata", "Dosis", "Lobster", "Pacifico", "Abril Fatface", "Caveat", "Shadows Into Light", "Satisfy", "Cinzel", "Amatic SC", "Russo One", "Lobster Two", "Great Vibes", "Kaushan Script", "Orbitron", "Playfair Display SC", "Bangers", "Luckiest Guy", "Sacramento", "Bungee", "Press Start 2P", "Handlee", "Macondo", "Creepster", "Marck Script", "Mr Dafoe", "Homemade Apple", "Unica One", "Monoton", "Alex Brush", "Pangolin", "Allerta Stencil", "Reenie Beanie", "Krub", "Six Caps", "Cutive Mono", "VT323", "Cabin Sketch", "Capriola", "Rye", "Henny Penny"};
    /**
     * Written from the font callback thread and read by getFont, with keys built only through
     * getKey.
     */
    static HashMap<String, Typeface> fontMap = new HashMap<>();

    public static void init(Context c) {
        context = c;
        appExecutors = AppExecutors.getInstance();
    }

    /**
     * Nothing notifies the caller when the font arrives, so a null result means it must ask again
     * later. Every miss queues a fresh set of requests, even if earlier ones for the same family
     * are still pending.
     */
    public static Typeface getFont(String familyName, boolean bold, boolean italics) {
        if (!fontMap.containsKey(getKey(familyName, bold, italics))) {
            appExecutors.mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    downloadFont(context, familyName);
                }
            });
            return null;
        } else
            return fontMap.get(getKey(familyName, bold, italics));
    }

    public static String[] getAllFonts() {
        return fontNames;
    }

    /**
     * The failure fallback for the three styled variants copies the regular variant from fontMap.
     * If regular has not arrived when a failure is reported, that variant stays uncached.
     */
    public static void downloadFont(Context context, String familyName) {
        downloadFont(context, familyName, false, false);
        downloadFont(context, familyName, false, true);
        downloadFont(context, familyName, true, false);
        downloadFont(context, familyName, true, true);
    }

    public static void downloadFont(Context context, String familyName, boolean bold, boolean italics) {
        downloadFont(context, familyName, bold, italics, null);
    }

    public static void downloadFont(Context context, final String familyName, final boolean bold, final boolean italics, OnDoneListener<Typeface> ondownloaded) {
        // Bold maps to weight 700 and plain to 400. Italic maps to 1 and upright to 0.
        QueryBuilder queryBuilder = new QueryBuilder(familyName)
                .withWeight(bold ? 700 : 400)
                .withItalic(italics ? 1F : 0);
        String query = queryBuilder.build();
        FontRequest request = new FontRequest("com.google.android.gms.fonts", "com.google.android.gms", query, R.array.com_google_android_gms_fonts_certs);
        Log.d("font", "loading: " + query);

        FontsContractCompat.requestFont(context, request, new FontsContractCompat.FontRequestCallback() {
            @Override
            public void onTypefaceRetrieved(Typeface typeface) {
                // The listener receives the typeface exactly as the provider returned it, while
                // the cache stores a style-adjusted copy.
                if (ondownloaded != null) {
                    ondownloaded.onSuccess(typeface);
                }
                fontMap.put(getKey(familyName, bold, italics), typefaceForStyle(typeface, bold, italics));
                Log.d("font", "loaded!");
            }

            @Override
            public void onTypefaceRequestFailed(int reason) {
                // The fallback only works when the regular variant is already cached. Otherwise
                // the failure is just logged and the listener is never called.
                if (fontMap.containsKey(getKey(familyName, false, false))) {
                    Typeface typeface = typefaceForStyle(fontMap.get(getKey(familyName, false, false)), bold, italics);
                    fontMap.put(getKey(familyName, bold, italics), typeface);
                    Log.d("font", "created fake bold:" + bold + " italics:" + italics);
                    if (ondownloaded != null) {
                        ondownloaded.onSuccess(typeface);
                    }
                }
                Log.d("font", "not loaded reason: " + reason);
            }
        }, getHandlerThreadHandler());

    }

    /**
     * Created on first use and then reused, so every font callback runs in order on the single
     * "fonts" thread.
     */
    private static Handler getHandlerThreadHandler() {
        if (mHandler == null) {
            HandlerThread handlerThread = new HandlerThread("fonts");
            handlerThread.start();
            mHandler = new Handler(handlerThread.getLooper());
        }
        return mHandler;
    }

    /**
     * Plain concatenation, so ("Lato", true, false) gives "Latotruefalse".
     */
    private static String getKey(String familyName, boolean bold, boolean italics) {
        return familyName + bold + italics;
    }

    /**
     * Both flags give BOLD_ITALIC, italics alone gives ITALIC, bold alone gives BOLD and neither
     * gives NORMAL. Typeface.create then derives that style from the given family.
     */
    public static Typeface typefaceForStyle(Typeface typeface, boolean bold, boolean italics) {
        int typefaceStyle = Typeface.NORMAL;
        if (bold && italics) {
            typefaceStyle = Typeface.BOLD_ITALIC;
        } else if (italics) {
            typefaceStyle = Typeface.ITALIC;
        } else if (bold) {
            typefaceStyle = Typeface.BOLD;
        }
        typeface = Typeface.create(typeface, typefaceStyle);
        return typeface;
    }
}

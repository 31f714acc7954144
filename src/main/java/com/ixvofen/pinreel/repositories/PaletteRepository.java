/*
 * Loads the general palette list and the user's own palettes, each through SimpleCache, and
 * decodes the JSON arrays into Palette objects. Each list also keeps an in-memory copy that later
 * calls without refresh return directly. The own-palette copy is also tied to the API token it was
 * fetched with. getInstance hands out one shared instance, so these memory copies last as long as
 * it does.
 */
package com.ixvofen.pinreel.repositories;

import android.app.Application;

import com.ixvofen.pinreel.entities.Palette;
import com.ixvofen.pinreel.helpers.AppExecutors;
import com.ixvofen.pinreel.listeners.OnDoneListener;
import com.ixvofen.pinreel.listeners.OnEventListener;
import com.ixvofen.pinreel.network.Resource;
import com.ixvofen.pinreel.network.SimpleCache;
import com.ixvofen.pinreel.network.Status;
import com.ixvofen.pinreel.services.PaletteService;
import com.ixvofen.pinreel.services.UserService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaletteRepository {

    AppExecutors mAppExecutors;
    Application application;
    PaletteService paletteService;

    static PaletteRepository paletteRepository;
    /**
     * Memory copies that let repeated calls skip SimpleCache. Each one is replaced only when a
     * result has SUCCESS status.
     */
    List<Palette> palettesMemCache = null;
    List<Palette> mtPalettesMemCache = null;
    // The API token that the own-palette copy was fetched with, so another user's session refetches.
    String mtPalettesToken = null;

    public PaletteRepository(Application application) {
        mAppExecutors = AppExecutors.getInstance();
        this.application = application;
        paletteService = new PaletteService(application);
    }

    public static PaletteRepository getInstance(Application application) {
        if (paletteRepository == null) paletteRepository = new PaletteRepository(application);
        return paletteRepository;
    }

    /**
     * Without refresh, a stored memory copy is returned at once with SUCCESS. Otherwise
     * SimpleCache is asked, and refresh is passed on to it.
     */
    public void getPalettes(boolean refresh, final OnDoneListener<Resource<List<Palette>>> onDoneListener) {
        if (application == null)
            return;
        //use the mem cache if refresh is not required
        if (palettesMemCache != null && !refresh) {
            //do not refresh but return cache
            onDoneListener.onSuccess(new Resource<List<Palette>>(Status.SUCCESS, palettesMemCache, null));
            return;
        }

        new SimpleCache("palettes", refresh, application, mAppExecutors, new OnDoneListener<Resource<String>>() {
            @Override
            public void onSuccess(Resource<String> resource) {
            // On a non-success status the memory copy is left as it was, but the listener still
            // receives the returned data, decoded, with that status.
            if (resource.status == Status.SUCCESS) {
                palettesMemCache = decodePalettes(resource.data);
            }
            onDoneListener.onSuccess(new Resource<>(resource.status, decodePalettes(resource.data), null));
        }
    }) {
        @Override
        protected void createCall(String cacheKey, final OnEventListener callback) {
            paletteService.getPalettesJSON(callback);
        }
    };
}

    /**
     * The token is read before the request so the stored copy can be matched to the session that
     * fetched it.
     */
    public void getMyPalettes(boolean refresh, final OnDoneListener<Resource<List<Palette>>> onDoneListener) {
        if (application == null)
            return;
        final String token = UserService.loadApiToken(application);

        // A logged-out user gets an empty list with SUCCESS and no request. A logged-in user gets
        // the memory copy only when refresh is false, a copy exists and the current token equals
        // the stored one.
        if (!UserService.isLoggedIn(application)) {
            //required login but not logged in
            onDoneListener.onSuccess(new Resource<List<Palette>>(Status.SUCCESS, new ArrayList<Palette>(), null));
            return;
        } else if (!refresh && mtPalettesMemCache != null && token.equals(mtPalettesToken)) {
            //do not refresh but return cache
            onDoneListener.onSuccess(new Resource<List<Palette>>(Status.SUCCESS, mtPalettesMemCache, null));
            return;
        }

        new SimpleCache("mypalettes", refresh, application, mAppExecutors, new OnDoneListener<Resource<String>>() {
            @Override
            public void onSuccess(Resource<String> resource) {
            // The memory copy and its token are stored together, only on SUCCESS, so a later call
            // from a different session misses and fetches again.
            if (resource.status == Status.SUCCESS) {
                mtPalettesMemCache = decodePalettes(resource.data);
                mtPalettesToken = token;
            }
            onDoneListener.onSuccess(new Resource<>(resource.status, decodePalettes(resource.data), null));
        }
    }) {
        @Override
        protected void createCall(String cacheKey, final OnEventListener callback) {
            paletteService.getMyPalettesJSON(callback);
        }
    };
}

    /**
     * Returns null for null input or on any JSONException, so one bad element drops the whole
     * list.
     */
    public List<Palette> decodePalettes(String json) {
        if (json == null)
            return null;
        JSONArray ja = null;
        try {
            ja = new JSONArray(json);
            List<Palette> palettes = new ArrayList<>();
            for (int i = 0; i < ja.length(); i++) {
                Palette palette = new Palette();
                palette.fromJSON((JSONObject) ja.get(i));
                palettes.add(palette);
            }
            return palettes;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}

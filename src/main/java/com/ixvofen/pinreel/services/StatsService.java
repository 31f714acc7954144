/*
 * Reports usage events to the backend's stats endpoint through BaseService in fire-and-forget
 * style: the response is ignored and errors are only logged. Callers can share one instance
 * through getInstance or create their own with the public constructor.
 */
package com.ixvofen.pinreel.services;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class StatsService {
    Context context;
    BaseService baseService;
    static final String TAG = "Event Service";

    static StatsService repo;

    /**
     * Creates the shared instance lazily on the first call. The context given on that call is
     * kept, and contexts passed on later calls are ignored.
     */
    public static StatsService getInstance(Context context) {
        if (repo == null) {
            repo = new StatsService(context);
        }
        return repo;
    }

    public StatsService(Context context) {
        baseService = new BaseService(context);
        this.context = context;
    }

    /**
     * Send an event
     *
     * @param type
     */

    public void event(String type) {
        // The shorter overloads fill the missing arguments with null and delegate here.
        event(type, null, null);
    }

    public void event(String type, Long templateId) {
        event(type, null, templateId);
    }

    /**
     * Builds the form: type is always sent, while value and id are sent only when non-null. For
     * example, event("open", 42L) sends type=open and id=42 with no value field.
     */
    public void event(String type, Integer value, Long templateId) {
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        if (value != null) {
            params.put("value", value + "");
        }
        if (templateId != null) {
            params.put("id", templateId + "");
        }
        baseService.POST("/stats/event", params, new BaseService.ResponseListener() {
            @Override
            public void onResponse(JSONObject data) {

            }

            @Override
            public boolean onError(String msg, int code, boolean handled) {
                Log.v(TAG, "error: " + msg);
                return true;
            }
        });
    }
}

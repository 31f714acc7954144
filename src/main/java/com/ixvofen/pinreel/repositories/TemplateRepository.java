/*
 * Fetches template categories for the dashboard and the plain category list through SimpleCache,
 * with TemplateService supplying the JSON text. Both getters follow the same path: a SimpleCache
 * keyed by a string, a createCall override that calls the service, and an inner listener. That
 * listener decodes the string and hands the caller a Resource with the same status. Unlike the
 * other repositories here, it has no getInstance, so each caller constructs its own instance.
 */
package com.ixvofen.pinreel.repositories;

import android.app.Application;

import com.ixvofen.pinreel.entities.TemplateCategory;
import com.ixvofen.pinreel.helpers.AppExecutors;
import com.ixvofen.pinreel.listeners.OnDoneListener;
import com.ixvofen.pinreel.listeners.OnEventListener;
import com.ixvofen.pinreel.network.Resource;
import com.ixvofen.pinreel.network.SimpleCache;
import com.ixvofen.pinreel.services.TemplateService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateRepository {

    HashMap<Long, TemplateCategory> categoryMap = new HashMap<>();

    AppExecutors mAppExecutors = AppExecutors.getInstance();
    Application application;
    TemplateService templateService;


    public TemplateRepository(Application application) {
        this.application = application;
        this.templateService = new TemplateService(application);
    }

    /**
     * Returns without notifying the listener when application is null. The size and includeVideos
     * values are passed to the service and also shape the key.
     */
    public void getDashboardTemplates(boolean includeVideos, boolean forceRefresh,int size, OnDoneListener<Resource<List<TemplateCategory>>> onDoneListener) {
        if (application == null) {
            return;
        }

        // Different parameters give different keys; for example, size 10 with includeVideos true
        // gives "dashboard_templates_10_true", while size 10 without videos gives
        // "dashboard_templates_10_false".
        new SimpleCache<String, List<TemplateCategory>>(
                "dashboard_templates_"+size+"_"+includeVideos,
                forceRefresh,
                application,
                mAppExecutors,
                new OnDoneListener<Resource<String>>() {
                    @Override
                    public void onSuccess(Resource<String> data) {
                        onDoneListener.onSuccess(
                                new Resource<>(
                                        data.status,
                                        decodeDashboardTemplates(data.data),
                                        null
                                ));
                    }
                }
        ) {
            @Override
            protected void createCall(String u, OnEventListener onEventListener) {
                // The same includeVideos and size values that built the key go to the service, so
                // the key always matches the request it stands for.
                templateService.getDashboardTemplatesJSON(includeVideos,size, onEventListener);
            }
        };

    }

    /**
     * Decodes a JSON array of category objects, keeping their order. Null input or a parse failure
     * gives null, and an empty array gives an empty list. A non-object element throws
     * ClassCastException, which is not caught here.
     */
    public List<TemplateCategory> decodeDashboardTemplates(String rawData) {
        if (rawData == null) return null;
        try {
            JSONArray jsonArray = new JSONArray(rawData);
            List<TemplateCategory> dashboardTemplates = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                TemplateCategory dashboardTemplate = new TemplateCategory();
                dashboardTemplate.fromJSON((JSONObject) jsonArray.get(i));
                dashboardTemplates.add(dashboardTemplate);
            }
            return dashboardTemplates;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Takes only forceRefresh, so the key is the fixed "category_names" and every request uses it.
     */
    public void getCategories(boolean forceRefresh, OnDoneListener<Resource<List<TemplateCategory>>> onDoneListener) {

        new SimpleCache<String, List<TemplateCategory>>(
                "category_names",
                forceRefresh,
                application,
                mAppExecutors,
                new OnDoneListener<Resource<String>>() {
                    @Override
                    public void onSuccess(Resource<String> data) {
                        onDoneListener.onSuccess(
                                new Resource<>(
                                        data.status,
                                        decodeCategories(data.data),
                                        null
                                ));
                    }
                }
        ) {
            @Override
            protected void createCall(String u, OnEventListener onEventListener) {
                // The service result, text or failure, goes to the OnEventListener supplied by
                // SimpleCache, and the outer listener then decodes it with decodeCategories.
                templateService.getCategoriesJSON(onEventListener);
            }
        };


    }


    /**
     * Uses the same parsing rules as decodeDashboardTemplates: each array element becomes one
     * TemplateCategory, and null or malformed text returns null.
     */
    public List<TemplateCategory> decodeCategories(String rawData) {
        if (rawData == null) return null;
        try {
            JSONArray jsonArray = new JSONArray(rawData);

            List<TemplateCategory> categories = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                TemplateCategory category = new TemplateCategory();
                category.fromJSON((JSONObject) jsonArray.get(i));
                categories.add(category);
            }
            return categories;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}

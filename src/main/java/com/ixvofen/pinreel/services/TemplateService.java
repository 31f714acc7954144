/*
 * Wraps the backend's template and category endpoints and builds share links for templates. Most
 * methods build a query path and call BaseService.GET or POST. On response they either forward the
 * raw JSON string or parse each array element into a Template or TemplateCategory before calling
 * the listener. Error handling differs by method: some forward the message to the listener, others
 * only log it. share works apart from BaseService, asking Firebase Dynamic Links for a short link
 * and opening the app's share dialog with it.
 */
package com.ixvofen.pinreel.services;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.Template;
import com.ixvofen.pinreel.entities.TemplateCategory;
import com.ixvofen.pinreel.helpers.Decoder;
import com.ixvofen.pinreel.helpers.Share;
import com.ixvofen.pinreel.listeners.OnDoneListener;
import com.ixvofen.pinreel.listeners.OnEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateService {
    Context context;
    BaseService baseService;
    static final String TAG = "Templates Service";

    public TemplateService(Context context) {
        baseService = new BaseService(context);
        this.context = context;
    }

    public void getDashboardTemplatesJSON(boolean getVideos, int size, OnEventListener<String> onEventListener) {
        // size and a 0/1 include_videos flag go in the query, so size 12 with videos gives
        // /templates?size=12&include_videos=1. The array is returned unparsed as a string.
        String url = "/templates?size=" + size + "&include_videos=" + (getVideos ? 1 : 0);
        baseService.GET(url, null, 8000, false, new BaseService.ResponseArrayListener() {
            @Override
            public void onResponse(JSONArray data) {
                Log.v(TAG, "data:" + data.toString());
                onEventListener.onSuccess(data.toString());
            }

            @Override
            public boolean onError(String msg, int code, boolean handled) {
                Log.v(TAG, "error: " + msg);
                onEventListener.onFailure(msg);
                // Returns true to BaseService after forwarding the message, unlike the parsing
                // methods, which return false.
                return true;
            }
        });
    }

    public void allTemplates(boolean getVideos, int size, int start, int searchCount, OnDoneListener<List<Template>> onDoneListener) {
        // start and searchCount are sent as start and limit, so (true, 20, 40, 10) requests
        // /templates/search?size=20&start=40&limit=10&include_videos=1.
        String url = "/templates/search?size=" + size + "&start=" + start + "&limit=" + searchCount + "&include_videos=" + (getVideos ? 1 : 0);
        baseService.GET(url, new BaseService.ResponseArrayListener() {
            @Override
            public void onResponse(JSONArray data) {
                Log.v(TAG, "data:" + data.toString());
                try {
                    List<Template> templates = new ArrayList<>();
                    for (int i = 0; i < data.length(); i++) {
                        Template templateEntity = new Template();
                        // Each element is parsed into a fresh Template in array order. If any
                        // element is not an object, getJSONObject throws, and the catch drops the
                        // whole list without calling the listener.
                        templateEntity.fromJSON(data.getJSONObject(i));
                        templates.add(templateEntity);
                    }
                    onDoneListener.onSuccess(templates);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onError(String msg, int code, boolean handled) {
                Log.v(TAG, "error: " + msg);
                // Errors are only logged, so onDoneListener hears nothing on failure.
                return false;
            }
        });
    }

    public void searchTemplates(boolean getVideos, int size, String search, OnDoneListener<List<Template>> onDoneListener) {
        // The search term is percent-encoded with Uri.encode so that spaces or & cannot break the
        // query; for example, summer sale becomes summer%20sale.
        String url = "/templates/search?size=" + size + "&search=" + Uri.encode(search) + "&include_videos=" + (getVideos ? 1 : 0);
        baseService.GET(url, new BaseService.ResponseArrayListener() {
            @Override
            public void onResponse(JSONArray data) {
                Log.v(TAG, "data:" + data.toString());
                try {
                    List<Template> templates = new ArrayList<>();
                    for (int i = 0; i < data.length(); i++) {
                        Template templateEntity = new Template();
                        templateEntity.fromJSON(data.getJSONObject(i));
                        templates.add(templateEntity);
                    }
                    onDoneListener.onSuccess(templates);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onError(String msg, int code, boolean handled) {
                Log.v(TAG, "error: " + msg);
                return false;
            }
        });
    }

    /**
     * Sends the template JSON as form field add and reports the new id, which the server returns
     * under the data key add. The trailing 31000 argument is passed only to this POST call.
     */
    public void insertTemplate(Template template, OnEventListener<Long> onEventListener) {
        Map<String, String> params = new HashMap<>();
        JSONObject jsonObject;
        jsonObject = template.toJSONObject();
        params.put("add", jsonObject.toString());
        baseService.POST("/templates", params, new BaseService.ResponseListener() {
            @Override
            public void onResponse(JSONObject data) {
                try {
                    long designId = Decoder.getLong(data, "add");
                    onEventListener.onSuccess(designId);
                } catch (JSONException e) {
                    // If the response lacks add, the exception is printed and neither callback
                    // runs.
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onError(String msg, int code, boolean handled) {
                onEventListener.onFailure(msg);
                return true;
            }
        }, 31000);
    }

    /**
     * Uses the same endpoint as getCategoriesJSON, but casts each element to JSONObject and parses
     * it into a TemplateCategory before delivering the list.
     */
    public void getCategories(OnEventListener<List<TemplateCategory>> OnEventListener) {
        baseService.GET("/categories", new BaseService.ResponseArrayListener() {
            @Override
            public void onResponse(JSONArray data) {
                Log.v(TAG, "data:" + data.toString());
                try {
                    List<TemplateCategory> list = new ArrayList<>();
                    for (int i = 0; i < data.length(); i++) {
                        TemplateCategory category = new TemplateCategory();
                        category.fromJSON(((JSONObject) data.get(i)));
                        list.add(category);
                    }
                    OnEventListener.onSuccess(list);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onError(String msg, int code, boolean handled) {
                Log.v(TAG, "error: " + msg);
                OnEventListener.onFailure(msg);
                return false;
            }
        });
    }

    /**
     * Returns the category array as its raw string, for callers that parse it themselves.
     */
    public void getCategoriesJSON(OnEventListener<String> OnEventListener) {
        baseService.GET("/categories", new BaseService.ResponseArrayListener() {
            @Override
            public void onResponse(JSONArray data) {
                Log.v(TAG, "data:" + data.toString());
                OnEventListener.onSuccess(data.toString());
            }

            @Override
            public boolean onError(String msg, int code, boolean handled) {
                Log.v(TAG, "error: " + msg);
                OnEventListener.onFailure(msg);
                return false;
            }
        });
    }

    public void getCategoryTemplates(boolean getVideos, long catId, int size, OnDoneListener<List<Template>> onDoneListener) {
        // For example, catId 5, size 10 and no videos request
        // /categories/5/templates?size=10&include_videos=0. Elements are parsed as in
        // allTemplates, and errors are only logged.
        String url = "/categories/" + catId + "/templates" + "?size=" + size + "&include_videos=" + (getVideos ? 1 : 0);
        baseService.GET(url, new BaseService.ResponseArrayListener() {
            @Override
            public void onResponse(JSONArray data) {
                Log.v(TAG, "data:" + data.toString());
                try {
                    List<Template> templates = new ArrayList<>();
                    for (int i = 0; i < data.length(); i++) {
                        Template templateEntity = new Template();
                        templateEntity.fromJSON((JSONObject) data.get(i));
                        templates.add(templateEntity);
                    }
                    onDoneListener.onSuccess(templates);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onError(String msg, int code, boolean handled) {
                Log.v(TAG, "error: " + msg);
                return false;
            }
        });
    }

    public void share(Template template, OnEventListener<String> onEventListener) {
        String image = null;
        // For the preview image, prevPngUrl wins, then prevImgUrl. If both are null, the social
        // tags carry only a title and a description.
        if (template.getDesign().prevPngUrl != null) {
            image = template.getDesign().prevPngUrl;
        } else if (template.getDesign().prevImgUrl != null) {
            image = template.getDesign().prevImgUrl;
        }
        DynamicLink.SocialMetaTagParameters.Builder tags = new DynamicLink.SocialMetaTagParameters.Builder()
                .setTitle(template.name + " " + context.getString(R.string.share_template));
        if (image != null) {
            tags.setImageUrl(Uri.parse(image));
        }
        DynamicLink.SocialMetaTagParameters parameters = tags
                .setDescription(context.getString(R.string.share_desc))
                .build();
        Log.v("sharing", "slug:" + template.slug);
        // Requests a short link whose long form is the template's slug path; Android parameters
        // are left at their builder defaults.
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse("https://service.example/template/" + template.slug))
                .setDomainUriPrefix("https://link.service.example")
                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder().build())
                .setSocialMetaTagParameters(parameters)
                .buildShortDynamicLink()
                .addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(Task<ShortDynamicLink> task) {
                        // On success the short link goes to Share.openShareDialog, and the preview
                        // link is only logged. onEventListener.onSuccess is never called, so
                        // callers hear back only on failure, with an empty message.
                        if (task.isSuccessful()) {
                            Uri link = task.getResult().getShortLink();
                            Uri flowchartLink = task.getResult().getPreviewLink();
                            Log.v("sharing", "flowchartLink:" + flowchartLink.toString());
                            Log.v("sharing", "shortLink:" + link.toString());
                            Share.openShareDialog(context, link.toString(), context.getString(R.string.share_message), R.string.share_design);
                        } else {
                            onEventListener.onFailure("");

                        }
                    }

                });

    }
}

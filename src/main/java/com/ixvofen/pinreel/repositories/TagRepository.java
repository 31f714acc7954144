/*
 * Loads the tag list, first from an in-memory list and otherwise through SimpleCache backed by
 * TagService, decoding the JSON array into Tag objects. getTags serves tagMemCache when it is set
 * and no refresh is forced. Otherwise the SimpleCache listener decodes the result, stores it in
 * tagMemCache on success, and passes a Resource with the original status to the caller.
 */
package com.ixvofen.pinreel.repositories;

import android.app.Application;

import com.ixvofen.pinreel.entities.Tag;
import com.ixvofen.pinreel.helpers.AppExecutors;
import com.ixvofen.pinreel.listeners.OnDoneListener;
import com.ixvofen.pinreel.listeners.OnEventListener;
import com.ixvofen.pinreel.network.Resource;
import com.ixvofen.pinreel.network.SimpleCache;
import com.ixvofen.pinreel.network.Status;
import com.ixvofen.pinreel.services.TagService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagRepository {


    AppExecutors mAppExecutors = AppExecutors.getInstance();
    Application application;
    TagService tagService;

    //in-memory copy of the last successfully loaded tags
    List<Tag> tagMemCache = null;

    //singleton
    static TagRepository repo;

    /**
     * The first call creates the shared instance with the given application; later calls return it
     * and ignore their argument.
     */
    public static TagRepository getInstance(Application application) {
        if (repo == null)
            repo = new TagRepository(application);
        return repo;
    }


    public TagRepository(Application application) {
        this.application = application;
        tagService = new TagService(application);
    }

    public void getTags(boolean forceRefresh, OnDoneListener<Resource<List<Tag>>> onDoneListener) {
        if (application == null) {
            return;
        }

        // A forced refresh skips the memory copy. Otherwise the listener is called directly with
        // SUCCESS before this method returns, rather than later through SimpleCache.
        if (tagMemCache != null && !forceRefresh) {
            onDoneListener.onSuccess(
                    new Resource<>(
                            Status.SUCCESS,
                            tagMemCache,
                            null
                    ));
            return;
        }
        new SimpleCache<String, List<Tag>>(
                "tags",
                forceRefresh,
                application,
                mAppExecutors,
                new OnDoneListener<Resource<String>>() {
                    @Override
                    public void onSuccess(Resource<String> data) {

                        // Only a SUCCESS result replaces the memory copy. If decoding fails, the
                        // copy becomes null, so the next call goes through SimpleCache again. The
                        // caller's list comes from a second decodeTags call, so it is a separate
                        // list object from tagMemCache.
                        if (data.status == Status.SUCCESS)
                            tagMemCache = decodeTags(data.data);
                        onDoneListener.onSuccess(
                                new Resource<>(
                                        data.status,
                                        decodeTags(data.data),
                                        null
                                ));
                    }
                }
        ) {
            @Override
            protected void createCall(String u, OnEventListener onEventListener) {
                tagService.getTagsJSON(onEventListener);
            }
        };

    }

    /**
     * Null input, or text that is not a JSON array, yields null, while an empty array "[]" yields
     * an empty list. Each element is cast to JSONObject; a non-object element throws
     * ClassCastException, which this catch does not handle.
     */
    public List<Tag> decodeTags(String rawData) {
        if (rawData == null) return null;
        try {
            JSONArray jsonArray = new JSONArray(rawData);

            List<Tag> tags = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                Tag tag = new Tag();
                tag.fromJSON((JSONObject) jsonArray.get(i));
                tags.add(tag);
            }
            return tags;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


}

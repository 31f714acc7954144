/*
 * Sends schedule requests to the backend and hands the results to listeners. insertSchedule builds
 * its own multipart OkHttp request on the network executor. The request carries the schedule JSON
 * and an optional media file, and the new id or failure message is posted back through the
 * main-thread executor. The get, list and delete calls instead go through BaseService, whose
 * response and error callbacks forward to the caller's listener. Every method returns at once, and
 * results arrive only through listeners.
 */
package com.ixvofen.pinreel.services;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.ixvofen.pinreel.Config;
import com.ixvofen.pinreel.FileUtils;
import com.ixvofen.pinreel.entities.Schedule;
import com.ixvofen.pinreel.helpers.AppExecutors;
import com.ixvofen.pinreel.helpers.Decoder;
import com.ixvofen.pinreel.listeners.OnDoneListener;
import com.ixvofen.pinreel.listeners.OnEventListener;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleService {
    Context context;
    BaseService baseService;
    /**
     * Static, so every ScheduleService shares it; each constructor call reassigns it from
     * AppExecutors.getInstance().
     */
    static AppExecutors appExecutors;
    static final String TAG = "Schedule Service";

    public ScheduleService(Context context) {
        baseService = new BaseService(context);
        appExecutors = AppExecutors.getInstance();
        this.context = context;
    }

    /**
     * Insert a schedule
     *
     * @param schedule
     * @param onEventListener
     */
    public void insertSchedule(Schedule schedule, File postFile, OnEventListener<Long> onEventListener) {
        // Request building and the blocking execute call run on the networkIO executor, so
        // insertSchedule returns immediately. Each listener callback below is re-posted to
        // mainThread.
        appExecutors.networkIO().execute(new Runnable() {
            @Override
            public void run() {
                Log.v("save", "inserting schedule");
                MultipartBody.Builder builder =
                        new MultipartBody.Builder();
                builder.setType(MultipartBody.FORM);
                // The schedule goes as one text form field named add holding its JSON; the reply
                // is read back for the new id under the same key (see data.add below).
                builder.addFormDataPart("add", schedule.toJSONObject().toString());

                try {
                    // The file part is optional. If FileUtils.getMimeType gives mp4 (case
                    // ignored), the file goes as vid.mp4 with video/mp4; any other type goes as
                    // post.jpg with image/jpg. If getMimeType returns null or throws, the catch
                    // below swallows it and the request is sent with no file part.
                    if (postFile != null) {
                        // add the file
                        if (FileUtils.getMimeType(context, Uri.fromFile(postFile)).equalsIgnoreCase("mp4")) {
                            builder.addFormDataPart("post_file", "vid.mp4",
                                    RequestBody.create(MediaType.parse("video/mp4"), postFile));
                        } else {
                            builder.addFormDataPart("post_file", "post.jpg",
                                    RequestBody.create(MediaType.parse("image/jpg"), postFile));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                RequestBody requestBody = builder.build();

                // The bearer token is read from UserService at send time, so a token saved after
                // this service was built is still used.
                Request request = new Request.Builder()
                        .header("Authorization", "Bearer " + UserService.loadApiToken(context))
                        .url(Config.root(Config.API_ROOT, "https://service.example/api") + "/schedules")
                        .post(requestBody)
                        .build();

                // A fresh client is built for each upload, with a 10 s connect limit and 30 s
                // write and read limits.
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .writeTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .build();

                // The call is executed through the Firebase Performance wrapper so it is traced;
                // try-with-resources closes the response on every path.
                try (Response response = FirebasePerfOkHttpClient.execute(client.newCall(request))) {
                    // HTTP-level failure: only the message and code are logged, and the listener
                    // gets an empty message.
                    if (!response.isSuccessful()) {
                        Log.v("save", "msg: " + response.message());
                        Log.v("save", "code: " + response.code());
                        appExecutors.mainThread().execute(new Runnable() {
                            @Override
                            public void run() {
                                onEventListener.onFailure("");
                            }
                        });
                    } else {
                        JSONObject resData = new JSONObject(response.body().string());
                        // A 2xx reply can still report an error in its JSON status field. Only
                        // status 200 counts as success; any other value forwards the server's
                        // message string.
                        if (resData.getInt("status") == 200) {
                            // If data is missing or null, neither onSuccess nor onFailure is
                            // called.
                            if (resData.has("data") && !resData.isNull("data")) {
                                // The new schedule id is read from data.add, so a body of
                                // {status:200,data:{add:42}} gives onSuccess(42).
                                long id = Decoder.getLong(resData.getJSONObject("data"), "add");
                                appExecutors.mainThread().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        onEventListener.onSuccess(id);
                                    }
                                });
                            }
                        } else {

                            String msg = resData.getString("message");
                            Log.v("save", "error: " + msg);
                            appExecutors.mainThread().execute(new Runnable() {
                                @Override
                                public void run() {
                                    onEventListener.onFailure(msg);
                                }
                            });
                        }
                    }

                } catch (JSONException | IOException e) {
                    // Covers unreadable bodies, malformed JSON and missing status or message keys;
                    // in each of these cases the listener gets an empty failure message.
                    e.printStackTrace();
                    appExecutors.mainThread().execute(new Runnable() {
                        @Override
                        public void run() {
                            onEventListener.onFailure("");
                        }
                    });
                }

            }
        });
    }

    /**
     * Fetches all schedules as a JSON array and passes on its string form, leaving parsing to the
     * caller.
     */
    public void getAllSchedulesJSON(OnEventListener<String> onDoneListener) {
        Log.v(TAG, "getting schedules data");
        baseService.GET("/schedules", null, 10000, false, new BaseService.ResponseArrayListener() {
            @Override
            public void onResponse(JSONArray data) {
                Log.v(TAG, "data:" + data.toString());
                onDoneListener.onSuccess(data.toString());
            }

            @Override
            public boolean onError(String msg, int code, boolean handled) {
                Log.v(TAG, "error: " + msg);
                onDoneListener.onFailure(msg);
                // Returns true here, while getSchedule and deleteSchedule return false; the flag
                // goes back to BaseService.
                return true;
            }
        });
    }

    /**
     * Loads one schedule by id and fills a new Schedule from the response object. On error only a
     * log line is written, so getListener is never told of the failure.
     */
    public void getSchedule(long scheduleId, OnDoneListener<Schedule> getListener) {
        baseService.GET("/schedules/" + scheduleId, null, 10000, true, new BaseService.ResponseListener() {
            @Override
            public void onResponse(JSONObject data) {
                Log.v(TAG, "data:" + data.toString());
                Schedule schedule = new Schedule();
                schedule.fromJSON(data);
                getListener.onSuccess(schedule);
            }

            @Override
            public boolean onError(String msg, int code, boolean handled) {
                Log.v(TAG, "error: " + msg);
                return false;
            }
        });
    }

    public void deleteSchedule(long scheduleId, OnEventListener<Long> getListener) {
        Map<String, String> params = new HashMap<>();
        // Deletes by POSTing an empty parameter map to the id's delete path. Success reports the
        // same scheduleId that was passed in, not a value taken from the response.
        baseService.POST("/schedules/" + scheduleId + "/delete", params, new BaseService.ResponseListener() {
            @Override
            public void onResponse(JSONObject data) {
                getListener.onSuccess(scheduleId);
            }

            @Override
            public boolean onError(String msg, int code, boolean handled) {
                Log.v(TAG, "error: " + msg);
                getListener.onFailure(msg);
                return false;
            }
        });
    }
}

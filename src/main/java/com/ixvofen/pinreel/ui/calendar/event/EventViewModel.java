/*
 * Keeps the selected design size and event id for EventActivity and loads the event's templates
 * from SocialMediaCalendarRepository. getEvent requests the event for the current selectedSize. A
 * successful response with data passes its templates to the Callback set through
 * setOnRefreshDasboard, and setSelectedSize changes the size and repeats the request.
 */
package com.ixvofen.pinreel.ui.calendar.event;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.ixvofen.pinreel.entities.Event;
import com.ixvofen.pinreel.entities.Template;
import com.ixvofen.pinreel.listeners.OnDoneListener;
import com.ixvofen.pinreel.network.Resource;
import com.ixvofen.pinreel.network.Status;
import com.ixvofen.pinreel.repositories.SocialMediaCalendarRepository;

import java.util.List;

public class EventViewModel extends AndroidViewModel {
    SocialMediaCalendarRepository repo;
    /**
     * 1-based, as the server's size parameter.
     */
    int selectedSize = 1;
    long eventId;

    public EventViewModel(Application application) {
        super(application);
        repo = new SocialMediaCalendarRepository(application);
    }

    Callback callback;

    public interface Callback {
        void onLoaded(List<Template> templates);
    }

    public void getEvent(long eventId) {
        this.eventId = eventId;
        // callback is called without a null check, so it must be set before the response arrives;
        // failed or data-less responses never reach it.
        repo.getEvent(eventId, selectedSize, true, new OnDoneListener<Resource<Event>>() {
            @Override
            public void onSuccess(Resource<Event> object) {
                if (object.data != null && object.status == Status.SUCCESS) {
                    callback.onLoaded(object.data.templates);

                }
            }
        });
    }

    public void setSelectedSize(int size) {
        // Takes a 0-based strip position: position 2 becomes size 3, and when size 3 is already
        // selected nothing is requested.
        if (selectedSize == size + 1)
            return;
        selectedSize = size + 1;
        getEvent(eventId);
    }

    public void setOnRefreshDasboard(Callback callback) {
        this.callback = callback;
    }
}

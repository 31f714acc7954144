/*
 * Loads the social media calendar from SocialMediaCalendarRepository and forwards each result to
 * the one Callback registered by init. Each Resource is first reported by its status, then, if it
 * carries data, passed to onData and kept in the public calendar field.
 */
package com.ixvofen.pinreel.ui.calendar;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.ixvofen.pinreel.entities.SocialMediaCalendar;
import com.ixvofen.pinreel.listeners.OnDoneListener;
import com.ixvofen.pinreel.network.Resource;
import com.ixvofen.pinreel.network.Status;
import com.ixvofen.pinreel.repositories.SocialMediaCalendarRepository;

public class CalendarViewModel extends AndroidViewModel {

    //Repos
    SocialMediaCalendarRepository repo;
    //Data
    public SocialMediaCalendar calendar;
    //Listener
    Callback callback;

    public CalendarViewModel(Application application) {
        super(application);
        this.repo = new SocialMediaCalendarRepository(application);
    }

    public interface Callback{
        public void onLoading();
        public void onSuccess();
        public void onError(String message);
        public void onData(SocialMediaCalendar calendar);
    }

    /**
     * Stores the callback before loading, so results that arrive early still reach it; the load
     * uses forceUpdate false, and a later call replaces the callback.
     */
    public void init(Callback callback){
        this.callback=callback;
        getDashboardTemplates(false);
    }

    public void getDashboardTemplates(boolean forceUpdate) {
        repo.getSocialMediaCalendar(forceUpdate, new OnDoneListener<Resource<SocialMediaCalendar>>() {
            @Override
            public void onSuccess(Resource<SocialMediaCalendar> data) {
                // LOADING, SUCCESS and ERROR map to onLoading, onSuccess and onError; the error
                // message comes from the Resource.
                if(callback!=null) {
                    if (data.status == Status.LOADING)
                        callback.onLoading();
                    else if(data.status==Status.SUCCESS)
                        callback.onSuccess();
                    else if(data.status==Status.ERROR)
                        callback.onError(data.message);
                }
                // A result without data stops here, so calendar keeps the last data received, or
                // null on first load.
                if(data.data==null)return;
                if(callback!=null)
                    callback.onData(data.data);
                // calendar is assigned after onData returns, so code run inside onData still sees
                // the previous calendar, or null on the first load.
                calendar=data.data;
            }
        });
    }
}

/*
 * Keeps one indefinite snackbar anchored to the given view. check() shows it when BaseService
 * reports no internet and dismisses it when the device is online, and its Hide action dismisses it
 * by hand.
 */
package com.ixvofen.pinreel.ui.mainScreen;

import android.content.Context;
import android.view.View;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.services.BaseService;

public class NoInternetSnackbar {
    View contextView;
    Context context;
    Snackbar snackBar;

    public NoInternetSnackbar(Context context,View contextView){
        this.contextView = contextView;
        this.context = context;
        snackBar = Snackbar.make(contextView,R.string.error_no_internet, BaseTransientBottomBar.LENGTH_INDEFINITE).setAction(R.string.hide, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snackBar.dismiss();
            }
        });
    }
    /**
     * The isShown checks avoid showing the bar twice. After a manual hide, the next offline check
     * shows it again.
     */
    public void check(){
        if(BaseService.isInternetAvailable(context)){
            if(snackBar.isShown()) snackBar.dismiss();
        }else{
            if(!snackBar.isShown()) snackBar.show();
        }
    }
}

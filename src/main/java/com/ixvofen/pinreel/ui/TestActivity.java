/*
 * Loads a Lottie animation from a raw resource, plays it on a loop in a view, and logs its
 * warnings and a composition summary. The composition loads asynchronously, and all setup happens
 * in the listener once it arrives, so the view shows nothing until then.
 */
package com.ixvofen.pinreel.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieListener;
import com.airbnb.lottie.TextDelegate;
import com.ixvofen.pinreel.R;

import java.util.ArrayList;

public class TestActivity extends Activity {
    LottieAnimationView lottieAnimationView;
    LottieDrawable drawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        lottieAnimationView =  findViewById(R.id.animation_view);

        LottieCompositionFactory.fromRawRes(TestActivity.this,R.raw.story1).addListener(new LottieListener<LottieComposition>() {
            @Override
            public void onResult(LottieComposition result) {
                drawable=new LottieDrawable();
                drawable.setComposition(result);
                // A repeat count of -1 loops forever, and RESTART jumps back to the first frame on
                // each loop.
                drawable.setRepeatCount(-1);
                drawable.setRepeatMode(LottieDrawable.RESTART);
                lottieAnimationView.setImageDrawable(drawable);
                drawable.playAnimation();
                // Image assets for the animation are looked up under the images/ folder of the app
                // assets.
                drawable.setImagesAssetsFolder("images/");
                ArrayList<String> warnings= result.getWarnings();
                for(int i=0;i<warnings.size();i++){
                    Log.v("warning",warnings.get(i));
                }
                // An empty warning list is logged explicitly, so a clean load still leaves a log
                // line.
                if(warnings.size()==0){
                    Log.v("warning","no warnings");
                }
                Log.v("layers",result.toString());

                // Replaces the text "Text" in text layers with a fixed string, then draws the
                // animation at 1.2 times its size.
                TextDelegate textDelegate = new TextDelegate(drawable);
                textDelegate.setText("Text","Jordan");
                drawable.setTextDelegate(textDelegate);
                drawable.setScale(1.2f);
            }
        });
    }
}

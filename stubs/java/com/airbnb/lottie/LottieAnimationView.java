// Stand-in for com.airbnb.lottie.LottieAnimationView of the project's Lottie fork.
package com.airbnb.lottie;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.ixvofen.pinreel.R;

/**
 * Shows a LottieDrawable. Reads app:lottie_rawRes or app:lottie_fileName (a file under assets),
 * app:lottie_loop and app:lottie_autoPlay from the layout.
 */
public class LottieAnimationView extends AppCompatImageView {
    private final LottieDrawable lottieDrawable = new LottieDrawable();

    public LottieAnimationView(Context context) {
        this(context, null);
    }

    public LottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LottieAnimationView);
        int rawRes = a.getResourceId(R.styleable.LottieAnimationView_lottie_rawRes, 0);
        String fileName = a.getString(R.styleable.LottieAnimationView_lottie_fileName);
        boolean loop = a.getBoolean(R.styleable.LottieAnimationView_lottie_loop, false);
        boolean autoPlay = a.getBoolean(R.styleable.LottieAnimationView_lottie_autoPlay, false);
        a.recycle();
        LottieTask<LottieComposition> task = rawRes != 0 ? LottieCompositionFactory.fromRawRes(context, rawRes)
                : fileName != null ? LottieCompositionFactory.fromAsset(context, fileName) : null;
        if (task != null) {
            task.addListener(composition -> {
                lottieDrawable.setComposition(composition);
                setImageDrawable(lottieDrawable);
            });
        }
        if (loop) {
            lottieDrawable.setRepeatCount(LottieDrawable.INFINITE);
        }
        if (autoPlay) {
            // With no composition set this plays nothing, since LottieDrawable.playAnimation
            // returns at once; the library's view instead keeps the request and plays once its
            // composition loads.
            playAnimation();
        }
    }

    public void playAnimation() {
        lottieDrawable.playAnimation();
    }

    public void setFrame(int frame) {
        lottieDrawable.setFrame(frame);
    }

    public int getFrame() {
        return lottieDrawable.getFrame();
    }

    public void addAnimatorUpdateListener(ValueAnimator.AnimatorUpdateListener listener) {
        lottieDrawable.addAnimatorUpdateListener(listener);
    }

    public void setFontAssetDelegate(FontAssetDelegate delegate) {
        lottieDrawable.setFontAssetDelegate(delegate);
    }
}

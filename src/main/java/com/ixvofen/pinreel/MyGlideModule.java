/*
 * Hooks into Glide as an AppGlideModule whose applyOptions leaves every GlideBuilder default
 * unchanged.
 */
package com.ixvofen.pinreel;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.AppGlideModule;

public class MyGlideModule extends AppGlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }
}

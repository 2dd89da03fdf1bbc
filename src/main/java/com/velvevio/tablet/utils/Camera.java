/*
 * Opens the device camera through an image-capture intent started from the fragment with request
 * code 0, so the result arrives in that fragment's onActivityResult.
 */
package com.velvevio.tablet.utils;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

public class Camera {

    private Context mContext;
    private Fragment mFragment;

    public Camera(Context context, Fragment fragment) {
        mContext = context;
        mFragment = fragment;
    }

    public void start() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        mFragment.startActivityForResult(intent, 0);
    }
}

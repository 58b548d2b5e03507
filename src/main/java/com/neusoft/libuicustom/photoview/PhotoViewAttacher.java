package com.neusoft.libuicustom.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.*;
import android.widget.*;

public class PhotoViewAttacher {
    public PhotoViewAttacher(ImageView v) {}
    public interface OnPhotoTapListener {}
}

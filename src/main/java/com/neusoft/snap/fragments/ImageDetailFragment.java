/*
 * Full-screen viewer for a single chat image with pinch zoom. newInstance stores the URL, an
 * original-available flag, a sent flag and a security flag as arguments, and onCreateView reads
 * them back before loading the image through the image loader. For a received image that has an
 * original, a button can load the full-size URL and mark the message as recorded in the local
 * database, so later openings go straight to the original. A successful load stores the bitmap and
 * its disk-cache path. The long-press dialog needs both of these, using them to save, share or
 * scan the image for a QR code.
 */
package com.neusoft.snap.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.Result;
import com.neusoft.androidlib.util.FileUtil;
import com.neusoft.libuicustom.photoview.PhotoViewAttacher;
import com.neusoft.nmaf.base.NmafBaseFragment;
import com.neusoft.nmaf.im.SnapCallBack;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.utils.MyImageUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.constant.FilePathConstant;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.utils.CIUtil;
import com.neusoft.snap.utils.IntentUtil;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.vo.MessageVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;

/**
 * 图片查看页面
 *
 */
public class ImageDetailFragment extends NmafBaseFragment {
    /**
     * Disk-cache file of the loaded image, set in onLoadingComplete; share copies from this path.
     */
    private String imagePath;
    /**
     * mIsSend, mHaveOriginal and mIsSecurity are static, so all instances share one value, written
     * by whichever instance ran onCreateView last.
     */
    private static boolean mIsSend;
    /**
     * Optional; it must be set through setMessageVO before the view is created to affect the
     * original button and the switch to the original URL.
     */
    private MessageVO mMessageVO;
    /**
     * Last bitmap delivered by the loader, used by save and the QR scan and recycled in onDestroy.
     */
    private Bitmap mBitmap = null;
    private String mImageUrl;
    private static int mHaveOriginal;
    /**
     * Becomes true only after a successful load; the long-press handler checks it before opening
     * the dialog.
     */
    private boolean imageLoadFalg = false;
    private static boolean mIsSecurity;

    public void setMessageVO(MessageVO vo) {
        mMessageVO = vo;
    }

    public static ImageDetailFragment newInstance(String imageUrl, int haveOriginal, boolean isSend, boolean isSecurity) {
        final ImageDetailFragment f = new ImageDetailFragment();

        final Bundle args = new Bundle();
        args.putString("url", imageUrl);
        // Key spelled "haveOriginl"; onCreateView reads the same spelling, so both must change
        // together.
        args.putInt("haveOriginl", haveOriginal);
        args.putBoolean("isSend", isSend);
        args.putBoolean("isSecurity", isSecurity);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.image_detail_fragment, container, false);
        final ImageView mImageView = (ImageView) rootView.findViewById(R.id.image);
        final PhotoViewAttacher mAttacher = new PhotoViewAttacher(mImageView);
        final ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.loading);
        final TextView mOriginalTv = (TextView) rootView.findViewById(R.id.large_img_original);
        final DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.color.black)
                .showImageForEmptyUri(R.drawable.msg_image_default)
                .showImageOnFail(R.drawable.msg_image_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        mIsSecurity = getArguments().getBoolean("isSecurity");
        // Without arguments the URL defaults to null, the original flag to 0 and the sent flag to
        // true.
        mImageUrl = getArguments() != null ? getArguments().getString("url") : null;
        mHaveOriginal = getArguments() != null ? getArguments().getInt("haveOriginl") : 0;
        mIsSend = getArguments() == null ? true : getArguments().getBoolean("isSend");
        // The original button's visibility is set only for received images. It is shown when an
        // original exists (flag 1), the message is known and its record state is 0; for sent
        // images the layout's own visibility stays.
        if (!mIsSend) {
            mOriginalTv.setVisibility((mHaveOriginal == 1) && mMessageVO != null && mMessageVO.getRecordState() == 0 ? View.VISIBLE : View.GONE);
        }
        // FLAG_SECURE blocks screenshots of the host window. It is cleared explicitly in the other
        // case because the flag lives on the activity window, not on this fragment.
        if (mIsSecurity) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        // A single tap on the photo closes the whole activity.
        mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View arg0, float arg1, float arg2) {
                getActivity().finish();
            }

            @Override
            public void onOutsidePhotoTap() {
            }
        });
        // Secure images get no long-press menu at all, so they cannot be saved, shared or scanned.
        if (!getArguments().getBoolean("isSecurity")) {
            mAttacher.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Returning false leaves the long press unconsumed, so other handlers still
                    // receive it.
                    if (getActivity() != null && imageLoadFalg) {
                        showOperatorDialog();
                    }
                    return false;
                }
            });
        }
        mOriginalTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOriginalTv.setVisibility(View.GONE);
                loadImage(getOriginalUrl(mImageUrl), mImageView, progressBar, mAttacher, options);
                if (mMessageVO != null) {
                    mMessageVO.setRecordState(1);
                    // Record state 1 is written both in memory and in the database, so the next
                    // time this message opens the check below loads the original directly and
                    // hides the button.
                    SnapDBManager.getInstance(getActivity()).updateMessageRecorded(mMessageVO.getBothId(),mMessageVO.getMid());
                }
            }
        });
        // Example: a message already marked 1 with URL ".../abc?x=1" is loaded from the
        // original-image URL built for id "abc".
        if(mMessageVO != null && mMessageVO.getRecordState() == 1){
            mImageUrl = getOriginalUrl(mImageUrl);
        }
        loadImage(mImageUrl, mImageView, progressBar, mAttacher, options);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Frees the last loaded bitmap's pixels and then requests a garbage collection before
        // normal teardown.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
        System.gc();
        super.onDestroy();
    }

    /**
     * Builds a dialog of image actions: save, share, a hidden forward entry, and a QR entry that
     * is shown only when a code is found. The dialog is shown before the scan runs. If decoding
     * throws, the error is printed and the QR entry keeps its layout visibility.
     */
    public void showOperatorDialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style.long_click_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_image_operate);
        TextView saveTv = (TextView) dialog.findViewById(R.id.image_operate_save);
        TextView shareTv = (TextView) dialog.findViewById(R.id.image_operate_share);
        TextView forwardTv = (TextView) dialog.findViewById(R.id.image_operate_forward);
        final TextView qrcodeTv = (TextView) dialog.findViewById(R.id.image_operate_qrcode);
        // 分享
        shareTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                share();
            }
        });
        // 保存
        saveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                savePhoto();
            }
        });
        // 转发
        forwardTv.setVisibility(View.GONE);
        forwardTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        try {
            // Scans the in-memory bitmap, not the cached file, so it depends on mBitmap from the
            // last successful load.
            final Result scanResult = MyImageUtils.scanQRBitmap(mBitmap);
            if (scanResult != null) {
                qrcodeTv.setVisibility(View.VISIBLE);
                qrcodeTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null)
                            dialog.dismiss();
                        // Passes the scan result's string form to the QR handling screen.
                        IntentUtil.gotoQRCode(getActivity(), scanResult.toString());

                    }
                });
            } else
                qrcodeTv.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存图片
     */
    private void savePhoto() {
        // Does nothing when no bitmap has loaded; the success toast names the app's image folder.
        // The analytics event fires once the save is started, whatever its outcome.
        if (mBitmap != null) {
            MyImageUtils.saveImageToGallery(getActivity(), mBitmap, new SnapCallBack() {
                @Override
                public void onSuccess(Object data) {
                    String imageDirPath = FilePathConstant.getImagePath().getAbsolutePath();
                    SnapToast.showToast(SnapApplication.context, "图片已保存至" + imageDirPath + "文件夹");
                }

                @Override
                public void onError(int code, String error) {
                    SnapToast.showToast(SnapApplication.context,"图片保存失败");
                }
            });
            CIUtil.eventCustom("DOWNLOAD_FILE");
        }
    }

    /**
     * 图片分享
     */
    private void share() {
        // Copies the cached image into the app's image folder under a fixed name, replacing any
        // earlier copy, then offers it through a send chooser. For a type of jpg the copy is named
        // temp.jpg. Any failure, including a missing source file, is caught and printed, and
        // nothing is shared.
        try {
            File saveFileDir = new File(FilePathConstant.getImagePath().getAbsolutePath());
            if (!saveFileDir.exists())
                saveFileDir.mkdirs();
            File resourceFile = new File(imagePath);
            String mimeType = MyImageUtils.getImageTypeWithMime(resourceFile.getAbsolutePath());
            String fileName = "temp" + "." + mimeType;
            FileUtil.createFileByDeleteOldFile(saveFileDir.getAbsolutePath() + File.separator + fileName);
            boolean result = FileUtil.copyFile(resourceFile, saveFileDir.getAbsolutePath(), fileName);
            if (result) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // A content URI from the file helper is attached instead of the raw path.
                Uri uri = FileUtil.getUriForFile(mCtx, new File(saveFileDir.getAbsolutePath(), fileName));
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.setType("image/*");
                startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.image_operate_share)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the progress bar while loading. A failure maps the loader's reason to a toast message
     * and shows the default image. On success it keeps the bitmap and the disk-cache path and
     * enables the long-press menu.
     */
    private void loadImage(String url, final ImageView mImageView, final ProgressBar progressBar, final PhotoViewAttacher mAttacher, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(url, mImageView, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                String message = null;
                switch (failReason.getType()) {
                    case IO_ERROR:
                        message = "下载错误";
                        break;
                    case DECODING_ERROR:
                        message = "图片无法显示";
                        break;
                    case NETWORK_DENIED:
                        message = "网络有问题，无法下载";
                        break;
                    case OUT_OF_MEMORY:
                        message = "图片太大无法显示";
                        break;
                    case UNKNOWN:
                        message = "未知的错误";
                        break;
                }
                // The fragment may have detached by the time loading fails, so the toast needs an
                // activity check.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT)
                            .show();
                }
                mImageView.setImageResource(R.drawable.msg_image_default);
                // The zoom attacher is refreshed after each drawable change so its scaling matches
                // the new image.
                mAttacher.update();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                imageLoadFalg = true;
                progressBar.setVisibility(View.GONE);
                mBitmap = loadedImage;
                // The lookup can return null when the image is not in the disk cache, and then
                // imagePath keeps its previous value.
                File cacheFile = ImageLoader.getInstance().getDiskCache().get(imageUri);
                if (cacheFile != null) {
                    imagePath = cacheFile.getAbsolutePath();
                }
                mAttacher.update();
            }
        });
    }

    /**
     * Takes the last path segment and drops its query. For ".../img/abc123?size=s", the segment is
     * "abc123?size=s", so the id is "abc123", which is passed to the original-image URL builder.
     */
    private String getOriginalUrl(String imageUrl) {
        String[] splitStrArr = imageUrl.split("/");
        String imgId = splitStrArr[splitStrArr.length - 1].split("\\?")[0];
        return UrlConstant.getOriginalImgUrl(imgId);
    }
}

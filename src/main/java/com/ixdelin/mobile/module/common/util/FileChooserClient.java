package com.ixdelin.mobile.module.common.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ixdelin.mobile.module.common.multi_image_selector.CameraImageSelector;
import com.ixdelin.mobile.module.common.multi_image_selector.ImageSelector;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class FileChooserClient extends WebChromeClient {
    private ValueCallback<Uri[]> uploadCallbacks;
    private ValueCallback<Uri> uploadCallback;
    private Activity activity;
    private Fragment fragment;
    private Toolbar toolbar;
    private boolean isVideoChooser;

    public FileChooserClient(Activity activity) {
        this.activity = activity;
    }

    public FileChooserClient(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    // the fragment's, or else the activity's
    private RxPermissions permissions() {
        return fragment != null ? new RxPermissions(fragment) : new RxPermissions((FragmentActivity) activity);
    }

    private Context host() {
        return fragment != null ? fragment.getContext() : activity;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        final String requestOrigin = origin;
        final GeolocationPermissions.Callback permissionCallback = callback;
        Context context = activity != null ? activity : (fragment != null ? fragment.getActivity() : null);
        if (context == null) {
            permissionCallback.invoke(requestOrigin, false, false);
        } else {
            new AlertDialog.Builder(context)
                    .setMessage(requestOrigin + " wants to use your location")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            permissionCallback.invoke(requestOrigin, true, false);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            permissionCallback.invoke(requestOrigin, false, false);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            permissionCallback.invoke(requestOrigin, false, false);
                        }
                    })
                    .show();
        }
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }


    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        uploadCallbacks = filePathCallback;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");

        Intent[] intentArray = new Intent[0];

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "File Chooser");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

        String[] acceptTypes = fileChooserParams.getAcceptTypes();
        if (acceptTypes[0].contains("video")) {
            openVideoChooser();
            isVideoChooser = true;
        } else if (acceptTypes[0].contains("image")) {
            openImageChooser();
            isVideoChooser = false;
        } else {
            openFileChooser();
            isVideoChooser = false;
        }

        return true;
    }


    @SuppressLint("CheckResult")
    private void openVideoChooser() {
        permissions()
                .request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            pickImagesAlt();
                        } else {
                            uploadCallbacks.onReceiveValue(null);
                            Uri packageURI = Uri.fromParts("package", host().getPackageName(), null);
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            host().startActivity(intent);
                        }

                    }
                });
    }

    @SuppressLint("CheckResult")
    private void openImageChooser() {
        permissions()
                .request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            pickImages();
                        } else {
                            uploadCallbacks.onReceiveValue(null);
                            Uri packageURI = Uri.fromParts("package", host().getPackageName(), null);
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            host().startActivity(intent);
                        }

                    }
                });
    }

    @SuppressLint("CheckResult")
    private void openFileChooser() {
        permissions()
                .request(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            startFileIntent();
                        } else {
                            uploadCallbacks.onReceiveValue(null);
                            Uri packageURI = Uri.fromParts("package", host().getPackageName(), null);
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            host().startActivity(intent);
                        }

                    }
                });
    }

    private void pickImages() {
        if (activity != null) {
            ImageSelector.create(activity).showCamera(true).multi().start(activity, 1);
        } else if (fragment != null) {
            ImageSelector.create(fragment.getActivity()).showCamera(true).multi().start(fragment, 1);
        }
    }

    private void pickImagesAlt() {
        if (activity != null) {
            CameraImageSelector.create(activity).showCamera(true).multi().start(activity, 1);
        } else if (fragment != null) {
            CameraImageSelector.create(fragment.getActivity()).showCamera(true).multi().start(fragment, 1);
        }
    }

    private void startFileIntent() {
        Intent intent = new Intent();
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        if (activity != null) {
            activity.startActivityForResult(intent, 1);
        } else if (fragment != null) {
            fragment.startActivityForResult(intent, 1);
        }
    }

    public ValueCallback<Uri[]> getUploadCallbacks() {
        return uploadCallbacks;
    }

    public ValueCallback<Uri> getUploadCallback() {
        return uploadCallback;
    }

    public void setUploadCallbacks(ValueCallback<Uri[]> uploadCallbacks) {
        this.uploadCallbacks = uploadCallbacks;
    }

    public void setUploadCallback(ValueCallback<Uri> uploadCallback) {
        this.uploadCallback = uploadCallback;
    }

    private static Uri getImageUri(Context context, String filePath) {
        Cursor cursor = context.getContentResolver().query(
                Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{Images.Media._ID},
                Images.Media.DATA + "=? ",
                new String[]{filePath}, null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(Images.Media._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (new File(filePath).exists()) {
                ContentValues values = new ContentValues();
                values.put(Images.Media.DATA, filePath);
                return context.getContentResolver().insert(
                        Images.Media.EXTERNAL_CONTENT_URI,
                        values);
            } else {
                return null;
            }
        }
    }

    private static Uri getVideoUri(Context context, String filePath) {
        Cursor cursor = context.getContentResolver().query(
                Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{Video.Media._ID},
                Images.Media.DATA + "=? ",
                new String[]{filePath}, null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(Video.Media._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/video/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (new File(filePath).exists()) {
                ContentValues values = new ContentValues();
                values.put(Video.Media.DATA, filePath);
                return context.getContentResolver().insert(
                        Video.Media.EXTERNAL_CONTENT_URI,
                        values);
            } else {
                return null;
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            if (getUploadCallback() != null) {
                getUploadCallback().onReceiveValue(null);
            } else if (uploadCallbacks != null) {
                uploadCallbacks.onReceiveValue(null);
            }
            return;
        }

        Uri[] result = null;

        if (requestCode == 2 || requestCode == 1) {
            ArrayList<String> path = data.getStringArrayListExtra("select_result");
            if (path != null && path.size() > 0) {
                result = new Uri[path.size()];
                int count = 0;
                for (int i = 0; i < path.size(); i++) {
                    Uri uri = null;
                    if (activity != null) {
                        if (isVideoChooser) {
                            uri = getVideoUri(activity, path.get(i));
                        } else {
                            uri = getImageUri(activity, path.get(i));
                        }
                    } else if (fragment != null) {
                        if (isVideoChooser) {
                            uri = getVideoUri(fragment.getActivity(), path.get(i));
                        } else {
                            uri = getImageUri(fragment.getActivity(), path.get(i));
                        }
                    }
                    if (uri != null)
                        result[count++] = uri;
                }
                result = Arrays.copyOf(result, count);
            } else if (data.getData() != null) {
                result = new Uri[]{data.getData()};
            } else {
                if (getUploadCallback() != null) {
                    getUploadCallback().onReceiveValue(null);
                    setUploadCallback(null);
                } else if (uploadCallbacks != null) {
                    uploadCallbacks.onReceiveValue(null);
                }
                return;
            }

            switch (requestCode) {
                case 1:
                    getUploadCallbacks().onReceiveValue(result);
                    setUploadCallbacks(null);
                    break;

                case 2:
                    getUploadCallback().onReceiveValue(result.length > 0 ? result[0] : null);
                    setUploadCallback(null);
                    break;
            }
        } else {
            ValueCallback<Uri> callback = getUploadCallback();

            if (callback == null) {
                return;
            }

            callback.onReceiveValue(null);
            setUploadCallback(null);
        }
    }
}

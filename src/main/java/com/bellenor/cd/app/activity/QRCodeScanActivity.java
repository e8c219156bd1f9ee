/*
 * Scans a QR code with the back camera and hands its text back to the calling activity as a
 * parcelable result. onCreate sets RESULT_CANCELED and starts the camera, asking for camera
 * permission first if needed; the permission receiver, registered only between onStart and onStop,
 * retries the start or shows a denial dialog. Once the camera provider is ready, preview and frame
 * analysis are bound to the activity lifecycle, and frames go to an ML Kit scanner limited to QR
 * codes on one background thread. A detected code is accepted only when its bounding box falls
 * inside the on-screen overlay square mapped into image pixels, and then the activity finishes
 * with RESULT_OK.
 */
package com.bellenor.cd.app.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.media.Image;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.camera.core.AspectRatio;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bellenor.cd.app.activity.base.BaseActivityWithActionBar;
import com.bellenor.cd.app.dialog.PermissionDeniedDialog;
import com.bellenor.cd.app.utils.ContextUtils;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.ActivityUtils;
import com.bellenor.liban.utils.LogUtils;
import com.google.android.material.snackbar.Snackbar;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import cz.cd.mujvlak.an.R;
import cz.cd.mujvlak.an.databinding.QrcodeScanActivityBinding;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class QRCodeScanActivity extends BaseActivityWithActionBar {
    private static final String TAG = "QRCodeScanActivity";

    private QrcodeScanActivityBinding binding;
    private String analyticsScreenName;
    /**
     * Created together with analysisExecutor inside the camera provider listener, so both stay
     * null if the camera never started.
     */
    private BarcodeScanner barcodeScanner;
    private ExecutorService analysisExecutor;

    /**
     * The extra keys must match the ones read in onCreate; the toast is optional and is shown as a
     * Snackbar only when non-empty.
     */
    public static Intent createIntent(Context context, CharSequence title, CharSequence toast, String analyticsScreenName) {
        return new Intent(context, QRCodeScanActivity.class)
                .putExtra("title", title)
                .putExtra("toast", toast)
                .putExtra("analyticsScreenName", analyticsScreenName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = QrcodeScanActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        analyticsScreenName = getIntent().getStringExtra("analyticsScreenName");
        setTitle(getIntent().getCharSequenceExtra("title"));

        // Camera setup runs asynchronously through a listener, so the cancelled result below is in
        // place before any scan can replace it.
        startCameraAfterCheckingPermission();
        // Leaving without a scan reports cancelled; a successful scan overrides this with
        // RESULT_OK before finishing.
        setResult(Activity.RESULT_CANCELED);

        CharSequence toast = getIntent().getCharSequenceExtra("toast");
        if (!TextUtils.isEmpty(toast))
            Snackbar.make(binding.getRoot(), toast, Snackbar.LENGTH_LONG).show();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registered only while started, so permission results arriving while stopped are not
        // handled here.
        onRequestPermissionsResultReceiver.register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        onRequestPermissionsResultReceiver.unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Both may be null when permission was refused or the provider failed before they were
        // created; shutdown stops new analysis tasks from being accepted.
        if (analysisExecutor != null)
            analysisExecutor.shutdown();
        if (barcodeScanner != null)
            barcodeScanner.close();
    }

    @Override
    public String getOptTrackScreenName() {
        return analyticsScreenName;
    }

    private final OnRequestPermissionsResultReceiver onRequestPermissionsResultReceiver = new OnRequestPermissionsResultReceiver() {
        @Override
        public void onRequestPermissionsResultReceived(Context context, int requestCode,
                                                       String permissions[], int[] grantResults) {
            // Request code 0 matches the one passed to requestPermissions in
            // startCameraAfterCheckingPermission. The permission is re-checked instead of reading
            // grantResults.
            switch (requestCode) {
                case 0: {
                    if (!ContextUtils.isPermissionGranted(Manifest.permission.CAMERA)) {
                        PermissionDeniedDialog.show(getFragmentManagerForDialogs(), getText(R.string.permission_denied_camera), true);
                    } else {
                        // The permission is now granted, so this call takes the camera branch
                        // rather than asking again.
                        startCameraAfterCheckingPermission();
                    }
                }
            }
        }
    };

    private void startCameraAfterCheckingPermission() {
        if (ContextCompat.checkSelfPermission(
                this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            ListenableFuture<ProcessCameraProvider> cameraProviderFuture =
                    ProcessCameraProvider.getInstance(this);

            // The listener runs on the main executor, so the view binding and lifecycle binding
            // below are touched on the UI thread.
            cameraProviderFuture.addListener(() -> {
                        ProcessCameraProvider cameraProvider;
                        try {
                            cameraProvider = cameraProviderFuture.get();
                        } catch (Exception e) {
                            LogUtils.e(TAG, "Couldn't get cameraProvider", e);
                            getSimpleDialogs().showErrorMsgAndExit(getString(R.string.qr_scan_activity_error) + " (1)");
                            return;
                        }
                        Preview preview = new Preview.Builder()
                                .setTargetAspectRatio(AspectRatio.RATIO_4_3)
                                .build();
                        preview.setSurfaceProvider(binding.cameraView.getSurfaceProvider());
                        // The local copy is what the analyzer lambda captures, so each frame uses
                        // the scanner created in this run of the listener.
                        BarcodeScanner scanner = barcodeScanner = BarcodeScanning.getClient(
                                new BarcodeScannerOptions.Builder()
                                        .setBarcodeFormats(Barcode.FORMAT_QR_CODE)
                                        .build());
                        // With KEEP_ONLY_LATEST, frames arriving while one is still open are
                        // dropped; because the frame is closed only when the ML Kit task
                        // completes, analysis proceeds one frame at a time.
                        ImageAnalysis imageAnalysis =
                                new ImageAnalysis.Builder()
                                        .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                                        .build();
                        analysisExecutor = Executors.newSingleThreadExecutor();
                        imageAnalysis.setAnalyzer(
                                analysisExecutor,
                                imageProxy -> {
                                    processImageProxy(scanner, imageProxy);
                                });

                        try {
                            // Binding both use cases to the activity makes the camera start and
                            // stop with its lifecycle. The two exception types get different error
                            // suffixes, (2) and (3), so logs and messages show which one occurred.
                            cameraProvider.bindToLifecycle(this,
                                    CameraSelector.DEFAULT_BACK_CAMERA, preview, imageAnalysis);
                        } catch (IllegalStateException e) {
                            LogUtils.e(TAG, "Exception thrown while binding cameraProvider to lifecycle", e);
                            getSimpleDialogs().showErrorMsgAndExit(getString(R.string.qr_scan_activity_error) + " (2)");
                        } catch (IllegalArgumentException e) {
                            LogUtils.e(TAG, "Exception thrown while binding cameraProvider to lifecycle", e);
                            getSimpleDialogs().showErrorMsgAndExit(getString(R.string.qr_scan_activity_error) + " (3)");
                        }
                    },
                    ContextCompat.getMainExecutor(this));
        } else {
            // Request code 0 is what the permission receiver switches on.
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.CAMERA},
                    0);
        }
    }

    @SuppressLint("UnsafeOptInUsageError")
    private void processImageProxy(BarcodeScanner scanner, ImageProxy imageProxy) {
        Image mediaImage = imageProxy.getImage();
        if (mediaImage != null) {
            // Passing the rotation lets ML Kit detect on the upright image, so bounding boxes are
            // in upright coordinates; this is why width and height are swapped below for 90 and
            // 270.
            int rotationDegrees = imageProxy.getImageInfo().getRotationDegrees();
            InputImage image = InputImage.fromMediaImage(mediaImage, rotationDegrees);
            // Pass image to an ML Kit Vision API
            scanner.process(image)
                    .addOnSuccessListener(barcodes -> {
                        // Only the first detected code is examined, both for the overlay test and
                        // for the returned value.
                        if (barcodes.size() != 0) {
                            LogUtils.d(TAG, "QR code detected: " + barcodes.get(0).getDisplayValue());
                            // Posting to the root view queues the overlay measurements, result and
                            // finish on the UI thread.
                            binding.getRoot().post(() -> {
                                int overlayDistPx = binding.qrcodeScanOverlay.getSquarePadding();
                                int overlaySquarePx = Math.min(binding.qrcodeScanOverlay.getWidth(), binding.qrcodeScanOverlay.getHeight());
                                int width = image.getWidth();
                                int height = image.getHeight();
                                if (rotationDegrees == 90 || rotationDegrees == 270) {
                                    int temp = width;
                                    width = height;
                                    height = temp;
                                }
                                // Scales the overlay padding from view pixels to image pixels by
                                // the ratio of the image's short side to the overlay's short side.
                                // Example: an upright 480x640 image, a 1080 px short overlay side
                                // and 135 px padding give 480*135/1080 = 60.
                                float realOverlaySquarePx = (float)(Math.min(width, height) * overlayDistPx) / overlaySquarePx;
                                float realOverlaySquareX;
                                float realOverlaySquareY;
                                float realOverlaySquareSize;
                                // The square spans the short side minus padding on both ends and
                                // is centred along the long side. Continuing the example: X = 60,
                                // size = 480 - 120 = 360, Y = (640 - 360) / 2 = 140, so the square
                                // covers 60..420 by 140..500.
                                if (width <= height) {
                                    realOverlaySquareX = realOverlaySquarePx;
                                    realOverlaySquareY = (height - (width - 2 * realOverlaySquarePx)) / 2f;
                                    realOverlaySquareSize = width - 2 * realOverlaySquarePx;
                                } else {
                                    realOverlaySquareX = (width - (height - 2 * realOverlaySquarePx)) / 2f;
                                    realOverlaySquareY = realOverlaySquarePx;
                                    realOverlaySquareSize = height - 2 * realOverlaySquarePx;
                                }
                                // Accept the code only if it lies fully inside the overlay square
                                Rect boundingBox = barcodes.get(0).getBoundingBox();
                                // A code that sticks out of the square is ignored and scanning
                                // continues with the next frame.
                                if (boundingBox.left >= realOverlaySquareX && boundingBox.top >= realOverlaySquareY &&
                                        boundingBox.right <= realOverlaySquareX + realOverlaySquareSize &&
                                        boundingBox.bottom <= realOverlaySquareY + realOverlaySquareSize) {
                                    // The display value travels back as a
                                    // QRCodeScanActivityResult. It is set before finish so the
                                    // caller receives RESULT_OK instead of the cancelled default.
                                    ActivityUtils.setResultParcelable(this, Activity.RESULT_OK,
                                            new QRCodeScanActivityResult(barcodes.get(0).getDisplayValue()));
                                    finish();
                                }
                            });
                        }
                    })
                    .addOnFailureListener(e -> {
                        LogUtils.e(TAG, "processImageProxy: addOnFailureListener", e);
                        // A scanner failure is posted to the UI thread and reported with suffix
                        // (4).
                        binding.getRoot().post(() -> getSimpleDialogs().showErrorMsgAndExit(getString(R.string.qr_scan_activity_error) + " (4)"));
                    })
                    .addOnCompleteListener(task -> {
                        // Done in the completion listener, so it runs after both success and
                        // failure; until the frame is closed, the analyzer receives no new frame.
                        mediaImage.close();
                        imageProxy.close();
                    });
        }
    }

    /**
     * Carries the scanned text as its single field. save writes it and the reading constructor
     * reads it back, so both must stay in the same order if fields are added.
     */
    public static class QRCodeScanActivityResult extends ApiBase$ApiParcelable {
        public final String qrCodeContent;

        public QRCodeScanActivityResult(String qrCodeContent) {
            this.qrCodeContent = qrCodeContent;
        }

        @Override
        public void save(ApiDataIO$ApiDataOutput dst, int flags) {
            dst.write(qrCodeContent);
        }

        public QRCodeScanActivityResult(ApiDataIO$ApiDataInput src) {
            qrCodeContent = src.readString();
        }

        /**
         * Factory that rebuilds results through the reading constructor and creates typed arrays
         * of the requested size.
         */
        public static final ApiBase$ApiCreator<QRCodeScanActivityResult> CREATOR = new ApiBase$ApiCreator<QRCodeScanActivityResult>() {
            public QRCodeScanActivityResult create(ApiDataIO$ApiDataInput src) {
                return new QRCodeScanActivityResult(src);
            }
            public QRCodeScanActivityResult[] newArray(int size) {
                return new QRCodeScanActivityResult[size];
            }
        };
    }
}

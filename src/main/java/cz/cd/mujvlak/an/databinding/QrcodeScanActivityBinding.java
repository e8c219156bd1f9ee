/*
 * Inflates or binds the qrcode_scan_activity layout, a FrameLayout holding a camera PreviewView
 * and a QRCodeScanOverlay, and exposes both as non-null fields. inflate creates the tree and
 * passes its root to bind. bind looks up the two views by id and throws, naming whichever is
 * missing first.
 */
package cz.cd.mujvlak.an.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.viewbinding.ViewBindings;

import com.bellenor.cd.app.view.QRCodeScanOverlay;

import cz.cd.mujvlak.an.R;

public final class QrcodeScanActivityBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final PreviewView cameraView;

  @NonNull
  public final QRCodeScanOverlay qrcodeScanOverlay;

  private QrcodeScanActivityBinding(@NonNull FrameLayout rootView,
      @NonNull PreviewView cameraView, @NonNull QRCodeScanOverlay qrcodeScanOverlay) {
    this.rootView = rootView;
    this.cameraView = cameraView;
    this.qrcodeScanOverlay = qrcodeScanOverlay;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QrcodeScanActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QrcodeScanActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.qrcode_scan_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QrcodeScanActivityBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.cameraView;
      PreviewView cameraView = ViewBindings.findChildViewById(rootView, id);
      if (cameraView == null) {
        break missingId;
      }

      id = R.id.qrcode_scan_overlay;
      QRCodeScanOverlay qrcodeScanOverlay = ViewBindings.findChildViewById(rootView, id);
      if (qrcodeScanOverlay == null) {
        break missingId;
      }

      return new QrcodeScanActivityBinding((FrameLayout) rootView, cameraView, qrcodeScanOverlay);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

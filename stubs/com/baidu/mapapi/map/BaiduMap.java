// Stand-in for the Baidu map SDK's BaiduMap (not served by any registry): keeps the overlays, the map status and the info window of a MapView; draws no map tiles.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {
    private final MapView mapView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Overlay> overlays = new ArrayList<>();
    private MapStatus mapStatus = new MapStatus.Builder().build();
    private MapStatus startStatus;
    private boolean paused;
    private boolean myLocationEnabled;
    private InfoWindow infoWindow;
    private OnMapStatusChangeListener statusChangeListener;
    private OnMapTouchListener touchListener;
    private OnMarkerClickListener markerClickListener;

    /** Tells the status listener, after the change, where the map ended up (held while the view is paused). */
    private final Runnable finishChange = new Runnable() {
        @Override
        public void run() {
            MapStatus from = startStatus;
            startStatus = null;
            if (statusChangeListener != null) {
                statusChangeListener.onMapStatusChangeStart(from);
                statusChangeListener.onMapStatusChange(mapStatus);
                statusChangeListener.onMapStatusChangeFinish(mapStatus);
            }
        }
    };

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setMapStatus(MapStatusUpdate update) {
        changeStatus(update);
    }

    public void animateMapStatus(MapStatusUpdate update) {
        changeStatus(update);
    }

    private void changeStatus(MapStatusUpdate update) {
        if (startStatus == null) {
            startStatus = mapStatus;
        }
        mapStatus = update.applyTo(mapStatus);
        handler.removeCallbacks(finishChange);
        if (!paused) {
            handler.post(finishChange);
        }
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay(this);
        overlays.add(overlay);
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
    }

    /** What addOverlay put on the map and nothing has removed yet. */
    public List<Overlay> getOverlays() {
        return Collections.unmodifiableList(overlays);
    }

    public void clear() {
        overlays.clear();
        hideInfoWindow();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void showInfoWindow(InfoWindow window) {
        hideInfoWindow();
        infoWindow = window;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        window.view.setTranslationY(window.yOffset);
        mapView.addView(window.view, params);
    }

    public void hideInfoWindow() {
        if (infoWindow != null) {
            mapView.removeView(infoWindow.view);
            infoWindow = null;
        }
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        touchListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    void onTouch(MotionEvent event) {
        if (touchListener != null) {
            touchListener.onTouch(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP && markerClickListener != null) {
            Marker marker = markerAt(event.getX(), event.getY());
            if (marker != null) {
                markerClickListener.onMarkerClick(marker);
            }
        }
    }

    /** The top marker within 24dp of a point of the view; the centre of the view shows mapStatus.target (Mercator scale). */
    private Marker markerAt(float x, float y) {
        float density = mapView.getResources().getDisplayMetrics().density;
        double worldPx = 256 * density * Math.pow(2, mapStatus.zoom);
        double radius = 24 * density;
        for (int i = overlays.size() - 1; i >= 0; i--) {
            if (overlays.get(i) instanceof Marker) {
                LatLng p = ((Marker) overlays.get(i)).getPosition();
                double px = mapView.getWidth() / 2.0 + (p.longitude - mapStatus.target.longitude) / 360 * worldPx;
                double py = mapView.getHeight() / 2.0 - (mercator(p.latitude) - mercator(mapStatus.target.latitude)) / (2 * Math.PI) * worldPx;
                if (Math.hypot(px - x, py - y) <= radius) {
                    return (Marker) overlays.get(i);
                }
            }
        }
        return null;
    }

    private static double mercator(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    void setPaused(boolean paused) {
        this.paused = paused;
        if (paused) {
            handler.removeCallbacks(finishChange);
        } else if (startStatus != null) {
            handler.post(finishChange);
        }
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus mapStatus);

        void onMapStatusChange(MapStatus mapStatus);

        void onMapStatusChangeFinish(MapStatus mapStatus);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }
}

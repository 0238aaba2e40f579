// Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap: keeps the polylines, markers and camera it is
// given and draws them plainly on a blank view, fitting the camera's bounds into the view minus the padding.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    private final List<PolylineOptions> mPolylines = new ArrayList<>();
    private final List<MarkerOptions> mMarkers = new ArrayList<>();
    private CameraUpdate mCamera;
    private View mView;
    private float mCenterX, mCenterY;
    private double mScale;
    private LatLng mCenter;

    GoogleMap() {
    }

    /**
     * Returns nothing here; the real method returns a Polyline, and addMarker a Marker.
     */
    public void addPolyline(PolylineOptions options) {
        mPolylines.add(options);
        invalidate();
    }

    public void addMarker(MarkerOptions options) {
        mMarkers.add(options);
        invalidate();
    }

    public void moveCamera(CameraUpdate update) {
        // Kept until the next draw, so unlike Google Maps a bounds update never fails before the
        // map view has a size.
        mCamera = update;
        invalidate();
    }

    private void invalidate() {
        if (mView != null)
            mView.invalidate();
    }

    View createView(Context context) {
        mView = new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                drawMap(canvas, getWidth(), getHeight());
            }
        };
        mView.setBackgroundColor(Color.rgb(229, 227, 223));
        return mView;
    }

    private float x(LatLng p) {
        return (float) (mCenterX + (p.longitude - mCenter.longitude) * mScale);
    }

    private float y(LatLng p) {
        // Latitude maps linearly to y here, with no Mercator projection as Google Maps uses.
        return (float) (mCenterY - (p.latitude - mCenter.latitude) * mScale);
    }

    private void drawMap(Canvas canvas, int width, int height) {
        if (mCamera == null)
            return;
        LatLngBounds b = mCamera.bounds;
        mCenter = new LatLng((b.southwest.latitude + b.northeast.latitude) / 2,
                (b.southwest.longitude + b.northeast.longitude) / 2);
        mCenterX = width / 2f;
        mCenterY = height / 2f;
        mScale = Math.min((width - 2 * mCamera.padding) / Math.max(b.northeast.longitude - b.southwest.longitude, 1e-9),
                (height - 2 * mCamera.padding) / Math.max(b.northeast.latitude - b.southwest.latitude, 1e-9));

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(10f);
        for (PolylineOptions line : mPolylines) {
            Path path = new Path();
            for (LatLng p : line.getPoints()) {
                if (path.isEmpty())
                    path.moveTo(x(p), y(p));
                else
                    path.lineTo(x(p), y(p));
            }
            paint.setColor(line.getColor());
            canvas.drawPath(path, paint);
        }
        for (MarkerOptions marker : mMarkers) {
            // Markers without an icon are skipped here; Google Maps draws them with its default
            // pin.
            if (marker.getPosition() == null || marker.getIcon() == null)
                continue;
            Drawable icon = ContextCompat.getDrawable(mView.getContext(), marker.getIcon().getResourceId());
            int left = (int) x(marker.getPosition()) - icon.getIntrinsicWidth() / 2;
            int top = (int) y(marker.getPosition()) - icon.getIntrinsicHeight();
            icon.setBounds(left, top, left + icon.getIntrinsicWidth(), top + icon.getIntrinsicHeight());
            icon.draw(canvas);
        }
    }
}

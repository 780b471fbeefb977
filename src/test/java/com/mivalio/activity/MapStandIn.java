/*
 * Builds a GoogleMap over a reflective proxy of its delegate that keeps a camera target and the
 * two camera listeners the app registers, and calls those listeners when the camera moves. The
 * constructor proxies the camera-update factory so that each update carries its LatLng or null,
 * which moveCamera and animateCamera then unwrap. drag does the same with the gesture reason,
 * between a touch down and a touch up on the map view. proxy turns a name-and-arguments answer
 * into an interface implementation, and call finds a listener method by name and argument count.
 */
package com.mivalio.activity;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Test stand-in for the map that Google Play services would draw (it can't under Robolectric): it keeps the camera's
 * target, and calls the camera listeners the app sets, as the map does when the camera moves or stops.
 */
final class MapStandIn {

    /**
     * Every call the app makes on this map reaches the delegate answer built in the constructor.
     */
    final GoogleMap map;
    /**
     * The last point the camera moved to, read back by getCameraPosition.
     */
    private LatLng target;
    /**
     * Kept untyped, as the delegate receives them, and reached through call; while null, call does
     * nothing.
     */
    private Object idleListener, moveStartedListener;

    MapStandIn() {
        // Every factory method answers with its first argument wrapped if it is a LatLng,
        // otherwise with wrapped null, so only updates built from a point move the camera later.
        CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class, (name, args) ->
                ObjectWrapper.wrap(args != null && args.length > 0 && args[0] instanceof LatLng ? args[0] : null)));
        // Unlisted delegate methods get null, which proxy turns into false or zero where the
        // return type is primitive.
        map = new GoogleMap(proxy(IGoogleMapDelegate.class, (name, args) -> {
            switch (name) {
                case "getUiSettings":
                    // A UI-settings delegate whose methods all do nothing, so the app's settings
                    // calls go through.
                    return proxy(IUiSettingsDelegate.class, (n, a) -> null);
                case "getCameraPosition":
                    // Zoom 17, tilt 0 and bearing 0 around the last target.
                    return new CameraPosition(target, 17, 0, 0);
                case "setOnCameraIdleListener":
                    // Only the latest listener is kept; setting another replaces it.
                    idleListener = args[0];
                    return null;
                case "setOnCameraMoveStartedListener":
                    moveStartedListener = args[0];
                    return null;
                case "moveCamera":
                case "animateCamera":
                    // The point wrapped by the factory proxy above, or null for an update not made
                    // from a point, which then moves nothing.
                    LatLng moved = ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                    if (moved != null) {
                        // Move-started comes first and the target is set before idle, so an idle
                        // listener reading getCameraPosition sees the new point.
                        call(moveStartedListener, "onCameraMoveStarted", GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
                        target = moved;
                        call(idleListener, "onCameraIdle");
                    }
                    return null;
                default:
                    return null;
            }
        }));
    }

    /** A finger drags the map (the map's view) until the pin is over the point, then lets go. */
    void drag(View mapView, LatLng to) {
        // The finger is down before move-started and lifts after idle, so code watching touches
        // sees the whole gesture around the camera calls.
        touch(mapView, MotionEvent.ACTION_DOWN);
        call(moveStartedListener, "onCameraMoveStarted", GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE);
        target = to;
        call(idleListener, "onCameraIdle");
        touch(mapView, MotionEvent.ACTION_UP);
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // One pointer at (10, 10) with no meta state, with down time and event time both now.
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, 10, 0);
        view.dispatchTouchEvent(event);
        // Returns the event to the pool once it is dispatched.
        event.recycle();
    }

    /**
     * Sees only the method name and arguments; args is null for methods without parameters, as the
     * proxy passes it.
     */
    private interface Answer {
        Object answer(String name, Object[] args) throws Exception;
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Answer answer) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            Object result = answer.answer(method.getName(), args);
            // Non-null answers and reference returns pass through; a null for a primitive return
            // becomes false for boolean, 0f for float, and a boxed int 0 otherwise.
            if (result != null || !method.getReturnType().isPrimitive()) return result;
            return method.getReturnType() == boolean.class ? (Object) false : method.getReturnType() == float.class ? (Object) 0f : (Object) 0;
        });
    }

    /**
     * Invokes the first method with that name and argument count among the interfaces the
     * listener's class implements directly; if none matches, nothing is called.
     */
    private static void call(Object listener, String name, Object... args) {
        if (listener == null) return;
        try {
            for (Class<?> type : listener.getClass().getInterfaces()) {
                for (Method method : type.getMethods()) {
                    if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                        method.invoke(listener, args);
                        return;
                    }
                }
            }
        } catch (Exception e) {
            // Any reflective failure, including an exception the listener throws, fails the test.
            throw new AssertionError(e);
        }
    }
}

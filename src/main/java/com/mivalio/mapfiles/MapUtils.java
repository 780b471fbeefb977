/*
 * Static map helpers. They compute straight-line distance and bearing between two LatLng points
 * with android Location, and reverse-geocode a point through the jungle maps REST client. They
 * also turn pickup and delivery JobDetails lists into request parameters or a directions query
 * path according to a status code, sum distances and durations from DistanceMatrix,
 * CustomDirection and DirectionMatrix responses into formatted strings, decode encoded polylines
 * and animate marker rotation. The converters toKM, toMiles and toMinutes apply minimum values
 * that every formatted result passes through. The only shared state is one static animator, which
 * each rotateMarker call replaces.
 */
package com.mivalio.mapfiles;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.mivalio.R;
import com.mivalio.appdata.Dependencies;
import com.mivalio.models.BaseModel;
import com.mivalio.models.customdirectionmodel.CustomDirection;
import com.mivalio.models.customdirectionmodel.Leg;
import com.mivalio.models.customdirectionmodel.Route;
import com.mivalio.models.googledirections.DirectionMatrix;
import com.mivalio.models.jungleworks.DistanceMatrix;
import com.mivalio.models.jungleworks.MapConfig;
import com.mivalio.models.userdata.JobDetails;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParamJson;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.utility.Utils;
import com.mivalio.utility.placeapi.ApiCallBack;
import com.mivalio.utility.placeapi.AutoComplete;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

public class MapUtils {
    /**
     * One animator shared by all markers: rotateMarker cancels it before building a new one, so
     * rotating a second marker stops any rotation still running on the first.
     */
    private static ValueAnimator markerRotationValueAnimator;

    /**
     * Returns the straight-line distance in metres from Location.distanceTo, rounded to one
     * decimal, e.g. 1234.56 m becomes 1234.6. Any exception, such as a null point, yields 0.
     */
    public static double distance(LatLng start, LatLng end) {
        try {
            Location startLocation = new Location("locationA");
            startLocation.setLatitude(start.latitude);
            startLocation.setLongitude(start.longitude);

            Location endLocation = new Location("locationA");
            endLocation.setLatitude(end.latitude);
            endLocation.setLongitude(end.longitude);
            double distance = startLocation.distanceTo(endLocation);

            // round to one decimal place, always using '.' as the separator
            DecimalFormat decimalFormat = new DecimalFormat("#.#");
            // parseDouble only accepts '.', so without this a locale that formats 1234.6 as
            // "1234,6" would throw and the method would return 0.
            DecimalFormatSymbols symbols = new DecimalFormatSymbols();
            symbols.setDecimalSeparator('.');
            decimalFormat.setDecimalFormatSymbols(symbols);
            return Double.parseDouble(decimalFormat.format(distance));
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Asynchronous reverse geocoding: sends lat, lng and zoom 18 plus the provider credentials
     * from getJungleMapParams. The outcome is delivered only through callBack, which may be null.
     * Each error path except a network failure also shows a snackbar on the activity.
     */
    public static void getAddressFromJungleMapApi(final Activity context,
                                                  final LatLng latLng, final ApiCallBack<AutoComplete.Predictions> callBack) {
        try {
            // No request is made offline; the callback and a snackbar both get the no-internet
            // message.
            if (Utils.internetCheck(context)) {
                CommonParamJson.Builder builder = new CommonParamJson.Builder().add("lat", latLng.latitude).add("lng", latLng.longitude).
                        add("zoom", "18");
                builder = getJungleMapParams(context, builder);
                RestClient.getJungleMapsApi().getAddressFromLatLng(builder.build().getMap())
                        .enqueue(new ResponseResolver<BaseModel>(context, false, true) {
                            @Override
                            public void success(BaseModel baseModel) {
                                // A response that does not convert, or that has an empty address,
                                // counts as a failure even though the call itself succeeded.
                                AutoComplete.Predictions predictions = baseModel.toResponseModel(AutoComplete.Predictions.class);
                                if (callBack != null && predictions != null && !Utils.isEmpty(predictions.getAddress())) {
                                    // The response carries only the address, so the queried point
                                    // is attached to give the consumer both.
                                    predictions.setLatLng(latLng);
                                    callBack.onDataObtained(predictions);
                                } else {
                                    if (callBack != null)
                                        callBack.onFailure(context.getString(R.string.unexpected_error_occurred));
                                    // Shown even when callBack is null, so the user always sees
                                    // this failure.
                                    Utils.snackBar(context, context.getString(R.string.unexpected_error_occurred));
                                }
                            }

                            @Override
                            public void failure(APIError error) {
                                // Network and API errors pass the APIError message on without a
                                // snackbar.
                                if (callBack != null)
                                    callBack.onFailure(error.getMessage());
                            }
                        });
            } else {
                if (callBack != null)
                    callBack.onFailure(context.getString(R.string.no_internet_try_again));
                Utils.snackBar(context, context.getString(R.string.no_internet_try_again));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions include those thrown by getJungleMapParams, for instance when a provider
            // section of the map config is missing.
            if (callBack != null && context != null) {
                callBack.onFailure(context.getString(R.string.unexpected_error_occurred));
                Utils.snackBar(context, context.getString(R.string.unexpected_error_occurred));
            }
        }
    }

    /**
     * Builds a geocode path and query with no host. The address is URL-encoded as UTF-8, e.g. "12
     * Main St, Town" becomes "12+Main+St%2C+Town", and is left unencoded if encoding fails.
     */
    public static String getReverseGeocodeUrl(Context context, String formatted_address) {

        try {
            formatted_address = URLEncoder.encode(formatted_address, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return "/maps/api/geocode/json?address=" + formatted_address + "&sensor=true" +
                "&channel=" + Dependencies.getChannel(context);
    }


    /**
     * Adds "start" and "end" parameters whose points are "lat,lng" joined by ';'. Status 4 goes
     * from the first pickup to the remaining pickups, status 5 from the first delivery to the
     * remaining deliveries. Any other status puts all pickups in start and all deliveries in end,
     * e.g. pickups P0,P1 and delivery D0 give start "P0;P1" and end "D0".
     */
    public static CommonParamJson.Builder getDistanceFromMatrixWayPoint(
            Context context, CommonParamJson.Builder builder, ArrayList<JobDetails> pickups,
            ArrayList<JobDetails> deliveries, int status) {

        try {
            StringBuilder origin = new StringBuilder();
            StringBuilder destination = new StringBuilder();
            // An empty list needed by the chosen branch makes get(0) throw; the catch then returns
            // the builder without start or end.
            if (status == 4) {
                origin.append((pickups.get(0).getLatitude() + "," + pickups.get(0).getLongitude()));
                // With a single pickup this loop does not run and "end" is added as an empty
                // string.
                for (int pickupIndex = 1; pickupIndex < pickups.size(); pickupIndex++) {
                    JobDetails jobDetail = pickups.get(pickupIndex);
                    destination.append(jobDetail.getLatitude()).append(",").append(jobDetail.getLongitude());
                    // The separator goes after every point but the last, so the list never ends
                    // with ';'.
                    if ((pickups.size() - 1) != pickupIndex) {
                        destination.append(";");
                    }
                }
            } else if (status == 5) {
                origin.append((deliveries.get(0).getLatitude() + "," + deliveries.get(0).getLongitude()));

                for (int deliveryIndex = 1; deliveryIndex < deliveries.size(); deliveryIndex++) {
                    JobDetails deliveryDetail = deliveries.get(deliveryIndex);
                    destination.append(deliveryDetail.getLatitude()).append(",").append(deliveryDetail.getLongitude());
                    if ((deliveries.size() - 1) != deliveryIndex) {
                        destination.append(";");
                    }
                }
            } else {
                origin.append((pickups.get(0).getLatitude() + "," + pickups.get(0).getLongitude()));
                for (int pickupIndex = 1; pickupIndex < pickups.size(); pickupIndex++) {
                    JobDetails jobDetail = pickups.get(pickupIndex);
                    origin.append(";").append(jobDetail.getLatitude()).append(",").append(jobDetail.getLongitude());
                }
                for (int deliveryIndex = 0; deliveryIndex < deliveries.size(); deliveryIndex++) {
                    JobDetails deliveryDetail = deliveries.get(deliveryIndex);
                    destination.append(deliveryDetail.getLatitude()).append(",").append(deliveryDetail.getLongitude());
                    if ((deliveries.size() - 1) != deliveryIndex) {
                        destination.append(";");
                    }
                }
            }

            // The StringBuilders themselves are passed; how they become text is up to
            // CommonParamJson.
            builder.add("start", origin).add("end", destination);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder;
    }

    /**
     * Prefers the response's single total in metres; otherwise sums element distances of the first
     * route only. toKM floors the total at 100 m, so 50 m or a response with neither data nor
     * routes both give 0.1 km before formatting. Any exception, such as an empty routes list,
     * yields "".
     */
    public static String getDistanceInKM(DistanceMatrix distanceMatrix) {
        try {
            double distance = 0D;
            if (distanceMatrix.getData() != null) {
                distance = ((distanceMatrix.getData().getDistanceInMeter()));
            } else {
                if (distanceMatrix.getRoutes() != null) {
                    List<DistanceMatrix.Element> elements = distanceMatrix.getRoutes().get(0).getElements();
                    for (int index = 0; index < elements.size(); index++) {
                        distance = distance + elements.get(index).getDistance();
                    }
                }
            }
            return Utils.convertToTwoDecimal(toKM(distance));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Same lookup as getDistanceInKM but unconverted and unfloored, by string concatenation, e.g.
     * 2345 m gives "2345.0" and a response with neither data nor routes gives "0.0".
     */
    public static String getDistanceInMeter(DistanceMatrix distanceMatrix) {
        try {
            double distance = 0D;
            if (distanceMatrix.getData() != null)
                distance = distanceMatrix.getData().getDistanceInMeter();
            else {
                if (distanceMatrix.getRoutes() != null) {
                    List<DistanceMatrix.Element> elements = distanceMatrix.getRoutes().get(0).getElements();
                    for (int index = 0; index < elements.size(); index++) {
                        distance = distance + elements.get(index).getDistance();
                    }
                }
            }
            return distance + "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Same lookup, converted by toMiles: 3200 m gives 2.0 and anything under 200 m gives 0.125
     * before formatting.
     */
    public static String getDistanceInMiles(DistanceMatrix distanceMatrix) {
        try {
            double distance = 0D;
            if (distanceMatrix.getData() != null)
                distance = distanceMatrix.getData().getDistanceInMeter();
            else {
                if (distanceMatrix.getRoutes() != null) {
                    List<DistanceMatrix.Element> elements = distanceMatrix.getRoutes().get(0).getElements();
                    for (int index = 0; index < elements.size(); index++) {
                        distance = distance + elements.get(index).getDistance();
                    }
                }
            }
            return Utils.convertToTwoDecimal(toMiles(distance));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Sums seconds instead of metres, then toMinutes: 90 s gives 1.5, while 10 s or less gives
     * about 0.1667 before formatting.
     */
    public static String getDurationInMinutes(DistanceMatrix distanceMatrix) {
        try {
            double duration = 0D;
            if (distanceMatrix.getData() != null)
                duration = distanceMatrix.getData().getTimeInSecond();
            else {
                if (distanceMatrix.getRoutes() != null) {
                    List<DistanceMatrix.Element> elements = distanceMatrix.getRoutes().get(0).getElements();
                    for (int index = 0; index < elements.size(); index++) {
                        duration = duration + elements.get(index).getDuration();
                    }
                }
            }
            return Utils.convertToTwoDecimal(toMinutes(duration));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Raw seconds as concatenated text, e.g. 90 s gives "90.0"; with neither data nor routes the
     * result is "0.0".
     */
    public static String getDurationInSeconds(DistanceMatrix distanceMatrix) {
        try {
            double duration = 0D;
            if (distanceMatrix.getData() != null)
                duration = distanceMatrix.getData().getTimeInSecond();
            else {
                if (distanceMatrix.getRoutes() != null) {
                    List<DistanceMatrix.Element> elements = distanceMatrix.getRoutes().get(0).getElements();
                    for (int index = 0; index < elements.size(); index++) {
                        duration = duration + elements.get(index).getDuration();
                    }
                }
            }
            return duration + "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Kilometres with the toKM floor plus a " KM" suffix, e.g. 1500 m is formatted from 1.5. A
     * null data yields "".
     */
    public static String getDistanceInTextFormat(DistanceMatrix.Data data) {
        try {
            double distance = toKM(data.getDistanceInMeter());
            return Utils.convertToTwoDecimal(distance) + " KM";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Always adds offering 1 and the channel as type. Only when the config and its type exist does
     * it add fm_token and options. Type 1 adds app_id and app_code, type 2 adds client_id and
     * signature when both have data and api_key otherwise, type 3 adds access_token, and any other
     * type adds no extra credentials. A missing provider section throws to the caller because
     * nothing here catches it.
     */
    public static CommonParamJson.Builder getJungleMapParams(Context context,
                                                             CommonParamJson.Builder builder) {
        MapConfig mapConfig = Dependencies.getMapConfig(context);
        builder.add("offering", 1).add("type", Dependencies.getChannel(context));

        if (mapConfig != null) {
            if (mapConfig.getType() != null) {
                builder.add("fm_token", mapConfig.getJungleMap().getAndroidFmKey());
                builder.add("options", mapConfig.getType());
                if (mapConfig.getType() == 1) {
                    builder.add("app_id", mapConfig.getHereMap().getAppId());
                    builder.add("app_code", mapConfig.getHereMap().getAppCode());
                } else if (mapConfig.getType() == 2) {
                    if (Utils.hasData(mapConfig.getGoogleMap().getClient_id())
                            && Utils.hasData(mapConfig.getGoogleMap().getSignature())) {
                        builder.add("client_id", mapConfig.getGoogleMap().getClient_id());
                        builder.add("signature", mapConfig.getGoogleMap().getSignature());
                    } else {
                        builder.add("api_key", mapConfig.getGoogleMap().getApiKey());
                    }
                } else if (mapConfig.getType() == 3) {
                    builder.add("access_token", mapConfig.getMapBox().getAccessToken());
                }
            }
        }
        return builder;
    }


    /**
     * Metres to kilometres with a 100 m floor, so the result is never below 0.1, e.g. 2345 gives
     * 2.345.
     */
    public static double toKM(double distanceinM) {
        if (distanceinM < 100) {
            distanceinM = 100;
        }
        return distanceinM / 1000;
    }

    /**
     * Metres to miles using 1600 m per mile and a 200 m floor, so the result is never below 0.125.
     */
    public static double toMiles(double distanceinM) {
        if (distanceinM < 200) {
            distanceinM = 200;
        }
        return distanceinM / 1600;
    }

    /**
     * Seconds to minutes with a 10 s floor, so the result is never below 10/60, about 0.1667.
     */
    public static double toMinutes(double seconds) {
        if (seconds <= 10) {
            seconds = 10;
        }
        return seconds / 60;
    }

    /**
     * Initial bearing in degrees east of true north from Location.bearingTo, between -180 and 180.
     * An exception such as a null point yields 0.
     */
    public static float getBearing(LatLng startPoint, LatLng endPoint) {
        float bearing = 0f;
        try {
            Location startLocation = new Location("locationA");
            startLocation.setLatitude(startPoint.latitude);
            startLocation.setLongitude(startPoint.longitude);

            Location endLocation = new Location("locationA");
            endLocation.setLatitude(endPoint.latitude);
            endLocation.setLongitude(endPoint.longitude);
            bearing = startLocation.bearingTo(endLocation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bearing;
    }

    /**
     * Animates the marker from its current rotation to toRotation along the shorter way round over
     * 600 ms. A null marker is ignored and leaves any running animation untouched.
     */
    public static void rotateMarker(final Marker marker, float toRotation) {
        if (marker != null) {
            if (markerRotationValueAnimator != null) {
                markerRotationValueAnimator.cancel();
            }

            markerRotationValueAnimator = new ValueAnimator();
            // Both ends are mapped into 0..360 first, so a bearing of -90 is treated as 270 and
            // the delta is computed on comparable angles.
            final float start = getPositiveRotation(marker.getRotation());
            final float rotation = getRotationAngle(start, getPositiveRotation(toRotation));

            markerRotationValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    try {
                        if (marker == null) {
                            return;
                        }
                        float fraction = animation.getAnimatedFraction();
                        // The animator runs 0 to 1, so each frame adds that fraction of the signed
                        // delta, e.g. 350 toward 10 steps through 355 to 370, which the next line
                        // wraps to 10.
                        float newRotation = start + (fraction * rotation);
                        // Only values above 360 are wrapped; with a negative delta, e.g. 10 toward
                        // 350, frames run down to -10 and are set unchanged.
                        newRotation = getRotationUnder360(newRotation);
                        marker.setRotation(newRotation);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            markerRotationValueAnimator.setFloatValues(0, 1);
            markerRotationValueAnimator.setDuration(600);
            markerRotationValueAnimator.start();
        }
    }

    /**
     * Decodes the encoded polyline format: each value is a run of characters offset by 63, five
     * bits per character, least significant first, with 0x20 marking that more follow. Values are
     * deltas from the previous point in units of 1e-5 degrees. An empty string gives an empty
     * list, and a string cut off mid-point throws StringIndexOutOfBoundsException, which is not
     * caught.
     */
    public static List<LatLng> decodeDirectionsPolyline(String encodedRepresentation) {
        List<LatLng> polyline = new ArrayList<>();

        int index = 0;
        int len = encodedRepresentation.length();
        int lat = 0;
        int lng = 0;

        while (index < len) {
            int shift = 0;
            int result = 0;
            while (true) {
                // E.g. 'A' is 2, below 0x20, so the value ends there and decodes to +1, i.e.
                // 0.00001 degrees; '@' is 1 and decodes to -1.
                int b = encodedRepresentation.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
                if (b < 0x20)
                    break;
            }
            // The lowest bit carries the sign: odd values are negative via bitwise NOT, e.g. 1
            // becomes ~0 = -1 and 2 becomes 1.
            int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lat += dlat;

            shift = 0;
            result = 0;
            while (true) {
                int b = encodedRepresentation.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
                if (b < 0x20)
                    break;
            }
            int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lng += dlng;

            // lat and lng are running sums, so each point is the cumulative total divided by 1e5,
            // e.g. "@A" gives (-0.00001, 0.00001).
            LatLng p = new LatLng(
                    (((double) lat / 1E5)),
                    (((double) lng / 1E5)));
            polyline.add(p);
        }
        return polyline;
    }

    /**
     * Builds a directions query path from origin, destination and waypoints. Status 4 runs from
     * the first to the last pickup through the middle pickups, and status 5 does the same over the
     * deliveries. Any other status runs from the first pickup to the last delivery through the
     * other pickups and then the deliveries before the last. An empty list that a branch needs
     * throws, and "" is returned.
     */
    public static String getDistanceFromDirectionWayPoint(
            Context context, ArrayList<JobDetails> pickups, ArrayList<JobDetails> deliveries, int status, boolean optimizeRoute) {
        String url = "";
        try {
            String origin, destination;
            StringBuilder waypoints = new StringBuilder();
            // The prefix appears once, before the first waypoint; with no middle points the
            // waypoints parameter is only this prefix.
            if (optimizeRoute) {
                waypoints.append("waypoints=optimize:true|");
            } else {
                waypoints.append("waypoints=via:");
            }
            if (status == 4) {
                origin = "origin=" + pickups.get(0).getLatitude() + "," + pickups.get(0).getLongitude();
                destination = "destination=" + pickups.get(pickups.size() - 1).getLatitude() + "," + pickups.get(pickups.size() - 1).getLongitude();
                // E.g. pickups P0..P3 without optimizing give origin P0, destination P3 and
                // waypoints "via:P1|P2".
                for (int pickupsIndex = 1; pickupsIndex < pickups.size() - 1; pickupsIndex++) {

                    JobDetails jobDetail = pickups.get(pickupsIndex);
                    waypoints.append(jobDetail.getLatitude()).append(",").append(jobDetail.getLongitude());
                    if ((pickups.size() - 2) != pickupsIndex) {
                        waypoints.append("|");
                    }
                }
            } else if (status == 5) {
                origin = "origin=" + deliveries.get(0).getLatitude() + "," + deliveries.get(0).getLongitude();
                destination = "destination=" + deliveries.get(deliveries.size() - 1).getLatitude() + "," + deliveries.get(deliveries.size() - 1).getLongitude();

                for (int deliveryIndex = 1; deliveryIndex < deliveries.size() - 1; deliveryIndex++) {
                    JobDetails deliveryDetail = deliveries.get(deliveryIndex);
                    waypoints.append(deliveryDetail.getLatitude()).append(",").append(deliveryDetail.getLongitude());
                    if ((deliveries.size() - 2) != deliveryIndex) {
                        waypoints.append("|");
                    }
                }
            } else {
                origin = "origin=" + pickups.get(0).getLatitude() + "," + pickups.get(0).getLongitude();
                destination = "destination=" + deliveries.get(deliveries.size() - 1).getLatitude() + "," + deliveries.get(deliveries.size() - 1).getLongitude();
                for (int pickupIndex = 1; pickupIndex < pickups.size(); pickupIndex++) {
                    JobDetails jobDetail = pickups.get(pickupIndex);
                    waypoints.append(jobDetail.getLatitude()).append(",").append(jobDetail.getLongitude());
                    // The '|' after the last pickup is added only when more deliveries follow as
                    // waypoints; with a single delivery the delivery loop below does not run.
                    if ((pickups.size() - 1) != pickupIndex || deliveries.size() > 1) {
                        waypoints.append("|");
                    }
                }

                for (int deliveryIndex = 0; deliveryIndex < deliveries.size() - 1; deliveryIndex++) {
                    JobDetails deliveryDetail = deliveries.get(deliveryIndex);
                    waypoints.append(deliveryDetail.getLatitude()).append(",").append(deliveryDetail.getLongitude());
                    if ((deliveries.size() - 2) != deliveryIndex) {
                        // Traced with pickups P0,P1 and deliveries D0,D1,D2 without optimizing,
                        // the waypoints come out as "via:P1|D0|via:D1".
                        waypoints.append("|via:");
                    }
                }
            }

            // Fixed options: driving mode, no alternatives, departure now with best-guess traffic,
            // and tolls avoided; the channel comes from Dependencies.
            url = "/maps/api/directions/json?"
                    + origin + "&"
                    + destination + "&"
                    + waypoints
                    + "&sensor=false&mode=driving&alternatives=false"
                    + "&departure_time=now&traffic_model=best_guess&avoid=tolls"
                    + "&channel=" + Dependencies.getChannel(context);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Returns the signed shortest turn from start to end, both in 0..360, in the range -180 to
     * 180. E.g. 350 to 10 gives 360+10-350 = 20, while 10 to 350 gives 340, which becomes
     * -(180-160) = -20. An exact 180 stays positive.
     */
    private static float getRotationAngle(float startRotation, float endRotation) {
        float angle;
        if (startRotation <= endRotation) {
            angle = endRotation - startRotation;
        } else {
            angle = 360f + endRotation - startRotation;
        }
        if (angle > 180) {
            float remains = angle - 180f;
            angle = 180f - remains;
            angle = -angle;
        }
        return angle;
    }

    /**
     * Maps a negative angle to 360 plus the angle, e.g. -90 gives 360-90 = 270. Non-negative
     * angles pass through, and angles below -360 stay negative, e.g. -400 gives -40.
     */
    private static float getPositiveRotation(float angle) {
        if (angle < 0) {
            float remains = 180 + angle;
            angle = -180 - remains;
            angle = -angle;

        }
        return angle;
    }

    /**
     * Removes whole turns from angles above 360, e.g. 725 gives 725-720 = 5. Exactly 360 and
     * negative angles are returned as is.
     */
    private static float getRotationUnder360(float angle) {
        if (angle > 360) {
            angle = angle - (360 * (int) (angle / 360));
        }
        return angle;
    }

    /**
     * Sums the plain duration of every leg of the first route, then applies toMinutes with its 10
     * s floor. Any exception, such as an empty route list, leaves "".
     */
    public static String getDurationFromDirectionWayPointIndividually(CustomDirection customDirection) {
        String duration = "";
        try {
            double seconds = 0;
            List<Route> routes = customDirection.getData().getRoutes();
            for (Leg leg : routes.get(0).getLegs()) {
                seconds = seconds + leg.getDuration().getValue();
            }
            seconds = toMinutes(seconds);
            duration = Utils.convertToTwoDecimal(seconds);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return duration;
    }

    /**
     * Sums leg distances of the first route in metres and converts with toKM, so even a route with
     * no legs reports 0.1.
     */
    public static String getDistanceFromDirectionWayPoint(CustomDirection customDirection) {
        String distance = "";
        try {
            double meters = 0;
            List<Route> routes = customDirection.getData().getRoutes();
            for (Leg leg : routes.get(0).getLegs()) {
                meters = meters + leg.getDistance().getValue();
            }
            meters = toKM(meters);
            distance = Utils.convertToTwoDecimal(meters);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return distance;
    }

    /**
     * Uses each leg's traffic-aware duration instead of the plain one, accumulated as whole
     * seconds in an int.
     */
    public static String getDurationFromDirectionWayPoint(CustomDirection customDirection) {
        String duration = "";
        try {
            int seconds = 0;
            List<Route> routes = customDirection.getData().getRoutes();
            for (Leg leg : routes.get(0).getLegs()) {
                seconds = seconds + leg.getDurationInTraffic().getValue();
            }
            duration = Utils.convertToTwoDecimal(toMinutes(seconds));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return duration;
    }

    /**
     * Same as the CustomDirection version, over the other directions model.
     */
    public static String getDistanceFromDirectionWayPoint(DirectionMatrix directionMatrix) {
        String distance = "";
        try {
            double meters = 0;
            List<com.mivalio.models.googledirections.Route> routes = directionMatrix.getRoutes();
            for (com.mivalio.models.googledirections.Leg leg : routes.get(0).getLegs()) {
                meters = meters + leg.getDistance().getValue();
            }
            meters = toKM(meters);
            distance = Utils.convertToTwoDecimal(meters);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return distance;
    }

    /**
     * Traffic-aware leg durations summed in a long before toMinutes, e.g. legs of 300 s and 420 s
     * give 12.0 minutes before formatting.
     */
    public static String getDurationFromDirectionWayPoint(DirectionMatrix directionMatrix) {
        String duration = "";
        try {
            long seconds = 0;
            List<com.mivalio.models.googledirections.Route> routes = directionMatrix.getRoutes();
            for (com.mivalio.models.googledirections.Leg leg : routes.get(0).getLegs()) {
                seconds = seconds + leg.getDurationInTraffic().getValue();
            }
            duration = Utils.convertToTwoDecimal(toMinutes(seconds));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return duration;
    }

    /**
     * Plain leg durations, unlike getDurationFromDirectionWayPoint, which reads durations in
     * traffic.
     */
    public static String getDurationFromDirectionWayPointIndividually(DirectionMatrix directionMatrix) {
        String duration = "";
        try {
            double seconds = 0;
            List<com.mivalio.models.googledirections.Route> routes = directionMatrix.getRoutes();
            for (com.mivalio.models.googledirections.Leg leg : routes.get(0).getLegs()) {
                seconds = seconds + leg.getDuration().getValue();
            }
            seconds = toMinutes(seconds);
            duration = Utils.convertToTwoDecimal(seconds);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return duration;
    }

}

/*
 * Serves script calls for route search, point-in-area tests, polyline decoding and distance,
 * taking LuaTable and Function arguments and throwing LuaError on bad input. A route search checks
 * connectivity, turns the request table into a parameter Hashtable, then sends it either through
 * HttpRequestManager or on a new thread, with RouteSearchTask handling the response.
 * RouteSearchTask parses the JSON into nested route, leg and step tables and passes them to the
 * success Function. Errors from every stage go through notifyError, which posts the error Function
 * to the KonyMain handler rather than calling it. The geometry helpers convert lat/lon tables to
 * LatLng and delegate to PolyUtil or Location.
 */
package app.recycler;

import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.NetworkState;
import com.solvavo.js.api.HttpCallMode;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MapUtils {
	static String TAG = "KonyMapUtils";

	/**
	 * Error codes passed as the first callback argument; the literal 0 used for invalid requests
	 * equals ROUTE_SEARCH_INVALID, which is left at its default of 0.
	 */
	public static int ROUTE_SEARCH_NOT_FOUND = 1;
	public static int ROUTE_SEARCH_OVER_QUERY_LIMIT = 2;
	private static int ROUTE_SEARCH_NETWORK_FAILURE = 3;
	public static int ROUTE_SEARCH_UNKNOWN_ERROR = 4;
	public static int ROUTE_SEARCH_INVALID;

	/**
	 * containsLocation modes; MODE_TOLERANCE has no initializer, so a script passing 0 selects the
	 * path-tolerance test.
	 */
	private static int MODE_POLYGON = 1;
	private static int MODE_RADIUS = 2;
	private static int MODE_TOLERANCE;

	/**
	 * Expects a request table and a success Function, plus an optional error Function; only
	 * argument shape errors throw, while every later failure reaches the script through the error
	 * callback.
	 */
	public static void searchRoutes(Object argsObj[]) {
		if (argsObj.length < 2 || !(argsObj[0] instanceof LuaTable) || !(argsObj[1] instanceof Function)) {
			throw new LuaError(100, "Error", "Invalid Number or Type of arguments to kony.map.searchRoutes()");
		}

		// Stays null when the third argument is absent or not a Function, and notifyError then
		// drops every error silently.
		Function errorClbk = null;
		if (argsObj.length > 2 && argsObj[2] instanceof Function) {
			errorClbk = (Function) argsObj[2];
		}

		// Connectivity is checked before the table is parsed, so offline calls report
		// ROUTE_SEARCH_NETWORK_FAILURE even for a malformed request.
		if (!NetworkState.isConnected(3)) {
			notifyError(ROUTE_SEARCH_NETWORK_FAILURE, "ROUTE_SEARCH_NETWORK_FAILURE", errorClbk);
			return;
		}

		LuaTable in = (LuaTable) argsObj[0];
		// A null result means buildRouteParams has already reported the problem, so nothing is
		// sent.
		Hashtable params = buildRouteParams(in, errorClbk);
		if (params != null) {
			RouteSearchTask rst = new RouteSearchTask(params, (Function) argsObj[1], errorClbk);

			// The URL is taken out of the map so it is used as the request target and not sent
			// along as a query parameter.
			rst.directionServiceUrl = (String) rst.params.remove("directionServiceUrl");
			if (HttpCallMode.useHttpRequestManager) {
				Hashtable header = new Hashtable();
				header.put("method", "get");
				// The task is passed as the response handler, so onSuccess or onError runs when
				// the request completes.
				HttpRequestManager.getInstance().sendRequest(rst.directionServiceUrl, rst.params.entrySet().iterator(), null, header, KonyMain.getHandler(), rst);
			} else {
				new Thread(new RouteSearchRunnable(rst)).start();
			}
		}
	}

	/**
	 * Builds the query parameters from the script table, returning null after reporting the first
	 * missing mandatory value (URL, origin or destination). Optional values are added only when
	 * present, with script names mapped to query names such as departureTime to departure_time.
	 */
	private static Hashtable buildRouteParams(LuaTable in, Function errorClbk) {
		Hashtable params = new Hashtable();
		Object directionServiceUrlObj = in.getTable("directionServiceUrl");

		// A missing, nil or non-string URL is rejected here; both LuaNil.nil and null are checked
		// because the table lookup can give either.
		if (directionServiceUrlObj == LuaNil.nil || directionServiceUrlObj == null || !(directionServiceUrlObj instanceof String)) {
			notifyError(0, "Mandatory property directionServiceUrl is missing or Invalid", errorClbk);
			return null;
		}

		params.put("directionServiceUrl", directionServiceUrlObj);

		Object originObj = in.getTable("origin");
		String origin = null;
		if (originObj instanceof LuaTable) {
			LuaTable originTable = (LuaTable) originObj;
			origin = encodeLocation(originTable);
		}
		if (origin == null) {
			notifyError(0, "Mandatory property origin is missing", errorClbk);
			return null;
		}
		params.put("origin", origin);
		
		Object destinationObj = in.getTable("destination");
		String destination = null;
		if (destinationObj instanceof LuaTable) {
			LuaTable destinationTable = (LuaTable) destinationObj;
			destination = encodeLocation(destinationTable);
		}
		if (destination == null) {
			notifyError(0, "Mandatory property source is missing", errorClbk);
			return null;
		}
		params.put("destination", destination);

		// An unsupported mode falls back to "driving" while a supported one keeps its case, so
		// "WALKING" is sent as is and "flying" becomes "driving".
		Object modeObj = in.getTable("transportMode");
		if(modeObj != LuaNil.nil){
			String transportMode = modeObj.toString();
			if(!(transportMode.equalsIgnoreCase("driving") || transportMode.equalsIgnoreCase("walking") || transportMode.equalsIgnoreCase("bicycling") || transportMode.equalsIgnoreCase("transit")))
				transportMode = "driving";
			params.put("mode", transportMode);
		}

		// Non-table entries and waypoints without usable lat/lon or address are skipped, so two
		// valid stops give "a%7Cb" and none gives no waypoints parameter.
		Object wayPointsObj = in.getTable("waypoints");
		if (wayPointsObj instanceof LuaTable) {
			LuaTable stopPoints = (LuaTable) wayPointsObj;
			String strStopPoints = null;

			for (int i = 0; i < stopPoints.list.size(); i++) {
				if (stopPoints.list.get(i) instanceof LuaTable) {
					LuaTable stopPoint = (LuaTable) stopPoints.list.get(i);
					String encodedStopPoint = encodeLocation(stopPoint);

					if (encodedStopPoint != null) {
						if (strStopPoints == null) {
							strStopPoints = encodedStopPoint;
						} else {
							// Each stop is already URL-encoded, so the separator is written as
							// %7C, the encoded form of "|", to keep the joined value encoded once.
							strStopPoints = strStopPoints + "%7C" + encodedStopPoint;
						}
					}
				}
			}
			if (strStopPoints != null && strStopPoints.length() > 0) {
				params.put("waypoints", strStopPoints);
			}
		}

		// Mode 0 conversion; any non-null result is sent as the alternatives value.
		Object b = ValueConverter.convert(in.getTable("alternatives"), 0);

		if (b != null) {
			params.put("alternatives", b);
		}

		// Avoid and transit-mode entries are joined with %7C but the entries themselves are not
		// URL-encoded.
		Object avoidObj = in.getTable("avoid");
		if (avoidObj instanceof LuaTable) {
			LuaTable avoid = (LuaTable) avoidObj;
			String avoidStr = null;

			for (int i = 0; i < avoid.list.size(); i++) {
				if (avoidStr == null) {
					avoidStr = avoid.list.get(i).toString();
				} else {
					avoidStr = avoidStr + "%7C" + avoid.list.get(i);
				}
			}

			if (avoidStr != null && avoidStr.length() > 0) {
				params.put("avoid", avoidStr);
			}
		}

		// Times are passed through unchanged; the request format expects whatever the script
		// supplies.
		Object obj = in.getTable("departureTime");
		if (obj != LuaNil.nil) {
			params.put("departure_time", obj);
		}

		obj = in.getTable("arrivalTime");
		if (obj != LuaNil.nil) {
			params.put("arrival_time", obj);
		}
		// Language and region are URL-encoded; if encoding fails the parameter is logged and left
		// out rather than failing the search.
		obj = in.getTable("language");
		if (obj != LuaNil.nil) {
			try {
				params.put("language", URLEncoder.encode(obj.toString(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				KonyApplication.getLogger().log(2, TAG, Log.getStackTraceString(e));
			}
		}

		obj = in.getTable("region");
		if (obj != LuaNil.nil) {
			try {
				params.put("region", URLEncoder.encode(obj.toString(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				KonyApplication.getLogger().log(2, TAG, Log.getStackTraceString(e));
			}
		}

		Object transitModeObj = in.getTable("transitMode");
		if (transitModeObj instanceof LuaTable) {
			LuaTable transitMode = (LuaTable) transitModeObj;
			String transitModeStr = null;

			for (int i = 0; i < transitMode.list.size(); i++) {
				if (transitModeStr == null) {
					transitModeStr = transitMode.list.get(i).toString();
				} else {
					transitModeStr = transitModeStr + "%7C" + transitMode.list.get(i);
				}
			}

			if (transitModeStr != null && transitModeStr.length() > 0) {
				params.put("transit_mode", transitModeStr);
			}
		}

		// Unlike the lists above, these entries are joined with a plain "|" and the whole string
		// is encoded afterwards, giving the same %7C separator.
		transitModeObj = in.getTable("transitRoutingPreference");
		if (transitModeObj instanceof LuaTable) {
			LuaTable transitMode = (LuaTable) transitModeObj;
			String transitModeStr = null;

			for (int i = 0; i < transitMode.list.size(); i++) {
				if (transitModeStr == null) {
					transitModeStr = transitMode.list.get(i).toString();
				} else {
					transitModeStr = transitModeStr + "|" + transitMode.list.get(i);
				}
			}

			if (transitModeStr != null && transitModeStr.length() > 0) {
				try {
					params.put("transit_routing_preference", URLEncoder.encode(transitModeStr, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					KonyApplication.getLogger().log(2, TAG, Log.getStackTraceString(e));
				}
			}
		}

		// Credentials are forwarded as given; the script key apiKey becomes the query key "key".
		obj = in.getTable("apiKey");
		if (obj != LuaNil.nil) {
			params.put("key", obj);
		}

		obj = in.getTable("clientID");
		if (obj != LuaNil.nil) {
			params.put("clientID", obj);
		}

		obj = in.getTable("signature");
		if (obj != LuaNil.nil) {
			params.put("signature", obj);
		}
		return params;
	}

	/**
	 * Prefers lat/lon when both exist and falls back to address; a table with only lat uses the
	 * address, and with neither returns null. The result is URL-encoded, so {lat=1.5, lon=2}
	 * becomes "1.5%2C2".
	 */
	private static String encodeLocation(LuaTable loc) {
		if (loc == null) {
			return null;
		}
		String location = null;
		Object latObj = loc.getTable("lat");
		Object lonObj = loc.getTable("lon");
		if (latObj != LuaNil.nil && lonObj != LuaNil.nil) {
			location = latObj.toString() + "," + lonObj.toString();
		} else {
			Object addressObj = loc.getTable("address");
			if (addressObj != LuaNil.nil) {
				location = addressObj.toString();
			}
		}
		String ret = null;
		if (location != null) {
			try {
				ret = URLEncoder.encode(location, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				KonyApplication.getLogger().log(2, TAG, Log.getStackTraceString(e));
			}
		}
		return ret;
	}

	/**
	 * Response handler for one route search, holding the parameters and both callbacks; it turns a
	 * directions JSON reply into script tables or an error callback.
	 */
	static final class RouteSearchTask extends ResponseHandler {
		Hashtable params;
		private Function successCallback;
		Function errorCallback;
		String directionServiceUrl;
		@Override
		protected final Object clone() throws CloneNotSupportedException {
			return copy();
		}

		/**
		 * Used only by copy, which fills the fields itself.
		 */
		private RouteSearchTask() {
		}

		public RouteSearchTask(Hashtable params, Function successClbk, Function errorClbk) {
			this.params = params;
			successCallback = successClbk;
			errorCallback = errorClbk;
		}

		/**
		 * Without a success callback the response is not parsed, so errors reported during parsing
		 * are not sent either.
		 */
		@Override
		protected final void onSuccess(String response, HashMap<String, Object> headers) {
			if (successCallback == null) {
				return;
			}

			// A null result means an error was already reported, so the success callback is
			// skipped; an empty Vector still reaches it.
			Object routeList = parseResponse(response);

			if (routeList != null) {
				try {
					// Exceptions thrown by the script callback are logged and not passed on to the
					// request layer.
					successCallback.execute(new Object[] { routeList });
				} catch (Exception e) {
					KonyApplication.getLogger().log(2, TAG, Log.getStackTraceString(e));
				}
			}
		}

		/**
		 * Returns the route table when status is OK and routes exist, an empty Vector when there
		 * are no results, and null after reporting an error. Routes nest legs, and legs nest
		 * steps, each carrying location, distance and duration fields from addLocationFields.
		 */
		private Object parseResponse(String response) {
			LuaTable routeList = null;
			if (response != null) {
				try {
					JSONObject jobj = new JSONObject(response);
					Object status = (jobj.has("status") ? jobj.get("status") : null);

					JSONArray routes = null;
					LuaTable parsedRoutes = null;
					// An OK reply with no routes array is rewritten to ZERO_RESULTS, so it is
					// returned as an empty list instead of null.
					if (status != null && status.equals("OK")) {
						if (jobj.has("routes")) {
							routes = jobj.getJSONArray("routes");
							parsedRoutes = new LuaTable();
						} else {
							status = "ZERO_RESULTS";
						}
					}

					// The routes loop runs only for OK replies, because routes stays null
					// otherwise.
					for (int i = 0; routes != null && i < routes.length(); i++) {
						JSONObject route = routes.getJSONObject(i);
						LuaTable r = new LuaTable();
						addLocationFields(route, r);

						if (route.has("copyrights")) {
							r.setTable("copyrights", route.get("copyrights"));
						}
						if (route.has("warnings")) {
							r.setTable("warnings", route.get("warnings"));
						}
						// Whole-route geometry is decoded into points, while each step below keeps
						// its polyline still encoded.
						if (route.has("overview_polyline")) {
							JSONObject poly = route.getJSONObject("overview_polyline");

							if (poly.has("points")) {
								LuaTable polyPoints = decodePolyline(poly.getString("points"));
								r.setTable("polylinePoints", polyPoints);
								KonyApplication.getLogger().log(0, TAG, "points in route=" + polyPoints.list.size());
							}
						}

						JSONArray legs = null;
						if (route.has("legs")) {
							legs = route.getJSONArray("legs");
						}
						LuaTable legList = new LuaTable();
						for (int j = 0; legs != null && j < legs.length(); j++) {
							JSONObject leg = legs.getJSONObject(j);
							LuaTable l = new LuaTable();
							addLocationFields(leg, l);

							if (leg.has("duration_in_traffic")) {
								// Only the numeric value of these time objects is kept; any text
								// form in the reply is dropped.
								l.setTable("durationInTraffic", leg.getJSONObject("duration_in_traffic").get("value"));
							}
							if (leg.has("arrival_time")) {
								l.setTable("arrivalTime", leg.getJSONObject("arrival_time").get("value"));
							}
							if (leg.has("departure_time")) {
								l.setTable("departureTime", leg.getJSONObject("departure_time").get("value"));
							}
							if (leg.has("start_address")) {
								l.setTable("startAddress", leg.get("start_address"));
							}
							if (leg.has("end_address")) {
								l.setTable("endAddress", leg.get("end_address"));
							}

							JSONArray steps = null;
							if (leg.has("steps")) {
								steps = leg.getJSONArray("steps");
							}

							LuaTable stepList = new LuaTable();

							for (int k = 0; steps != null && k < steps.length(); k++) {
								JSONObject step = steps.getJSONObject(k);
								// Steps are added straight to the backing list of stepList,
								// matching how legs and routes are added.
								Vector steplist = stepList.list;
								LuaTable s = new LuaTable();
								addLocationFields(step, s);

								if (step.has("html_instructions")) {
									s.setTable("instruction", step.get("html_instructions"));
								}

								if (step.has("travel_mode")) {
									s.setTable("transportMode", step.get("travel_mode"));
								}

								if (step.has("polyline")) {
									JSONObject po = step.getJSONObject("polyline");

									if (po.has("points")) {
										s.setTable("encodedPolylinePoints", po.getString("points"));
									}
								}
								steplist.add(s);
							}

							l.setTable("steps", stepList);
							legList.list.add(l);
						}
						r.setTable("legs", legList);
						// Runs after legs are attached so the route summary can read the leg
						// tables.
						addRouteSummary(r, legList);
						parsedRoutes.list.add(r);
					}

					// No routes: hand back an empty list
					if (status != null && status.equals("ZERO_RESULTS")) {
						return new Vector();
					} else if (status == null || !status.equals("OK")) {
						String error_message = (jobj.has("error_message") ? jobj.getString("error_message") : null);

						String statusMsg = status != null ? status.toString() : null;
						if (statusMsg == null) {
							notifyError(ROUTE_SEARCH_UNKNOWN_ERROR, error_message, errorCallback);
						} else if (statusMsg.equals("NOT_FOUND")) {
							notifyError(ROUTE_SEARCH_NOT_FOUND, error_message, errorCallback);
						} else if (statusMsg.equals("MAX_WAYPOINTS_EXCEEDED")) {
							notifyError(ROUTE_SEARCH_OVER_QUERY_LIMIT, error_message, errorCallback);
						} else if (statusMsg.equals("INVALID_REQUEST")) {
							notifyError(0, error_message, errorCallback);
						} else if (statusMsg.equals("OVER_QUERY_LIMIT")) {
							notifyError(ROUTE_SEARCH_OVER_QUERY_LIMIT, error_message, errorCallback);
						} else if (statusMsg.equals("REQUEST_DENIED")) {
							notifyError(0, error_message, errorCallback);
						} else if (statusMsg.equals("UNKNOWN_ERROR")) {
							notifyError(ROUTE_SEARCH_UNKNOWN_ERROR, error_message, errorCallback);
						} else {
							notifyError(ROUTE_SEARCH_UNKNOWN_ERROR, error_message, errorCallback);
						}
					}
					// After an error status parsedRoutes is still null, so the caller receives
					// null and skips the success callback.
					routeList = parsedRoutes;
				} catch (JSONException e) {
					KonyApplication.getLogger().log(2, TAG, Log.getStackTraceString(e));
					notifyError(ROUTE_SEARCH_UNKNOWN_ERROR, e.getMessage(), errorCallback);
				}
			}
			return routeList;
		}

		/**
		 * Gives the route the start of its first leg, the end of its last leg and the sum of leg
		 * distances and durations; legs of 1200 and 800 give a distance of 2000.0. A route with no
		 * legs gets no summary fields.
		 */
		private static void addRouteSummary(LuaTable r, LuaTable legList) {
			if (r == null || legList.size() == 0) {
				return;
			}
			r.setTable("startLocation", ((LuaTable) legList.list.get(0)).getTable("startLocation"));
			r.setTable("endLocation", ((LuaTable) legList.list.get(legList.list.size() - 1)).getTable("endLocation"));

			double distance = 0.0;
			double duration = 0.0;
			for (int k = 0; k < legList.list.size(); k++) {
				LuaTable leg = (LuaTable) legList.list.get(k);
				if (leg.map.containsKey("distance")) {
					// The Double cast relies on addLocationFields storing mode 1 converted values;
					// legs without the field add nothing.
					distance += (Double) leg.map.get("distance");
				}

				if (leg.map.containsKey("duration")) {
					duration += (Double) leg.map.get("duration");
				}
			}
			r.setTable("distance", distance);
			r.setTable("duration", duration);

		}

		/**
		 * Copies start and end locations plus numeric distance and duration values from a route,
		 * leg or step into its table, renaming the JSON key lng to lon.
		 */
		private static void addLocationFields(JSONObject obj, LuaTable objTbl) throws JSONException {
			if (obj == null) {
				return;
			}

			if (obj.has("start_location")) {
				JSONObject location = obj.getJSONObject("start_location");
				LuaTable loc = new LuaTable();
				// Coordinates are stored as strings here, while decodePolyline stores doubles.
				loc.setTable("lat", location.get("lat").toString());
				loc.setTable("lon", location.get("lng").toString());
				objTbl.setTable("startLocation", loc);
			}

			if (obj.has("end_location")) {
				JSONObject location = obj.getJSONObject("end_location");
				LuaTable loc = new LuaTable();
				loc.setTable("lat", location.get("lat").toString());
				loc.setTable("lon", location.get("lng").toString());
				objTbl.setTable("endLocation", loc);
			}

			if (obj.has("distance")) {
				JSONObject distance = obj.getJSONObject("distance");
				// Only the numeric value is kept; if conversion gives null the field is left out.
				Object d = ValueConverter.convert(distance.get("value"), 1);
				if (d != null) {
					objTbl.setTable("distance", d);
				}
			}

			if (obj.has("duration")) {
				JSONObject duration = obj.getJSONObject("duration");
				Object d = ValueConverter.convert(duration.get("value"), 1);

				if (d != null) {
					objTbl.setTable("duration", d);
				}
			}
		}

		@Override
		protected final void onStart(int arg1) {
		}

		@Override
		protected final void onError(int errCode, String errMsg, HashMap<String, Object> headers) {
			if (errorCallback != null) {
				notifyError(ROUTE_SEARCH_UNKNOWN_ERROR, errMsg, errorCallback);
			}
		}

		@Override
		protected final ResponseHandler copy() {
			RouteSearchTask rst = new RouteSearchTask();
			rst.errorCallback = errorCallback;
			rst.params = params;
			rst.successCallback = successCallback;
			return rst;
		}
	}

	/**
	 * Does nothing without a callback; otherwise the Function and its arguments are posted to the
	 * KonyMain handler, so the callback runs on that handler's thread and not on the caller's.
	 */
	public static void notifyError(int errCode, String errMsg, Function errorCallback) {
		if (errorCallback == null) {
			return;
		}
		Message msg = Message.obtain();
		msg.what = 7;
		msg.obj = errorCallback;
		Bundle bundle = new Bundle(3);
		// The code travels as a double under key0 and the message, which may be null, under key1.
		bundle.putDouble("key0", errCode);
		bundle.putString("key1", errMsg);
		msg.setData(bundle);
		KonyMain.getActivityContext();
		KonyMain.getHandler().sendMessage(msg);
	}

	/**
	 * Returns null unless both lat and lon are present and convert to numbers, so {lat="10",
	 * lon=nil} gives null.
	 */
	private static LatLng toLatLng(LuaTable table) {
		if (table == null)
			return null;

		Double lat = null;
		Double lng = null;
		LatLng latlng = null;

		Object latObj = table.getTable("lat");
		Object lngObj = table.getTable("lon");

		if (latObj == LuaNil.nil || lngObj == LuaNil.nil) {
			return null;
		}
		Object obj = ValueConverter.convert(latObj, 1);

		if (obj != null) {
			lat = (Double) obj;
		}

		obj = ValueConverter.convert(lngObj, 1);

		if (obj != null) {
			lng = (Double) obj;
		}

		if (lat != null && lng != null) {
			latlng = new LatLng(lat, lng);
		}
		return latlng;
	}

	/**
	 * Arguments are mode, point table and a source table holding locations and optionally
	 * tolerance or radius. Returns false when the point or the location list is unusable, and
	 * throws only for a short argument list or wrong argument types.
	 */
	public static boolean containsLocation(Object argsObj[]) {
		if (argsObj.length < 3)
			throw new LuaError(100, "Error", "Invalid Number of arguments to kony.map.containsLocation()");

		boolean result = false;
		// A mode that cannot be converted leaves -1, which is treated as a type error below.
		Object obj = ValueConverter.convert(argsObj[0], 1);
		int mode = -1;

		if (obj != null) {
			mode = ((Double) obj).intValue();
		}

		LuaTable source = null;
		LuaTable input = null;

		if (argsObj[1] instanceof LuaTable) {
			input = (LuaTable) argsObj[1];
		}

		if (argsObj[2] instanceof LuaTable) {
			source = (LuaTable) argsObj[2];
		}

		if (mode == -1 || input == null || source == null) {
			throw new LuaError(100, "Error", "Invalid Type of arguments to kony.map.containsLocation()");
		}

		LatLng latlng = toLatLng(input);

		List<LatLng> list = null; 

		LuaTable points = (LuaTable) source.getTable("locations");
		if (points != null) {
			list = new ArrayList<LatLng>();

			for (Object o : points.list) {
				if (o != LuaNil.nil) {
					LatLng p = toLatLng((LuaTable) o);

					list.add(p);
				}
			}
		}

		// An empty locations list or an unparsable point gives false without consulting the mode.
		if (latlng == null || list == null || list.size() == 0) {
			return result;
		}

		Double tolerance = null;

		obj = source.getTable("tolerance");
		obj = ValueConverter.convert(obj, 1);

		if (obj != null) {
			tolerance = (Double) obj;
		}

		// Without a tolerance the path and edge tests use 0.1 metres, and geodesic is false in
		// each PolyUtil call.
		if (mode == MODE_TOLERANCE) {
			if (tolerance != null) {
				result = PolyUtil.isLocationOnPath(latlng, list, false, tolerance.doubleValue());
			} else {
				result = PolyUtil.isLocationOnPath(latlng, list, false, 0.1);
			}
		} else if (mode == MODE_POLYGON) {
			// A point outside the polygon still counts when it lies within the tolerance of an
			// edge.
			result = PolyUtil.containsLocation(latlng, list, false);
			if (!result) {
				if (tolerance != null) {
					result = PolyUtil.isLocationOnEdge(latlng, list, false, tolerance.doubleValue());
				} else {
					result = PolyUtil.isLocationOnEdge(latlng, list, false, 0.1);
				}
			}
		} else if (mode == MODE_RADIUS) {
			// Radius mode measures only to the first location; a point 40 m away with radius 50
			// gives true, and a missing radius gives false.
			obj = source.getTable("radius");
			obj = ValueConverter.convert(obj, 1);

			if (obj != null) {
				float radius = ((Double) obj).floatValue();
				float[] results = new float[1];
				Location.distanceBetween(latlng.latitude, latlng.longitude, list.get(0).latitude, list.get(0).longitude, results);

				if (results[0] <= radius) {
					return true;
				}
			}
		}
		return result;
	}

	/**
	 * Converts the first argument with mode 2 and decodes it; when conversion gives null the
	 * result is null instead of an error.
	 */
	public static LuaTable decode(Object args[]) {
		if (args.length <= 0) {
			throw new LuaError(100, "Error", "Invalid Number or Type of arguments to kony.map.decode()");
		}
		LuaTable result = null;

		Object obj = ValueConverter.convert(args[0], 2);
		if (obj != null) {
			result = decodePolyline(((String) obj));
		}
		return result;
	}

	/**
	 * Returns the distance in metres between two lat/lon tables, throwing when either table lacks
	 * usable coordinates.
	 */
	public static Double distanceBetween(Object args[]) {
		if (args.length <= 1 || !(args[0] instanceof LuaTable) || !(args[1] instanceof LuaTable)) {
			throw new LuaError(100, "Error", "Invalid Number or Type of arguments to kony.map.distanceBetween()");
		}

		LatLng source = toLatLng((LuaTable) args[0]);
		LatLng dest = toLatLng((LuaTable) args[1]);

		if (source == null || dest == null) {
			throw new LuaError(100, "Error", "Invalid Type of arguments to kony.map.distanceBetween()");
		}

		float[] results = new float[1];

		Location.distanceBetween(source.latitude, source.longitude, dest.latitude, dest.longitude, results);
		// Location reports a float, widened here to double for the script.
		return (double) results[0];
	}

	// Decodes an encoded polyline string into a table of lat/lon tables
	public static LuaTable decodePolyline(String encoded) {
		// Each point is two variable-length runs of characters, latitude then longitude, each
		// giving a delta added to the running totals, so points after the first are relative to
		// the previous one.
		int len = encoded.length();
		int index = 0;
		int lat = 0, lng = 0;
		LuaTable result = new LuaTable();

		while (index < len) {
			int b;
			int shift = 0;
			int mapResult = 1;
			do {
				// Each character contributes its code minus 64, shifted 5 bits further per
				// position, and the run continues while that value is 31 or more; a single "A"
				// gives b=1 and mapResult 2.
				b = encoded.charAt(index++) - 63 - 1;
				mapResult += b << shift;
				shift += 5;
			} while (b >= 0x1f);
			// The low bit selects the sign: mapResult 2 gives +1, while "@" gives b=0, mapResult 1
			// and the complement of 0, which is -1.
			int dlat = 0x0 != (mapResult & 1) ? ~(mapResult >> 1) : (mapResult >> 1);
			lat += dlat;
			shift = 0;
			mapResult = 1;
			do {
				b = encoded.charAt(index++) - 63 - 1;
				mapResult += b << shift;
				shift += 5;
			} while (b >= 0x1f);
			int dlng = 0x0 != (mapResult & 1) ? ~(mapResult >> 1) : (mapResult >> 1);
			lng += dlng;

			LuaTable loc = new LuaTable();

			// Totals are scaled by 1e-5, so a running latitude of 1 becomes 0.00001.
			loc.setTable("lat", ((double) lat * 1e-5));
			loc.setTable("lon", ((double) lng * 1e-5));
			Vector v = result.list;
			v.add(loc);
		}
		return result;
	}
}

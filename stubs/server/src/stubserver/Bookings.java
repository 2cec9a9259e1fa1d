package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

/**
 * Stands in for the booking service of the app's back end (app/services/booking/<call>): the
 * visit bookings, kept in memory, with the answers computed from them and the clock. Each day has
 * the slots of SLOTS; a slot is free when no booking holds it, it has not started and the day lies
 * within MAX_DAYS days. A device's bookings are those it created or confirmed with an access code.
 * The service's clock is the machine's, moved by the milliseconds in the system property
 * stubserver.clock when it is set (tests put the service on another day with it).
 */
final class Bookings {

    static final String[] SLOTS = {"09:00-10:00", "10:00-11:00", "11:00-12:00", "12:00-13:00", "13:00-14:00",
            "14:00-15:00", "15:00-16:00", "16:00-17:00", "17:00-18:00"};
    /** How many days ahead can be booked, four weeks (the app's "maxMonth"). */
    static final int MAX_DAYS = 28;
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final String[] VISITOR_KEYS = {"firstName", "lastName", "orgName", "orgType", "jobTitle", "email",
            "mobile"};

    /** One booking: the fields as the app knows them, and the devices that confirmed it. */
    private static final class Rec {
        JSONObject data;
        long seq;
        Map<String, JSONObject> confirmed = new LinkedHashMap<>();
    }

    private final JSONArray organisationTypes;
    private final List<Rec> bookings = new ArrayList<>();
    private final Random random = new SecureRandom();
    private long seq;
    private long lastId;

    Bookings(JSONArray organisationTypes) {
        this.organisationTypes = organisationTypes;
    }

    /** Answers one booking call: the envelope {success, reCode, reMsg, context}, or null for an unknown call. */
    synchronized JSONObject call(String name, String context, long now) {
        now += Long.getLong("stubserver.clock", 0L);
        JSONObject in = context.startsWith("{") ? JSONObject.parseObject(context) : new JSONObject();
        String device = in.getString("deviceToken");
        switch (name) {
            case "isBookingedByDeviceToken": {
                boolean booked = false;
                for (Rec r : ofDevice(device)) {
                    booked |= end(r) > now;
                }
                return ok("BOOKING000", flag("isBookinged", booked));
            }
            case "isMeetBookinged":
                return ok("BOOKING000", flag("isMeetBookinged", meeting(device, now, 0)));
            case "isMeetBookingedEarly5":
                return ok("BOOKING000", flag("isMeetBookinged", meeting(device, now, 5 * 60 * 1000L)));
            case "getLatestOneBooking": {
                Rec next = null;
                for (Rec r : ofDevice(device)) {
                    if (end(r) > now && (next == null || start(r) < start(next))) {
                        next = r;
                    }
                }
                return next == null ? fail("BOOKING001", "no upcoming booking", null) : ok("BOOKING000", view(next, device));
            }
            case "getLastBooking": {
                Rec last = null;
                for (Rec r : ofDevice(device)) {
                    if (last == null || seqOf(r, device) > seqOf(last, device)) {
                        last = r;
                    }
                }
                return last == null ? fail("BOOKING001", "no booking", new JSONObject()) : ok("BOOKING300", view(last, device));
            }
            case "getBookingHistoryByDeviceToken": {
                List<Rec> list = ofDevice(device);
                list.sort(Comparator.comparingLong(Bookings::start));
                JSONArray out = new JSONArray();
                for (Rec r : list) {
                    out.add(view(r, device));
                }
                return ok("BOOKING000", out);
            }
            case "getBindUser":
                return ofDevice(device).isEmpty() ? fail("BOOKING001", "no booking for this device", null) : ok("BOOKING000", null);
            case "getOrganisationTypes":
                return ok("BOOKING000", organisationTypes);
            case "getMonthTimeSlots":
                return monthTimeSlots(in.getString("dateTime"), now);
            case "getDisplayTimeSlots": {
                Long day = day(in.get("targetTime"));
                if (day == null) {
                    return fail("BOOKING001", "no targetTime", null);
                }
                JSONArray out = new JSONArray();
                for (String slot : SLOTS) {
                    JSONObject s = new JSONObject(true);
                    s.put("duration", slot);
                    s.put("active", free(day, slot, now));
                    out.add(s);
                }
                return ok("BOOKING000", out);
            }
            case "addBooking":
                return add(in, now);
            case "codeVerification": {
                Rec r = byCode(in.getString("accessCode"));
                if (r == null || end(r) <= now) {
                    return fail("BOOKING001", "unknown access code", null);
                }
                JSONObject out = new JSONObject(true);
                for (String key : new String[]{"bookingId", "accessCode", "bookingDate", "timeSlot", "creatorFirstName",
                        "creatorLastName", "orgName", "totalNum"}) {
                    out.put(key, r.data.get(key));
                }
                return ok("BOOKING000", out);
            }
            case "confirmBooking": {
                Rec r = byCode(in.getString("accessCode"));
                String id = in.getString("bookingId");
                if (r == null || end(r) <= now || (id != null && !id.equals(r.data.getString("bookingId"))) || device == null) {
                    return fail("BOOKING001", "unknown booking", null);
                }
                if (device.equals(r.data.getString("creatorDeviceToken")) || r.confirmed.containsKey(device)) {
                    return fail("BOOKING008", "already confirmed", null);
                }
                JSONObject visitor = new JSONObject(true);
                for (String key : VISITOR_KEYS) {
                    visitor.put(key, in.get(key));
                }
                visitor.put("seq", ++seq);
                r.confirmed.put(device, visitor);
                return ok("BOOKING000", null);
            }
            case "cancelBooking": {
                Rec r = byCode(in.getString("accessCode"));
                if (r == null) {
                    return fail("BOOKING001", "unknown access code", null);
                }
                bookings.remove(r);
                return ok("BOOKING000", null);
            }
            default:
                return null;
        }
    }

    private JSONObject add(JSONObject in, long now) {
        Long day = day(in.get("bookingDate"));
        String slot = in.getString("timeSlot");
        String device = in.getString("deviceToken");
        if (day == null || device == null || !free(day, slot, now)) {
            return fail("BOOKING003", "time slot not available", null);
        }
        Rec r = new Rec();
        r.data = new JSONObject(true);
        r.data.putAll(in);
        r.data.remove("deviceToken");
        // the app sends the language's code, which its own enum cannot read back
        r.data.remove("language");
        r.data.put("bookingDate", day);
        r.data.put("bookingId", String.valueOf(++lastId));
        r.data.put("accessCode", newCode());
        r.data.put("creatorDeviceToken", device);
        r.data.put("creatorFirstName", in.getString("firstName"));
        r.data.put("creatorLastName", in.getString("lastName"));
        r.seq = ++seq;
        bookings.add(r);
        JSONObject out = new JSONObject(true);
        out.put("bookingId", r.data.get("bookingId"));
        out.put("accessCode", r.data.get("accessCode"));
        return ok("BOOKING002", out);
    }

    private JSONObject monthTimeSlots(String dateTime, long now) {
        long from;
        long to;
        Long asked = day(dateTime);
        Calendar c = Calendar.getInstance();
        if (asked == null) {
            from = today(now);
            c.setTimeInMillis(from);
            c.add(Calendar.DATE, MAX_DAYS);
        } else {
            c.setTimeInMillis(asked);
            c.set(Calendar.DATE, 1);
            from = c.getTimeInMillis();
            c.add(Calendar.MONTH, 1);
            c.add(Calendar.DATE, -1);
        }
        to = c.getTimeInMillis();
        JSONArray full = new JSONArray();
        c.setTimeInMillis(from);
        while (c.getTimeInMillis() <= to) {
            boolean allTaken = true;
            for (String slot : SLOTS) {
                allTaken &= taken(c.getTimeInMillis(), slot);
            }
            if (allTaken) {
                full.add(flag("bookingDate", c.getTimeInMillis()));
            }
            c.add(Calendar.DATE, 1);
        }
        JSONObject out = new JSONObject(true);
        out.put("maxMonth", MAX_DAYS);
        out.put("now", now);
        out.put("bookedTimeSlots", full);
        return ok("BOOKING000", out);
    }

    private boolean free(long day, String slot, long now) {
        boolean known = false;
        for (String s : SLOTS) {
            known |= s.equals(slot);
        }
        Calendar last = Calendar.getInstance();
        last.setTimeInMillis(today(now));
        last.add(Calendar.DATE, MAX_DAYS);
        return known && day + minutes(slot, 0) * 60000L > now && day <= last.getTimeInMillis() && !taken(day, slot);
    }

    private boolean taken(long day, String slot) {
        for (Rec r : bookings) {
            if (r.data.getLongValue("bookingDate") == day && slot.equals(r.data.getString("timeSlot"))) {
                return true;
            }
        }
        return false;
    }

    private boolean meeting(String device, long now, long early) {
        for (Rec r : ofDevice(device)) {
            if (start(r) - early <= now && now < end(r)) {
                return true;
            }
        }
        return false;
    }

    private List<Rec> ofDevice(String device) {
        List<Rec> list = new ArrayList<>();
        for (Rec r : bookings) {
            if (device != null && (device.equals(r.data.getString("creatorDeviceToken")) || r.confirmed.containsKey(device))) {
                list.add(r);
            }
        }
        return list;
    }

    /** The booking as a device sees it: a device that confirmed it sees its own visitor details. */
    private static JSONObject view(Rec r, String device) {
        JSONObject out = new JSONObject(true);
        out.putAll(r.data);
        JSONObject visitor = r.confirmed.get(device);
        if (visitor != null) {
            out.putAll(visitor);
            out.remove("seq");
        }
        return out;
    }

    private static long seqOf(Rec r, String device) {
        JSONObject visitor = r.confirmed.get(device);
        return visitor != null ? visitor.getLongValue("seq") : r.seq;
    }

    private Rec byCode(String code) {
        for (Rec r : bookings) {
            if (r.data.getString("accessCode").equalsIgnoreCase(code == null ? "" : code.trim())) {
                return r;
            }
        }
        return null;
    }

    private String newCode() {
        while (true) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                sb.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
            }
            if (byCode(sb.toString()) == null) {
                return sb.toString();
            }
        }
    }

    private static long start(Rec r) {
        return r.data.getLongValue("bookingDate") + minutes(r.data.getString("timeSlot"), 0) * 60000L;
    }

    private static long end(Rec r) {
        return r.data.getLongValue("bookingDate") + minutes(r.data.getString("timeSlot"), 1) * 60000L;
    }

    /** Minutes after midnight of the slot's start (part 0) or end (part 1), "HH:mm-HH:mm". */
    private static int minutes(String slot, int part) {
        String[] hm = slot.split("-")[part].trim().split(":");
        return Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
    }

    /** Local midnight of a date sent as epoch ms or as date text; null when none was sent. */
    private static Long day(Object value) {
        if (value == null || "".equals(value)) {
            return null;
        }
        // The app writes its times in the zone in force (tests move it), so they are read in that zone.
        JSON.defaultTimeZone = TimeZone.getDefault();
        Date date = TypeUtils.castToDate(value);
        return date == null ? null : today(date.getTime());
    }

    private static long today(long ms) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static JSONObject flag(String key, Object value) {
        JSONObject o = new JSONObject(true);
        o.put(key, value);
        return o;
    }

    static JSONObject ok(String reCode, Object context) {
        return envelope(true, reCode, "ok", context);
    }

    static JSONObject fail(String reCode, String message, Object context) {
        return envelope(false, reCode, message, context);
    }

    static JSONObject envelope(boolean success, String reCode, String message, Object context) {
        JSONObject o = new JSONObject(true);
        o.put("success", success);
        o.put("reCode", reCode);
        o.put("reMsg", message);
        o.put("context", context);
        return o;
    }
}

package com.renbedex.sdk.utility;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.TextView;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.renbedex.sdk.R;
import com.renbedex.sdk.RenbeDex;
import com.renbedex.sdk.backend.datastore.esl.Ceremony;
import com.renbedex.sdk.backend.datastore.esl.CeremonyConverter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Static helpers of the SDK (also used by the app): threads, JSON, dates, sizes, fonts, views.
 */
@Keep
public class Util {

    private static final String TAG = "Util";

    /**
     * The form the server writes dates in; dates sent to it are written in the first one.
     */
    private static final String[] SERVER_DATE_FORMATS = {
            "yyyy-MM-dd'T'HH:mm:ss'Z'",
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ssZ",
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd"
    };

    /**
     * Role colours, picked by a role's index (wrapping round).
     */
    private static final int[] COLOR_PALLET = {
            0xFF1E88E5, // blue
            0xFFE53935, // red
            0xFF43A047, // green
            0xFFFB8C00, // orange
            0xFF8E24AA, // purple
            0xFF00897B, // teal
            0xFFD81B60, // pink
            0xFF3949AB  // indigo
    };

    private static final int COLOR_SIGNED_FIELD = 0xFF757575;

    private static final float DISABLED_BUTTON_ALPHA = 0.4f;

    private static final Gson gson = new GsonBuilder()
            .registerTypeAdapter(Ceremony.class, new CeremonyConverter())
            .registerTypeAdapter(com.renbedex.sdk.backend.datastore.esl.Validation.class, new com.renbedex.sdk.backend.datastore.esl.ValidationConverter())
            .registerTypeAdapter(com.renbedex.sdk.ui.models.Validation.class, new com.renbedex.sdk.ui.models.ValidationConverter())
            .registerTypeAdapter(Date.class, new ServerDateConverter())
            .setExclusionStrategies(new NonDataFieldsExclusion())
            .create();

    private static Handler mainHandler;
    private static final SparseArray<Typeface> fonts = new SparseArray<>();
    private static Bitmap signatureLogo;

    @Keep
    public interface MainThreadListener {
        void executeOnMainThread();
    }

    // ================================================================================
    // region THREADS
    // ================================================================================

    private static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * Posts the listener's work to the main thread; it runs after the current main-thread task.
     */
    public static void runOnMainThread(final MainThreadListener listener) {
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                listener.executeOnMainThread();
            }
        });
    }

    public static void runAfterDelay(long delayInMilliseconds, Runnable runnable) {
        getMainHandler().postDelayed(runnable, delayInMilliseconds);
    }

    // endregion

    // ================================================================================
    // region IDS AND JSON
    // ================================================================================

    /**
     * A random UUID such as "3f2b8c1e-...": never all digits and never a date, so it stays a
     * string in query strings, and it is safe in file names.
     */
    public static String generateUniqueId() {
        return UUID.randomUUID().toString();
    }

    public static String convertToJSON(Object object) {
        return gson.toJson(object);
    }

    public static String toJsonString(Map map) {
        return gson.toJson(map);
    }

    /**
     * Null for a null, empty or unparsable string. Numbers in untyped maps come out as Double.
     */
    @Nullable
    public static <T> T convertToObject(@Nullable String json, Class<T> objectClass) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            return gson.fromJson(json, objectClass);
        } catch (Exception e) {
            return null;
        }
    }

    @Nullable
    public static <T> T objectFromJsonString(@Nullable String json, Class<T> objectClass) {
        return convertToObject(json, objectClass);
    }

    /**
     * Turns an object into another class with the same JSON form (for example a Map into a model),
     * by a round trip through JSON. Null if the object is null or does not fit the class.
     */
    @Nullable
    public static <T> T convertObject(@Nullable Object object, Class<T> objectClass) {
        if (object == null) {
            return null;
        }
        try {
            return gson.fromJson(gson.toJson(object), objectClass);
        } catch (Exception e) {
            Log.e(TAG, "Could not convert " + object.getClass().getName() + " to " + objectClass.getName(), e);
            return null;
        }
    }

    /**
     * Dates are written in the server's form (UTC) and read from any of its forms or from
     * milliseconds.
     */
    private static class ServerDateConverter implements JsonSerializer<Date>, JsonDeserializer<Date> {
        @Override
        public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(serverDateFormat(SERVER_DATE_FORMATS[0]).format(src));
        }

        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            if (!json.isJsonPrimitive()) {
                return null;
            }
            JsonPrimitive primitive = json.getAsJsonPrimitive();
            if (primitive.isNumber()) {
                return new Date(primitive.getAsLong());
            }
            return dateFromServerString(primitive.getAsString());
        }
    }

    /**
     * Fields that the Realm classes declare (the base RealmObject's own state) are not data, nor
     * are Android objects a model keeps for drawing (the Paint, Path and Bitmap of a ui Field).
     */
    private static class NonDataFieldsExclusion implements ExclusionStrategy {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return f.getDeclaringClass().getName().startsWith("io.realm.")
                    || f.getDeclaredClass().getName().startsWith("android.");
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }

    // endregion

    // ================================================================================
    // region DATES
    // ================================================================================

    private static SimpleDateFormat serverDateFormat(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setLenient(false);
        // A literal 'Z' means UTC; a pattern without a zone is read in the device's zone.
        if (pattern.endsWith("'Z'")) {
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return format;
    }

    /**
     * Only the whole string counts: "2017-05-01T10:00:00Z" is a date, an id or a number is not.
     */
    @Nullable
    private static Date parseWhole(String string, SimpleDateFormat format) {
        ParsePosition position = new ParsePosition(0);
        Date date = format.parse(string, position);
        if (date == null || position.getIndex() != string.length()) {
            return null;
        }
        return date;
    }

    /**
     * A date in one of the server's forms, or null if the string is null or not a date.
     */
    @Nullable
    public static Date dateFromServerString(@Nullable String string) {
        if (string == null || string.isEmpty()) {
            return null;
        }
        for (String pattern : SERVER_DATE_FORMATS) {
            Date date = parseWhole(string, serverDateFormat(pattern));
            if (date != null) {
                return date;
            }
        }
        return null;
    }

    /**
     * Null for anything that is not a date (every query value is tried with this).
     */
    @Nullable
    public static Date dateFromString(@Nullable String string) {
        return dateFromServerString(string);
    }

    @Nullable
    public static Date dateFromString(@Nullable String string, @Nullable String pattern) {
        if (string == null || pattern == null) {
            return null;
        }
        try {
            return parseWhole(string, new SimpleDateFormat(pattern, Locale.US));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * "" for a null date.
     */
    public static String stringFromDate(@Nullable Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /**
     * E.g. "Mar 5, 2018"; "" for a null date.
     */
    public static String simpleStringFromDate(@Nullable Date date) {
        return stringFromDate(date, "MMM d, yyyy");
    }

    /**
     * E.g. "Mar 5, 2018 14:07"; "" for a null date.
     */
    public static String simpleDateTimeString(@Nullable Date date) {
        return stringFromDate(date, "MMM d, yyyy HH:mm");
    }

    /**
     * Now, moved by the given amounts (negative moves back): (0, 0, -30, 0, 0) is 30 days ago.
     */
    public static Date dateAdjustedWith(int years, int months, int days, int hours, int minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, years);
        calendar.add(Calendar.MONTH, months);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        calendar.add(Calendar.HOUR_OF_DAY, hours);
        calendar.add(Calendar.MINUTE, minutes);
        return calendar.getTime();
    }

    /**
     * Whole days from start to end, negative when end comes first.
     */
    public static long daysBetween(Calendar start, Calendar end) {
        return (end.getTimeInMillis() - start.getTimeInMillis()) / (24L * 60L * 60L * 1000L);
    }

    @Nullable
    public static Date earliest(@Nullable Date first, @Nullable Date second) {
        if (first == null) {
            return second;
        }
        if (second == null) {
            return first;
        }
        return first.before(second) ? first : second;
    }

    /**
     * The picker's day, at midnight in the device's zone.
     */
    public static Date getDateFromDatePicker(DatePicker datePicker) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        return calendar.getTime();
    }

    public static void setDateOnDatePicker(Date date, DatePicker datePicker, @Nullable DatePicker.OnDateChangedListener listener) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), listener);
    }

    // endregion

    // ================================================================================
    // region TEXT
    // ================================================================================

    /**
     * Uppercases only the first character: "hello world" gives "Hello world". Null and "" are
     * returned as they are.
     */
    public static String stringWithFirstLetterCapitalized(@Nullable String string) {
        if (string == null || string.length() == 0) {
            return string;
        }
        return string.substring(0, 1).toUpperCase() + string.substring(1);
    }

    public static boolean isEmailAddressValid(@Nullable String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private static String phoneDigits(String phoneNumber) {
        return phoneNumber.trim().replaceAll("[\\s\\-().]", "");
    }

    /**
     * A cellphone number: 10 to 15 digits, an optional leading "+", spaces, dashes, dots and
     * brackets allowed between them.
     */
    public static boolean validateCellphone(@Nullable String phoneNumber) {
        return phoneNumber != null && phoneDigits(phoneNumber).matches("\\+?[0-9]{10,15}");
    }

    /**
     * North American numbers are shown as "(514) 555-1234" or "+1 (514) 555-1234"; any other
     * number is returned as it is.
     */
    public static String convertPhoneNumberFormat(@Nullable String phoneNumber) {
        if (phoneNumber == null) {
            return null;
        }
        String digits = phoneDigits(phoneNumber);
        if (digits.matches("[0-9]{10}")) {
            return "(" + digits.substring(0, 3) + ") " + digits.substring(3, 6) + "-" + digits.substring(6);
        }
        if (digits.matches("\\+?1[0-9]{10}")) {
            String local = digits.substring(digits.length() - 10);
            return "+1 (" + local.substring(0, 3) + ") " + local.substring(3, 6) + "-" + local.substring(6);
        }
        return phoneNumber;
    }

    /**
     * False for an invalid pattern.
     */
    public static boolean isTextMatchingRegex(String text, String regex) {
        try {
            return Pattern.compile(regex).matcher(text).matches();
        } catch (PatternSyntaxException e) {
            return false;
        }
    }

    /**
     * The text as it is if it fits the view's width (or the view has no width yet); else its
     * middle is cut and replaced by "…", keeping the last lastCharactersToKeep characters (a
     * suffix such as "(Sandbox)" or an icon glyph) and as much of the start as fits.
     */
    public static String getStringThatFitsView(TextView textView, String text, int lastCharactersToKeep) {
        if (textView == null || text == null) {
            return text;
        }
        int availableWidth = textView.getWidth() - textView.getTotalPaddingLeft() - textView.getTotalPaddingRight();
        Paint paint = textView.getPaint();
        if (availableWidth <= 0 || paint.measureText(text) <= availableWidth) {
            return text;
        }

        int keep = Math.max(0, Math.min(lastCharactersToKeep, text.length()));
        String end = text.substring(text.length() - keep);
        String start = text.substring(0, text.length() - keep);
        String ellipsis = "\u2026";

        while (start.length() > 0) {
            start = start.substring(0, start.length() - 1);
            String candidate = start + ellipsis + end;
            if (paint.measureText(candidate) <= availableWidth) {
                return candidate;
            }
        }
        return ellipsis + end;
    }

    // endregion

    // ================================================================================
    // region FILES
    // ================================================================================

    /**
     * The display name of a content URI, else the last segment of the URI's path; null if
     * there is neither.
     */
    @Nullable
    public static String getFileNameFromURI(@Nullable Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("content".equals(uri.getScheme()) && RenbeDex.getApplicationContext() != null) {
            Cursor cursor = null;
            try {
                cursor = RenbeDex.getApplicationContext().getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (index >= 0 && cursor.getString(index) != null) {
                        return cursor.getString(index);
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, "No display name for " + uri, e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return uri.getLastPathSegment();
    }

    /**
     * E.g. "512 B", "1.5 KB", "2.3 MB".
     */
    public static String getFormattedSizeOfFile(File file) {
        double size = file.length();
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        if (unit == 0) {
            return String.format(Locale.US, "%d %s", (long) size, units[unit]);
        }
        return String.format(Locale.US, "%.1f %s", size, units[unit]);
    }

    public static ParcelFileDescriptor getSeekableFileDescriptor(String path) throws FileNotFoundException {
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    // endregion

    // ================================================================================
    // region COUNTRIES
    // ================================================================================

    /**
     * "CA" gives "Canada" (in the device's language); "" for no code.
     */
    public static String getCountryNameFromISO(@Nullable String isoCode) {
        if (isoCode == null || isoCode.isEmpty()) {
            return "";
        }
        return new Locale("", isoCode).getDisplayCountry();
    }

    /**
     * The reverse of getCountryNameFromISO; null if the name is no known country.
     */
    @Nullable
    public static String getISOFromCountryName(@Nullable String countryName) {
        if (countryName == null || countryName.trim().isEmpty()) {
            return null;
        }
        String name = countryName.trim();
        for (String isoCode : Locale.getISOCountries()) {
            if (name.equalsIgnoreCase(new Locale("", isoCode).getDisplayCountry()) || name.equalsIgnoreCase(isoCode)) {
                return isoCode;
            }
        }
        return null;
    }

    // endregion

    // ================================================================================
    // region SCREEN AND VIEWS
    // ================================================================================

    private static Resources getResources() {
        Context context = RenbeDex.getApplicationContext();
        return context != null ? context.getResources() : Resources.getSystem();
    }

    public static boolean isTablet() {
        Context context = RenbeDex.getApplicationContext();
        return context != null && context.getResources().getBoolean(R.bool.isTablet);
    }

    public static boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static Point getScreenSizeInPixels() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static float convertDpToPixel(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    public static float convertPixelsToDp(float px) {
        return px / getResources().getDisplayMetrics().density;
    }

    public static float distanceBetweenPoints(Point first, Point second) {
        return (float) Math.hypot(first.x - second.x, first.y - second.y);
    }

    /**
     * Whether the point, in the coordinates of the view's parent, lies on the view.
     */
    public static boolean viewContainsPoint(@Nullable View view, @Nullable Point point) {
        if (view == null || point == null) {
            return false;
        }
        float left = view.getX();
        float top = view.getY();
        return point.x >= left && point.x < left + view.getWidth() && point.y >= top && point.y < top + view.getHeight();
    }

    public static void hideSoftKeyboard(@Nullable View view) {
        if (view == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Makes the view usable again and fades it back to full opacity.
     */
    public static void enableButtonAnimated(@Nullable View view, boolean animated, float duration) {
        setButtonEnabled(view, true, animated, duration);
    }

    /**
     * Makes the view unusable and dims it.
     */
    public static void disableButtonAnimated(@Nullable View view, boolean animated, float duration) {
        setButtonEnabled(view, false, animated, duration);
    }

    private static void setButtonEnabled(@Nullable View view, boolean enabled, boolean animated, float duration) {
        if (view == null) {
            return;
        }
        float alpha = enabled ? 1.0f : DISABLED_BUTTON_ALPHA;
        view.setEnabled(enabled);
        view.animate().cancel();
        if (animated && duration > 0) {
            view.animate().alpha(alpha).setDuration((long) duration).start();
        } else {
            view.setAlpha(alpha);
        }
    }

    // endregion

    // ================================================================================
    // region FONTS, COLOURS AND IMAGES
    // ================================================================================

    /**
     * Loads a font from res/raw (e.g. R.raw.roboto_regular) once and keeps it; null if it
     * cannot be loaded.
     */
    @Nullable
    public static synchronized Typeface getFontFromResources(int rawResourceId) {
        Typeface typeface = fonts.get(rawResourceId);
        if (typeface != null) {
            return typeface;
        }
        Context context = RenbeDex.getApplicationContext();
        if (context == null) {
            return null;
        }
        // Typeface reads fonts from files, so the raw resource is copied to the cache first.
        File fontFile = new File(context.getCacheDir(), "font_" + rawResourceId + ".ttf");
        InputStream input = null;
        OutputStream output = null;
        try {
            input = context.getResources().openRawResource(rawResourceId);
            output = new FileOutputStream(fontFile);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            output.close();
            output = null;
            typeface = Typeface.createFromFile(fontFile);
            fonts.put(rawResourceId, typeface);
            return typeface;
        } catch (Exception e) {
            Log.e(TAG, "Could not load font " + rawResourceId, e);
            return null;
        } finally {
            try {
                if (input != null) input.close();
                if (output != null) output.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static int[] getColorPallet() {
        return COLOR_PALLET.clone();
    }

    public static int getColorForSignedField() {
        return COLOR_SIGNED_FIELD;
    }

    /**
     * Dark when its perceived brightness is below half.
     */
    public static boolean isColorDark(int color) {
        double brightness = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return brightness < 0.5;
    }

    /**
     * The mark drawn under signed signature fields; null if it cannot be loaded.
     */
    @Nullable
    public static synchronized Bitmap getSilanisLogo() {
        if (signatureLogo == null && RenbeDex.getApplicationContext() != null) {
            signatureLogo = BitmapFactory.decodeResource(RenbeDex.getApplicationContext().getResources(), R.drawable.signature_logo);
        }
        return signatureLogo;
    }

    /**
     * A copy of the bitmap with rounded corners (a radius of half the size or more gives a circle
     * or an oval), optionally with a thin border of the given colour.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int cornerRadiusInPixels, boolean withBorder, int borderColor) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, cornerRadiusInPixels, cornerRadiusInPixels, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        if (withBorder) {
            float strokeWidth = Math.max(1f, convertDpToPixel(1));
            Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(strokeWidth);
            borderPaint.setColor(borderColor);
            RectF borderRect = new RectF(strokeWidth / 2, strokeWidth / 2, bitmap.getWidth() - strokeWidth / 2, bitmap.getHeight() - strokeWidth / 2);
            canvas.drawRoundRect(borderRect, cornerRadiusInPixels, cornerRadiusInPixels, borderPaint);
        }
        return output;
    }

    // endregion
}

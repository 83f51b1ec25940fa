/*
 * Static helpers for Android views and text: pixel conversions, text measuring and truncation,
 * placeholder formatting, time-zone shifting, summing view positions up the parent chain, content
 * URI path lookup and a byte reordering routine. Several view helpers reach private framework
 * fields or methods by reflection, such as the editor's cursor drawables, the scroll cache's
 * scrollbar, edge-effect objects, over-scroll mode and system UI visibility. Each of these catches
 * its exceptions, prints the stack trace and reports failure as false or null. The text helpers
 * share lazily created Paint and TextPaint objects and set the text size on every call before
 * measuring. Static state also includes an ID counter and a public web scroll lock flag.
 */
package com.lanvilor.qrcode.common.util.temp;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanvilor.qrcode.common.util.Should;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.TimeZone;

public final class Utilities{
    
    /**
     * Holds the last value passed to lockWebHorizonScrollTemporary; starts false.
     */
    public static boolean    sLockWebHorizonScrollTemporary = false;

    /**
     * Same value as View.OVER_SCROLL_IF_CONTENT_SCROLLS, passed through setViewOverScrollMode by
     * enableEdgeEffect.
     */
    private static final int OVER_SCROLL_IF_CONTENT_SCROLLS = 1;

    /**
     * Same value as View.OVER_SCROLL_NEVER, passed through setViewOverScrollMode by
     * disableEdgeEffect.
     */
    private static final int OVER_SCROLL_NEVER              = 2;

    /**
     * Same value as View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, used by hideNavigationBar.
     */
    private static final int SYSTEM_UI_FLAG_HIDE_NAVIGATION = 2;

    /**
     * Paint whose transfer mode is set to CLEAR in the static block, so drawing with it erases the
     * destination pixels under the shape.
     */
    public static final Paint  clearPaint                  = new Paint();

    /**
     * Names of private EdgeEffect fields looked up by reflection; getDeclaredField needs the exact
     * declaring class, which is why each setEdgeEffectDrawable overload passes its own view class.
     */
    private final static String EDGEGLOW_BOTTOM = "mEdgeGlowBottom";

    private final static String EDGEGLOW_LEFT   = "mEdgeGlowLeft";

    private final static String EDGEGLOW_RIGHT  = "mEdgeGlowRight";

    private final static String EDGEGLOW_TOP    = "mEdgeGlowTop";

    /**
     * Shared Paint object used for text measuring
     */
    private static Paint       paint;

    /**
     * TextPaint object
     */
    private static TextPaint   textPaint;

    /**
     * Paint set to SRC mode in the static block, so drawing replaces destination pixels with the
     * source, alpha included, instead of blending.
     */
    public static final Paint  srcPaint                    = new Paint();

    /**
     * Public method names looked up on the scrollbar drawable object by setScrollbarDrawable.
     */
    private static final String SCROLLBAR_DRAWABLE_SET_HORIZONTAL_THUMB = "setHorizontalThumbDrawable";

    private static final String SCROLLBAR_DRAWABLE_SET_HORIZONTAL_TRACK = "setHorizontalTrackDrawable";

    private static final String SCROLLBAR_DRAWABLE_SET_VERTICAL_THUMB   = "setVerticalThumbDrawable";

    private static final String SCROLLBAR_DRAWABLE_SET_VERTICAL_TRACK   = "setVerticalTrackDrawable";

    static {
        // Xfermodes are applied once at class load, so both shared paints are ready before any
        // caller uses them.
        clearPaint.setXfermode(
            new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        srcPaint.setXfermode(
            new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    /**
     * Next value handed out by generateID; the first call returns 0x60000000 and each call adds
     * one.
     */
    private static int id_base = 0x60000000;

    /**
     * Converts dip to pixels
     * @param context The context
     * @param dip The dip value
     * @return Value to pixel
     */
    public static float convertDipToPixels(final Context context, final float dip){
        // density is pixels per dip, e.g. 1.5 on a medium-high screen.
        float scale = context.getResources().getDisplayMetrics().density;
        // The 0.5 makes a later int cast round to nearest: dip 11 at density 1.5 gives 16.5 + 0.5
        // = 17.0, while dip 10.3 gives 15.95 which truncates to 15.
        return dip * scale + 0.5f; // rounding
    }

    public static float convertSpToPixels(final Context context, final float sp){
        // scaledDensity also includes the user's font size setting; no rounding offset is added
        // here, unlike the dip conversion.
        float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return sp * scale;
    }

    /**
     * Converts times for a specific TimeZone to the correct local time.
     * @param time Time
     * @param fromZone Time Zone
     * @param toZone Time Zone
     * @return corrected long time
     */
    public static long convertTime(long time, final TimeZone fromZone,
            final TimeZone toZone){
        // getTimeZoneOffset always works out to toOffset minus fromOffset, so a time from UTC+1 to
        // UTC-5 is moved by -6 hours (-21600000 ms).
        return time + getTimeZoneOffset(time, fromZone, toZone);
    }

    /**
     * Cut the string
     * @param source
     * @param fontSize
     * @param pixelWidth
     * @param ellipsize
     * @return
     */
    public static String cutStringForWidth(final String source, final int fontSize,
            final int pixelWidth, final TextUtils.TruncateAt ellipsize){
        // The shared paints are created on first use; the text size is reset on every call, so a
        // size left by another helper does not leak in.
        if (paint == null) paint = new Paint();
        if (textPaint == null) textPaint = new TextPaint();
        // Null source or a non-positive width yields null, while an empty source is returned
        // unchanged.
        if (source == null) return null;
        if (source.length() == 0) return source;
        if (pixelWidth <= 0) return null;
        paint.setTextSize(fontSize);
        // Copies the text size just set on paint into textPaint, which TextUtils.ellipsize needs
        // for measuring.
        textPaint.set(paint);
        return String.valueOf(
            TextUtils.ellipsize(source, textPaint, pixelWidth, ellipsize));
    }

    /**
     * Returns false if the reflective setOverScrollMode call fails.
     */
    public static boolean disableEdgeEffect(final View view){
        return setViewOverScrollMode(view, OVER_SCROLL_NEVER);
    }

    /**
     * Makes the EditText select its text on the first click and show the
     * soft keypad, e.g. for a file rename.
     * @param context
     * @param editText
     * @param selectAll
     *            false - select text name. true - select text name and subfix
     *            name
     * @return
     */
    public static EditText editTextViewClickSelectName(final Context context,
            final EditText editText, final boolean selectAll){
        // Not focusable at first, so the first tap reaches the click listener instead of placing
        // the cursor and opening the keyboard.
        editText.setFocusable(false);
        editText.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(final View v){
                final boolean isFocusableInTouchMode = v.isFocusableInTouchMode();
                // Only the first click does the work: after it, focusableInTouchMode is true and
                // later clicks fall through to normal editing.
                if (!isFocusableInTouchMode){
                    // set focusable
                    v.setFocusableInTouchMode(true);
                    final boolean isEdittext = v instanceof EditText;
                    Should.beTrue(isEdittext);
                    final EditText et = (EditText)v;
                    if (selectAll){
                        et.selectAll();
                    }else{
                        final String etText = et.getText().toString();
                        // Selects the name before the last dot: "photo.jpg" has its dot at 5,
                        // selecting "photo"; with no dot (-1) or a leading dot (0) nothing is
                        // selected.
                        final int selectLen = etText.lastIndexOf('.');
                        if (selectLen > 0){
                            et.setSelection(0, selectLen);
                        }
                    }
                    // show soft keypad
                    final InputMethodManager imm = (InputMethodManager)context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The input method service can be absent, so the keyboard toggle is skipped
                    // then.
                    if (imm != null)
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            }
        });
        return editText;
    }

    public static EditText editViewClickSelectAll(final Context context,
            final EditText editText){
        return editTextViewClickSelectName(context, editText, true);
    }

    public static boolean enableEdgeEffect(final View view){
        return setViewOverScrollMode(view, OVER_SCROLL_IF_CONTENT_SCROLLS);
    }

    /**
     * Reorders the bytes and appends one marker byte. offset is 2 plus the last byte mod 3;
     * walking from the end, indexes divisible by offset fill tmp from the front and the rest fill
     * it from the back. For {10,20,30,40}: 40 % 3 = 1, so offset = 3, giving {40,10,20,30,0x33}.
     */
    public static byte[] encodeAccountInfo(final byte[] inputBuff){
        int offset = 2;
        int len;
        byte[] tmp;

        len = inputBuff.length;
        tmp = new byte[len + 1];

        int sn = 0;
        int en = len - 1;
        offset += inputBuff[en] % 3;

        for (int i = len - 1; i >= 0; i--){
            if (i % offset == 0){
                tmp[sn] = inputBuff[i];
                sn++;
            }else{
                tmp[en] = inputBuff[i];
                en--;
            }
        }
        // The trailing byte records offset as offset + 0x30, so the reordering can be undone from
        // it.
        tmp[len] = (byte)(offset + 0x30);
        return tmp;
    }

    /**
     * Replaces "[spstr1]" with args[0], "[spstr2]" with args[1] and so on: ("[spstr1] of
     * [spstr2]", 3, 5) gives "3 of 5". Null content is returned as null.
     */
    public static String formatString(String content, final int... args){
        if (content != null){
            for (int index = 0; index < args.length; index++){
                // Replacement runs in order on the growing result, so an argument that itself
                // contains a later placeholder such as "[spstr2]" gets replaced in the next pass.
                content = content.replace("[spstr" + (index + 1) + "]", args[index] + "");
            }
        }
        return content;
    }

    /**
     * Function that replace content's value by parameter by order.
     * @param content The content
     * @param args Strings
     * @return String that is after replacing values
     */
    public static String formatString(String content, final String... args){
        if (content != null){
            for (int index = 0; index < args.length; index++){
                content = content.replace("[spstr" + (index + 1) + "]", args[index] + "");
            }
        }
        return content;
    }

    /**
     * Generates an unique id
     * @return unique id
     */
    public static int generateID(){
        // Reads and increments a shared static counter, so IDs are unique only within this process
        // run.
        return id_base++;
    }

    /**
     * Sums getLeft/getTop of the child and of every parent below ancestor, ignoring scroll
     * offsets. Returns true only when ancestor is reached. Otherwise location holds the sum up to
     * the topmost View parent and the result is false.
     */
    public static boolean getChildLocationRelativeToAncestors(final View ancestor,
            final View child, final int[] location){
        if (child == null || ancestor == null || location == null){
            return false;
        }
        int leftOffset = child.getLeft();
        int topOffset = child.getTop();
        location[0] = leftOffset;
        location[1] = topOffset;
        ViewParent parent = child.getParent();
        View view = null;
        while (parent instanceof View){
            // The ancestor's own left/top is not added, so the result is relative to the
            // ancestor's top-left corner.
            if (parent == ancestor) break;
            view = (View)parent;
            leftOffset = view.getLeft();
            topOffset = view.getTop();
            location[0] += leftOffset;
            location[1] += topOffset;
            parent = parent.getParent();
        }
        return parent == ancestor;
    }

    public static ColorStateList getColorStateList(final int normal, final int pressed,
            final int selected){
        try{
            // ColorStateList picks the first matching state, so selected wins over pressed, and
            // the empty state set last matches everything as the default.
            final int[] colorImg = new int[] { selected, pressed, normal, };
            final int[][] state = new int[3][1];
            state[0] = new int[] { android.R.attr.state_selected };
            state[1] = new int[] { android.R.attr.state_pressed };
            state[2] = new int[] { };
            return new ColorStateList(state, colorImg);
        }catch (Exception ex){
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Reads TextView's private mEditor, then the editor's mCursorDrawable array by reflection.
     * Returns null below Honeycomb, when the editor is null, or when a field is missing.
     */
    private static Object getCursorDrawableArrayObject(final TextView tv){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            try{
                // Get private mEditor from TextView
                final Field fEditor = TextView.class.getDeclaredField("mEditor");
                fEditor.setAccessible(true);
                final Object editor = fEditor.get(tv);
                if (editor == null) return null;

                // Get private mCursorDrawable[] from Editor
                Field fDrawable = editor.getClass().getDeclaredField("mCursorDrawable");
                fDrawable.setAccessible(true);
                return fDrawable.get(editor);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Adds each parent's left/top and subtracts its scroll offsets. It climbs until it meets a
     * parent whose height is at least globalHeight; that parent's own position is not added, so
     * the point ends relative to it.
     */
    public static void getGlobalLocation(final View view, final Point point,
            final int globalHeight){
        point.x = view.getLeft();
        point.y = view.getTop();
        ViewParent parent = view.getParent();
        while (parent instanceof View){
            final View parentView = (View)parent;
            if (parentView.getHeight() >= globalHeight) break;
            point.x += parentView.getLeft();
            point.y += parentView.getTop();

            point.x -= parentView.getScrollX();
            point.y -= parentView.getScrollY();
            parent = parent.getParent();
        }
    }

    /**
     * Gets the path name in the given URI.
     * @param context the specified context
     * @param contentUri the given Uri
     * @return an absolute path name in the URI
     */
    public static String getRealPathFromURI(final Context context, final Uri contentUri){
        // Returns "" when context is null, and the URI's own path when the resolver returns no
        // cursor.
        String result = "";
        if (context != null){
            final ContentResolver resolver = context.getContentResolver();
            final Cursor cursor = resolver.query(contentUri, null, null, null, null);
            if (cursor == null){
                result = contentUri.getPath();
            }else{
                // An empty cursor leaves the result as "". The cursor is closed on every path, also
                // when reading the column throws.
                try {
                    if (cursor.moveToFirst()){
                        // Reads the MediaStore DATA column of the first row as the file path.
                        final int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        result = cursor.getString(index);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return result;
    }

    /**
     * Get this ScrollBarDrawable object of "View".
     * @param view
     * @return Object of ScrollBarDrawable
     */
    public static Object getScrollBarDrawableObject(final View view){
        try{
            Field fCache = View.class.getDeclaredField("mScrollCache");
            fCache.setAccessible(true);
            Object scrollCache = fCache.get(view);
            if (scrollCache == null) return null;

            Field fBar = scrollCache.getClass().getDeclaredField("scrollBar");
            fBar.setAccessible(true);
            return fBar.get(scrollCache);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Gets the width of the string.
     * @param fontSize The font size of the text
     * @param content The text content
     * @return An integer number
     */
    public static int getStringWidth(final float fontSize, final String content){
        // !(fontSize > 0) also catches NaN, so a NaN, zero or negative size returns 0, as does
        // null content.
        if (!(fontSize > 0) || content == null) return 0;
        if (paint == null) paint = new Paint();
        paint.setTextSize(fontSize);
        // The measured float width is truncated, e.g. 42.8 becomes 42.
        return (int)paint.measureText(content);
    }

    /**
     * Returns the longest beginning of the content that fits into the given
     * width at the given font size.
     */
    public static String getSuitableString(final int fontSize, final String content,
            final int restrictWidth){
        int fitCount = 0;
        if (paint == null) paint = new Paint();
        // Blank content (only whitespace), null content or a non-positive width returns "".
        if (paint == null || content == null || content.trim().length() == 0 || restrictWidth <= 0) return "";
        paint.setTextSize(fontSize);
        // breakText counting forwards returns how many leading characters fit within
        // restrictWidth; those characters are copied out as the result.
        fitCount = paint.breakText(content, 0, content.length(), true, restrictWidth, null);
        if (fitCount >= 0 && fitCount <= content.length()){
            final char[] c = new char[fitCount];
            content.getChars(0, fitCount, c, 0);
            return String.valueOf(c);
        }
        return content;
    }

    /**
     * Both branches reduce to toOffset - fromOffset. For from = +3600000 the first branch gives
     * -(-(-18000000) + 3600000) with to = -18000000, i.e. -21600000. Offsets are taken at the
     * given instant, so daylight saving at that time counts.
     */
    private static long getTimeZoneOffset(final long time, final TimeZone fromZone,
            final TimeZone toZone){
        final int localFromOffset = fromZone.getOffset(time);
        final int localToOffset = toZone.getOffset(time);

        int offset = 0;
        if (localFromOffset >= 0){
            offset = localToOffset > 0 ? localToOffset * -1 : Math.abs(localToOffset);
            offset += localFromOffset;
            offset *= -1;
        }else{
            offset = localToOffset <= 0 ? Math.abs(localToOffset) * -1 : localToOffset;
            offset += Math.abs(localFromOffset);
        }
        return offset;
    }

    public static boolean hideNavigationBar(final View view){
        try{
            final Class<? extends View> clazz = View.class;
            final Method setSystemUiVisibility = clazz.getMethod("setSystemUiVisibility",
                Integer.TYPE);
            // setSystemUiVisibility replaces the whole flag set with this single flag rather than
            // adding to the current flags. Any failure of the reflective call returns false.
            setSystemUiVisibility.invoke(view, SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            return true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    public static void lockWebHorizonScrollTemporary(
        final boolean lockWebHorizonScrollTemporary){
        // Only stores the value in the public static flag.
        sLockWebHorizonScrollTemporary = lockWebHorizonScrollTemporary;
    }

    public static void setCursorDrawable(final TextView view, final Drawable drawable){
        // Fetches the editor's cursor drawable array, then puts the same drawable in slots 0 and
        // 1. Returns quietly if the array can't be reached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            try{
                setCursorDrawableRes(view);
                Object object = getCursorDrawableArrayObject(view);
                if (object == null) return;
                Array.set(object, 0, drawable);
                Array.set(object, 1, drawable);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private static void setCursorDrawableRes(TextView textView){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            try{
                Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
                field.setAccessible(true);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Gets the EdgeEffect object held in the named field and sets its private mEdge and mGlow
     * drawables. A null field value throws on getClass, which is caught and reported as false,
     * like a missing field.
     */
    private static boolean setEdgeEffectDrawable(final View view, final Class<?> clazz,
            final String name, final Drawable ed, final Drawable gd){
        try{
            final Field fe = clazz.getDeclaredField(name);
            fe.setAccessible(true);
            final Object edgeEffect = fe.get(view);
            final Class<?> clz = edgeEffect.getClass();
            final Field fedge = clz.getDeclaredField("mEdge");
            fedge.setAccessible(true);
            fedge.set(edgeEffect, ed);

            final Field fglow = clz.getDeclaredField("mGlow");
            fglow.setAccessible(true);
            fglow.set(edgeEffect, gd);
            return true;
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Sets edge effects for AbsListView.
     *
     * @param view
     * @param ed
     * @param gd
     */
    public static boolean setEdgeEffectDrawable(final AbsListView view, final Drawable ed,
            final Drawable gd){
        boolean ret;
        // top edge effect
        ret = setEdgeEffectDrawable(view, AbsListView.class, EDGEGLOW_TOP, ed, gd);

        // bottom edge effect
        ret &= setEdgeEffectDrawable(view, AbsListView.class, EDGEGLOW_BOTTOM, ed, gd);
        return ret;
    }

    /**
     * Sets edge effects for HorizontalScrollView.
     *
     * @param view
     * @param ed
     * @param gd
     */
    public static boolean setEdgeEffectDrawable(final HorizontalScrollView view,
            final Drawable ed, final Drawable gd){
        boolean ret;
        // left edge effect
        ret = setEdgeEffectDrawable(view, HorizontalScrollView.class, EDGEGLOW_LEFT, ed, gd);

        // right edge effect
        ret &= setEdgeEffectDrawable(view, HorizontalScrollView.class, EDGEGLOW_RIGHT, ed, gd);
        return ret;
    }

    /**
     * Sets edge effects for ScrollView.
     *
     * @param view
     * @param ed
     * @param gd
     */
    public static boolean setEdgeEffectDrawable(final ScrollView view, final Drawable ed,
            final Drawable gd){
        boolean ret;
        // top edge effect
        ret = setEdgeEffectDrawable(view, ScrollView.class, EDGEGLOW_TOP, ed, gd);

        // bottom edge effect
        ret &= setEdgeEffectDrawable(view, ScrollView.class, EDGEGLOW_BOTTOM, ed, gd);
        return ret;
    }

    /**
     * Looks up methodName as a public method taking a Drawable on the scrollbar object and invokes
     * it. Returns false when the view has no scrollbar object or the method is missing.
     */
    public static boolean setScrollbarDrawable(final View view, final Drawable drawable,
            final String methodName){
        try{
            Object sb = getScrollBarDrawableObject(view);
            if (sb != null){
                Class<?> clz = sb.getClass();
                Method setDrawableMethod = clz.getMethod(methodName,
                    Drawable.class);
                setDrawableMethod.invoke(sb, drawable);
                return true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Set horizontal thumb drawable.
     *
     * @param view
     * @param drawable
     * @return
     */
    public static boolean setScrollbarHorizontalThumbDrawable(final View view,
            final Drawable drawable){
        return setScrollbarDrawable(view, drawable, SCROLLBAR_DRAWABLE_SET_HORIZONTAL_THUMB);
    }

    /**
     * Set horizontal track drawable.
     *
     * @param view
     * @param drawable
     * @return
     */
    public static boolean setScrollbarHorizontalTrackDrawable(final View view,
            final Drawable drawable){
        return setScrollbarDrawable(view, drawable, SCROLLBAR_DRAWABLE_SET_HORIZONTAL_TRACK);
    }

    /**
     * Set vertical thumb drawable.
     *
     * @param view
     * @param drawable
     * @return
     */
    public static boolean setScrollbarVerticalThumbDrawable(final View view,
            final Drawable drawable){
        return setScrollbarDrawable(view, drawable, SCROLLBAR_DRAWABLE_SET_VERTICAL_THUMB);
    }

    /**
     * Set vertical track drawable.
     *
     * @param view
     * @param drawable
     * @return
     */
    public static boolean setScrollbarVerticalTrackDrawable(final View view,
            final Drawable drawable){
        return setScrollbarDrawable(view, drawable, SCROLLBAR_DRAWABLE_SET_VERTICAL_TRACK);
    }

    /**
     * Calls setOverScrollMode by reflection, so a platform without the method ends in the catch
     * and returns false instead of throwing.
     */
    @SuppressLint("NewApi")
    private static boolean setViewOverScrollMode(final View view, final int mode){
        try{
            final Class<? extends View> clazz = View.class;
            final Method setOverScrollMode = clazz.getMethod("setOverScrollMode",
                Integer.TYPE);
            setOverScrollMode.invoke(view, mode);
            return true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }
} // End Utilities class

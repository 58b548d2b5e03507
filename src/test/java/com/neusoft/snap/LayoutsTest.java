/*
 * Checks, under Robolectric, that every layout in the app's R.layout inflates inside a set-up
 * Activity, and that the R classes of three UI libraries resolve each int field to the resource
 * type and entry of the same name. Both tests build an Activity first so that resources and theme
 * come from a real Activity context. Failures go into a list that is asserted once at the end, so
 * one run reports every broken layout or field instead of stopping at the first. Small helpers
 * read a resource's first XML tag and resolve styleable indexes against their arrays.
 */
package com.neusoft.snap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Every layout of the app inflates with the app's theme in an Activity, custom views included; and
 * the hand-written R classes of the UI libraries name the resources aapt gave their numbers to.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        // A set-up Activity gives the inflater a themed context, so theme attributes used by
        // custom views resolve as they do in the app.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        List<String> failed = new ArrayList<>();
        // Each public field of R.layout holds a layout id, and getInt(null) works because the
        // fields are static.
        for (Field f : R.layout.class.getFields()) {
            int id = f.getInt(null);
            // A fresh parent for each layout keeps inflations apart, because merge layouts attach
            // their children to it.
            FrameLayout parent = new FrameLayout(activity);
            try {
                // A merge root can only be inflated with a parent and attachToRoot set to true, so
                // isMerge picks the third argument. Other layouts are not attached, and the parent
                // only supplies their layout params.
                inflater.inflate(id, parent, isMerge(activity.getResources(), id));
            } catch (Exception e) {
                // Catching and recording the layout name lets the remaining layouts still be
                // tried.
                failed.add(f.getName() + ": " + e);
            }
        }
        // The list of failures becomes the assertion message, so every broken layout is named.
        assertTrue(failed.toString(), failed.isEmpty());
    }

    @Test
    public void handWrittenRClassesNameTheirResources() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Resources res = activity.getResources();
        List<String> wrong = new ArrayList<>();
        for (Class<?> r : new Class<?>[]{com.neusoft.libuicustom.R.class, com.belrorix.emoji.R.class,
                com.neusoft.androidlib.R.class}) {
            for (Class<?> type : r.getClasses()) {
                for (Field f : type.getFields()) {
                    // Skips non-static and non-int fields. The int[] styleable arrays fall out
                    // here and are read through their index fields instead.
                    if (!Modifier.isStatic(f.getModifiers()) || f.getType() != int.class) {
                        continue;
                    }
                    // Styleable int fields are indexes into an array, not resource ids, so they
                    // cannot be resolved by name like the rest.
                    if (type.getSimpleName().equals("styleable")) {
                        checkStyleable(res, type, f, wrong);
                        continue;
                    }
                    int id = f.getInt(null);
                    // For example, field drawable.emoji_1f004 must resolve to
                    // "drawable/emoji_1f004"; on a mismatch the name the id really resolves to is
                    // recorded.
                    String found = res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id);
                    if (!found.equals(type.getSimpleName() + "/" + f.getName())) {
                        wrong.add(r.getName() + "." + type.getSimpleName() + "." + f.getName() + " -> " + found);
                    }
                }
            }
        }
        assertTrue(wrong.toString(), wrong.isEmpty());

        // Spot checks that real content loads: a drawable with a positive width, a string value, a
        // layout and an xml resource whose root tag is paths.
        Drawable emoji = res.getDrawable(com.belrorix.emoji.R.drawable.emoji_1f004, activity.getTheme());
        assertTrue(emoji.getIntrinsicWidth() > 0);
        assertNotNull(res.getDrawable(com.neusoft.libuicustom.R.drawable.ios7_switch_on, activity.getTheme()));
        assertEquals("取消", activity.getString(com.neusoft.libuicustom.R.string.common_cancel));
        assertNotNull(LayoutInflater.from(activity).inflate(com.neusoft.libuicustom.R.layout.snap_no_data_tip,
                new FrameLayout(activity), false));
        XmlResourceParser paths = res.getXml(com.neusoft.androidlib.R.xml.provider_paths);
        assertEquals("paths", firstTag(paths));
    }

    /** Styleable index X_attr = i must point at attr "attr" in array X. */
    private static void checkStyleable(Resources res, Class<?> type, Field f, List<String> wrong) throws Exception {
        String name = f.getName();
        // Tries each underscore from the right as the split between the array name and the attr
        // name, since both can contain underscores. For Foo_bar_baz it first tries array Foo_bar
        // with attr baz, then array Foo with attr bar_baz. Because cut stays above 0, the array
        // name is never empty.
        for (int cut = name.lastIndexOf('_'); cut > 0; cut = name.lastIndexOf('_', cut - 1)) {
            Field array;
            try {
                array = type.getField(name.substring(0, cut));
            } catch (NoSuchFieldException e) {
                continue;
            }
            int[] attrs = (int[]) array.get(null);
            // A framework attr field such as Foo_android_text points at the entry "text", so the
            // android_ prefix is removed before comparing.
            String attr = name.substring(cut + 1).replaceFirst("^android_", "");
            int index = f.getInt(null);
            // An index past the array's end, or an entry name that differs, is recorded. Only the
            // first prefix that names an existing array is checked.
            if (index >= attrs.length || !attr.equals(res.getResourceEntryName(attrs[index]))) {
                wrong.add(type.getName() + "." + name);
            }
            return;
        }
        // Reached only when no prefix of the name is a field of the styleable class.
        wrong.add(type.getName() + "." + name + " has no array");
    }

    private static boolean isMerge(Resources res, int layout) throws Exception {
        return "merge".equals(firstTag(res.getLayout(layout)));
    }

    private static String firstTag(XmlResourceParser parser) throws Exception {
        // Steps past the document start and any other events up to the first start tag, the root
        // element.
        while (parser.next() != XmlPullParser.START_TAG) {
            // skip to the root element
        }
        return parser.getName();
    }
}

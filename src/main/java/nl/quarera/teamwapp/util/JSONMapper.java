/*
 * Converts JSON objects into ContentValues or Bundles according to field mappings registered in
 * advance. Each addMapping overload appends one typed mapping naming a source key, a target key
 * and a fallback value, and returns the mapper so registrations can be chained. The map methods
 * run every mapping in registration order over one object. They read through the private typed
 * getters, which log and return the fallback whenever a key is missing or cannot be read as that
 * type. The array helpers apply the same per-object mapping element by element.
 */
package nl.quarera.teamwapp.util;

import android.content.ContentValues;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONMapper {
    private final static String LOGTAG = "JSONMapper";
    /**
     * Registration order is application order; if two mappings share a target key, the later one
     * overwrites the earlier value, since both ContentValues and Bundle replace on put.
     */
    private List<Mapping> mMappings = new ArrayList<Mapping>();

    /**
     * A missing or non-array member becomes an empty array in getJSONArray, so the result is then
     * a zero-length array rather than an exception.
     */
    public ContentValues[] mapMemberObjectArrayToContentValues(JSONObject response, String key) {
        JSONArray objectArray = getJSONArray(response, key);
        return mapObjectArrayToContentValues(objectArray);
    }

    /**
     * Produces exactly one entry per element. If an element is not a JSON object, for example the
     * number 5 at index 1 of a three-element array, index 1 still gets a ContentValues built from
     * an empty object, holding every mapping's fallback.
     */
    public ContentValues[] mapObjectArrayToContentValues(JSONArray objectArray) {
        int numObjects = objectArray.length();
        ContentValues[] values = new ContentValues[numObjects];

        for (int i = 0; i < numObjects; i++) {
            try {
                values[i] = mapToContentValues(objectArray.getJSONObject(i));
            } catch (JSONException e) {
                // return ContentValues with default values
                values[i] = mapToContentValues(new JSONObject());
                Log.d(LOGTAG, "exception", e);
            }
        }

        return values;
    }

    /**
     * With no mappings registered the result is empty; otherwise every registered target key is
     * present, holding either the read value or the fallback.
     */
    public ContentValues mapToContentValues(JSONObject from) {
        ContentValues to = new ContentValues();

        for (Mapping mapping : mMappings) {
            mapping.apply(from, to);
        }

        return to;
    }

    /**
     * Same rules as mapToContentValues, but each mapping writes with the Bundle put method of its
     * own type.
     */
    public Bundle mapToBundle(JSONObject from) {
        Bundle to = new Bundle();

        for (Mapping mapping : mMappings) {
            mapping.apply(from, to);
        }

        return to;
    }

    /**
     * The overload is chosen by the Java type of the default, so addMapping("x", 0) registers an
     * int mapping and addMapping("x", 0L) a long one; the one-key forms use the same name for
     * source and target.
     */
    public JSONMapper addMapping(String key, boolean defaultValue) {
        return addMapping(key, key, defaultValue);
    }

    public JSONMapper addMapping(String keyFrom, String keyTo, boolean defaultValue) {
        mMappings.add(new BooleanMapping(keyFrom, keyTo, defaultValue));
        return this;
    }

    public JSONMapper addMapping(String key, double defaultValue) {
        return addMapping(key, key, defaultValue);
    }

    public JSONMapper addMapping(String keyFrom, String keyTo, double defaultValue) {
        mMappings.add(new DoubleMapping(keyFrom, keyTo, defaultValue));
        return this;
    }

    public JSONMapper addMapping(String key, int defaultValue) {
        return addMapping(key, key, defaultValue);
    }

    public JSONMapper addMapping(String keyFrom, String keyTo, int defaultValue) {
        mMappings.add(new IntMapping(keyFrom, keyTo, defaultValue));
        return this;
    }

    public JSONMapper addMapping(String key, long defaultValue) {
        return addMapping(key, key, defaultValue);
    }

    public JSONMapper addMapping(String keyFrom, String keyTo, long defaultValue) {
        mMappings.add(new LongMapping(keyFrom, keyTo, defaultValue));
        return this;
    }

    public JSONMapper addMapping(String key, String defaultValue) {
        return addMapping(key, key, defaultValue);
    }

    public JSONMapper addMapping(String keyFrom, String keyTo, String defaultValue) {
        mMappings.add(new StringMapping(keyFrom, keyTo, defaultValue));
        return this;
    }

    /**
     * A non-static inner class, so subclasses can call the outer mapper's private getters; each
     * subclass stores its own typed fallback and writes to both target types the same way.
     */
    private abstract class Mapping {
        protected String mKeyFrom;
        protected String mKeyTo;

        public Mapping(String keyFrom, String keyTo) {
            mKeyFrom = keyFrom;
            mKeyTo = keyTo;
        }

        public abstract void apply(JSONObject from, ContentValues to);
        public abstract void apply(JSONObject from, Bundle to);
    }

    private class BooleanMapping extends Mapping {
        protected boolean mDefaultValue;

        public BooleanMapping(String keyFrom, String keyTo, boolean defaultValue) {
            super(keyFrom, keyTo);
            mDefaultValue = defaultValue;
        }

        @Override
        public void apply(JSONObject from, ContentValues to) {
            to.put(mKeyTo, getBoolean(from, mKeyFrom, mDefaultValue));
        }

        @Override
        public void apply(JSONObject from, Bundle to) {
            to.putBoolean(mKeyTo, getBoolean(from, mKeyFrom, mDefaultValue));
        }
    }

    private class DoubleMapping extends Mapping {
        protected double mDefaultValue;

        public DoubleMapping(String keyFrom, String keyTo, double defaultValue) {
            super(keyFrom, keyTo);
            mDefaultValue = defaultValue;
        }

        @Override
        public void apply(JSONObject from, ContentValues to) {
            to.put(mKeyTo, getDouble(from, mKeyFrom, mDefaultValue));
        }

        @Override
        public void apply(JSONObject from, Bundle to) {
            to.putDouble(mKeyTo, getDouble(from, mKeyFrom, mDefaultValue));
        }
    }

    private class IntMapping extends Mapping {
        protected int mDefaultValue;

        public IntMapping(String keyFrom, String keyTo, int defaultValue) {
            super(keyFrom, keyTo);
            mDefaultValue = defaultValue;
        }

        @Override
        public void apply(JSONObject from, ContentValues to) {
            to.put(mKeyTo, getInt(from, mKeyFrom, mDefaultValue));
        }

        @Override
        public void apply(JSONObject from, Bundle to) {
            to.putInt(mKeyTo, getInt(from, mKeyFrom, mDefaultValue));
        }
    }

    private class LongMapping extends Mapping {
        protected long mDefaultValue;

        public LongMapping(String keyFrom, String keyTo, long defaultValue) {
            super(keyFrom, keyTo);
            mDefaultValue = defaultValue;
        }

        @Override
        public void apply(JSONObject from, ContentValues to) {
            to.put(mKeyTo, getLong(from, mKeyFrom, mDefaultValue));
        }

        @Override
        public void apply(JSONObject from, Bundle to) {
            to.putLong(mKeyTo, getLong(from, mKeyFrom, mDefaultValue));
        }
    }

    private class StringMapping extends Mapping {
        protected String mDefaultValue;

        public StringMapping(String keyFrom, String keyTo, String defaultValue) {
            super(keyFrom, keyTo);
            mDefaultValue = defaultValue;
        }

        @Override
        public void apply(JSONObject from, ContentValues to) {
            to.put(mKeyTo, getString(from, mKeyFrom, mDefaultValue));
        }

        @Override
        public void apply(JSONObject from, Bundle to) {
            to.putString(mKeyTo, getString(from, mKeyFrom, mDefaultValue));
        }
    }

    /**
     * Returns the fallback when the key is absent or its value cannot be read as a boolean; the
     * exception is only logged at debug level, so bad input never stops a mapping pass.
     */
    private boolean getBoolean(JSONObject object, String key, boolean defaultValue) {
        try {
            return object.getBoolean(key);
        } catch (JSONException e) {
            Log.d(LOGTAG, "exception", e);
        }

        return defaultValue;
    }

    private double getDouble(JSONObject object, String key, double defaultValue) {
        try {
            return object.getDouble(key);
        } catch (JSONException e) {
            Log.d(LOGTAG, "exception", e);
        }

        return defaultValue;
    }

    private int getInt(JSONObject object, String key, int defaultValue) {
        try {
            return object.getInt(key);
        } catch (JSONException e) {
            Log.d(LOGTAG, "exception", e);
        }

        return defaultValue;
    }

    private long getLong(JSONObject object, String key, long defaultValue) {
        try {
            return object.getLong(key);
        } catch (JSONException e) {
            Log.d(LOGTAG, "exception", e);
        }

        return defaultValue;
    }

    /**
     * As with the other getters, a failure gives the fallback, which for string mappings may
     * itself be null.
     */
    private String getString(JSONObject object, String key, String defaultValue) {
        try {
            return object.getString(key);
        } catch (JSONException e) {
            Log.d(LOGTAG, "exception", e);
        }

        return defaultValue;
    }

    /**
     * Unlike the typed getters this takes no caller-supplied fallback: any failure yields a new
     * empty array.
     */
    private JSONArray getJSONArray(JSONObject object, String key) {
        JSONArray objectArray;
        try {
            objectArray = object.getJSONArray(key);
        } catch (JSONException e) {
            Log.d(LOGTAG, "exception", e);
            objectArray = new JSONArray();
        }

        return objectArray;
    }
}

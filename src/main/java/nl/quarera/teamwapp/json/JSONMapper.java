/*
 * Flattens a JSONObject into ContentValues or a Bundle, driven by a list of typed key mappings and
 * a set of nested mappers. Subclasses register these in their constructors through addMapping and
 * addSubMapper. mapToContentValues and mapToBundle then apply every mapping in the order it was
 * added, and merge each nested mapper's output, produced from the member object under its key,
 * into the same flat result. Missing keys, wrong types and absent nested objects or arrays are
 * logged at debug level and replaced by defaults or empty containers, so no JSONException escapes
 * these calls.
 */
package nl.quarera.teamwapp.json;

import android.content.ContentValues;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONMapper {
    private static final String LOGTAG = "JSONMapper";

    /**
     * Applied in the order added; a later mapping with the same target key overwrites an earlier
     * one.
     */
    private List<Mapping> mMappings;
    /**
     * Keyed by the member name of the nested object; a second mapper for the same name replaces
     * the first, and as a HashMap its iteration order is unspecified.
     */
    private Map<String, JSONMapper> mSubMappers;

    // base class for mapping
    private abstract class Mapping {
        /**
         * JSON member name to read.
         */
        protected String mKeyFrom;
        /**
         * Column or Bundle key to write, which may differ from mKeyFrom.
         */
        protected String mKeyTo;

        public Mapping(String keyFrom, String keyTo) {
            mKeyFrom = keyFrom;
            mKeyTo = keyTo;
        }

        /**
         * Each subclass reads with its typed getter and writes either the value or its default, so
         * the target key is always present in the output.
         */
        abstract public void apply(JSONObject from, ContentValues to);

        abstract public void apply(JSONObject from, Bundle to);
    }

    /**
     * One subclass per value type; the two apply methods differ only in the put call on the
     * target.
     */
    private class BooleanMapping extends Mapping {
        protected boolean mDefaultValue;

        public BooleanMapping(String keyFrom, String keyTo, boolean defaultValue) {
            super(keyFrom, keyTo);
            mDefaultValue = defaultValue;
        }

        public void apply(JSONObject from, ContentValues to) {
            to.put(mKeyTo, getBoolean(from, mKeyFrom, mDefaultValue));
        }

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

        public void apply(JSONObject from, ContentValues to) {
            to.put(mKeyTo, getDouble(from, mKeyFrom, mDefaultValue));
        }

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

        public void apply(JSONObject from, ContentValues to) {
            to.put(mKeyTo, getInt(from, mKeyFrom, mDefaultValue));
        }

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

        public void apply(JSONObject from, ContentValues to) {
            to.put(mKeyTo, getLong(from, mKeyFrom, mDefaultValue));
        }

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

        public void apply(JSONObject from, ContentValues to) {
            to.put(mKeyTo, getString(from, mKeyFrom, mDefaultValue));
        }

        public void apply(JSONObject from, Bundle to) {
            to.putString(mKeyTo, getString(from, mKeyFrom, mDefaultValue));
        }
    }

    public JSONMapper() {
        mMappings = new ArrayList<Mapping>();
        mSubMappers = new HashMap<String, JSONMapper>();
    }

    /**
     * Yields an empty array when the member is absent or is not an array.
     */
    public ContentValues[] mapMemberObjectArrayToContentValues(JSONObject response, String memberName) {
        return mapObjectArrayToContentValues(getJSONArray(response, memberName));
    }

    /**
     * The result has one entry per array element, in the same order.
     */
    public ContentValues[] mapObjectArrayToContentValues(JSONArray array) {
        int size = array.length();
        ContentValues[] values = new ContentValues[size];

        for (int i = 0; i < size; i++) {
            try {
                values[i] = mapToContentValues(array.getJSONObject(i));
            }
            catch (JSONException e) {
                // Fall back to default values for an entry that is not an object
                values[i] = mapToContentValues(new JSONObject());
                // With an int id mapping defaulting to 0, the array [{"id":3}, 5] maps to {id=3}
                // then {id=0}.
                Log.d(LOGTAG, "exception", e);
            }
        }

        return values;
    }

    /**
     * Writes every own mapping first, then merges each nested mapper's flat output, so a nested
     * key equal to an own key overwrites it.
     */
    public ContentValues mapToContentValues(JSONObject from) {
        ContentValues to = new ContentValues();

        for (Mapping mapping : mMappings) {
            mapping.apply(from, to);
        }

        for (Map.Entry<String, JSONMapper> entry : mSubMappers.entrySet()) {
            String key = entry.getKey();
            JSONMapper subMapper = entry.getValue();
            // A missing or non-object member yields an empty object, so the nested mapper still
            // writes all its defaults; with UserReferenceMapper an absent user gives user_id 0 and
            // empty names.
            JSONObject subObject = getJSONObject(from, key);
            ContentValues subValues = subMapper.mapToContentValues(subObject);

            // Merged flat without any prefix, so two nested mappers writing the same key overwrite
            // each other in unspecified order.
            to.putAll(subValues);
        }

        return to;
    }

    /**
     * Same walk as mapToContentValues, but into a Bundle with typed puts.
     */
    public Bundle mapToBundle(JSONObject from) {
        Bundle to = new Bundle();

        for (Mapping mapping : mMappings) {
            mapping.apply(from, to);
        }

        for (Map.Entry<String, JSONMapper> entry : mSubMappers.entrySet()) {
            String key = entry.getKey();
            JSONMapper subMapper = entry.getValue();
            JSONObject subObject = getJSONObject(from, key);
            Bundle subValues = subMapper.mapToBundle(subObject);

            to.putAll(subValues);
        }

        return to;
    }

    /**
     * Returns this so registrations can be chained.
     */
    public JSONMapper addSubMapper(String key, JSONMapper subMapper) {
        mSubMappers.put(key, subMapper);

        return this;
    }

    /**
     * Single-key overloads read and write under the same name.
     */
    public JSONMapper addMapping(String key, boolean defaultValue) {
        return addMapping(key, key, defaultValue);
    }

    /**
     * The overload is picked by the default's static type: 0 selects an int mapping, 0L a long,
     * false a boolean and "" a string.
     */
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
     * Returns the default when the key is missing or holds a value org.json cannot read as a
     * boolean; the parameter is reused to carry the result.
     */
    private boolean getBoolean(JSONObject from, String key, boolean defaultValue) {
        try {
            defaultValue = from.getBoolean(key);
        }
        catch (JSONException e) {
            Log.d(LOGTAG, "exception", e);
        }

        return defaultValue;
    }

    /**
     * Same fallback as getBoolean, for doubles.
     */
    private double getDouble(JSONObject from, String key, double defaultValue) {
        try {
            defaultValue = from.getDouble(key);
        }
        catch (JSONException e) {
            Log.d(LOGTAG, "exception", e);
        }

        return defaultValue;
    }

    /**
     * Same fallback, for ints.
     */
    private int getInt(JSONObject from, String key, int defaultValue) {
        try {
            defaultValue = from.getInt(key);
        }
        catch (JSONException e) {
            Log.d(LOGTAG, "exception", e);
        }

        return defaultValue;
    }

    /**
     * Same fallback, for longs.
     */
    private long getLong(JSONObject from, String key, long defaultValue) {
        try {
            defaultValue = from.getLong(key);
        }
        catch (JSONException e) {
            Log.d(LOGTAG, "exception", e);
        }

        return defaultValue;
    }

    /**
     * Same fallback, for strings.
     */
    private String getString(JSONObject from, String key, String defaultValue) {
        try {
            defaultValue = from.getString(key);
        }
        catch (JSONException e) {
            Log.d(LOGTAG, "exception", e);
        }

        return defaultValue;
    }

    /**
     * Never returns null: a missing or non-array member becomes a new empty array.
     */
    private JSONArray getJSONArray(JSONObject from, String key) {
        JSONArray value;

        try {
            value = from.getJSONArray(key);
        }
        catch (JSONException e) {
            value = new JSONArray();
            Log.d(LOGTAG, "exception", e);
        }

        return value;
    }

    /**
     * Never returns null: a missing or non-object member becomes a new empty object, which makes
     * nested mappers emit their defaults.
     */
    private JSONObject getJSONObject(JSONObject from, String key) {
        JSONObject value;

        try {
            value = from.getJSONObject(key);
        }
        catch (JSONException e) {
            value = new JSONObject();
            Log.d(LOGTAG, "exception", e);
        }

        return value;
    }
}

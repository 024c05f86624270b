/*
 * Wraps one private preferences file in a lazily created singleton that holds the application
 * context. Reads go straight to SharedPreferences. The put overloads stage values on a single
 * shared Editor, which commit writes synchronously. Because every caller shares that Editor, one
 * caller's commit also writes values another caller has staged but not yet committed.
 */
package in.torsaria.lighthouse.coinnUtils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's one SharedPreferences file. put only stages a value; commit writes what was staged.
 */
public class CoinnPrefrence {

    private static CoinnPrefrence instance;

    private final SharedPreferences preferences;

    /**
     * Created once and reused. Staged values stay invisible to the getters until commit runs.
     */
    private final SharedPreferences.Editor editor;

    public static synchronized CoinnPrefrence getInstance(Context context) {
        if (instance == null)
            instance = new CoinnPrefrence(context.getApplicationContext());
        return instance;
    }

    private CoinnPrefrence(Context context) {
        preferences = context.getSharedPreferences("coinn_prefrence", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public void put(String key, String value) {
        editor.putString(key, value);
    }

    public void put(String key, int value) {
        editor.putInt(key, value);
    }

    public void put(String key, boolean value) {
        editor.putBoolean(key, value);
    }

    public boolean commit() {
        return editor.commit();
    }
}

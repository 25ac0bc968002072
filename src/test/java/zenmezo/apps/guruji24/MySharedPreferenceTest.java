/*
 * Writes each value to key "key" of a "test" preference file and reads it back with a default of
 * the same type (String, int, long, float or boolean). A double is not stored, so reading it with
 * a float default gives the default back.
 */
package zenmezo.apps.guruji24;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import zenmezo.apps.guruji24.utilities.MySharedPreference;

public class MySharedPreferenceTest extends AppTest {

    private Object roundTrip(Object value, Object defaultValue) {
        MySharedPreference.setPreference(context, "test", "key", value);
        return MySharedPreference.getPreference(context, "test", "key", defaultValue);
    }

    @Test
    public void eachStoredTypeComesBackThroughTheGetterOfItsDefault() {
        assertEquals("text", roundTrip("text", ""));
        assertEquals(7, roundTrip(7, 0));
        assertEquals(8L, roundTrip(8L, 0L));
        assertEquals(1.5f, roundTrip(1.5f, 0f));
        assertEquals(true, roundTrip(true, false));
    }

    @Test
    public void unsupportedTypeIsNotStored() {
        assertEquals(0.0f, roundTrip(2.5d, 0.0f));
    }
}

package zenmezo.apps.guruji24.utilities;

import zenmezo.apps.guruji24.R;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.androidadvance.topsnackbar.TSnackbar;

public class Functions {

    /**
     * The context must be an Activity, or the cast fails; this call sets the slide animation used
     * for the next screen change.
     */
    public static void nextAnim(Context context) {
        ((Activity) context).overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    public static void backAnim(Context context) {
        ((Activity) context).overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    public static void log(Context context, String logResponse) {
        Log.d("showLog", logResponse);
    }

    /**
     * Shows a short red bar with white text over the activity's content view, so the context must
     * be an Activity.
     */
    public static void showSnackBar(Context context, String msg) {
        TSnackbar snackbar = TSnackbar.make(((Activity) context).findViewById(android.R.id.content), msg, TSnackbar.LENGTH_SHORT);
        snackbar.setActionTextColor(Color.WHITE);

        View snackBarView = snackbar.getView();
        snackBarView.setBackgroundColor(Color.RED);

        TextView textView = snackBarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Closing the keyboard needs a window token; a throwaway view stands in when nothing has
     * focus.
     */
    public static void hideKeyboard(Activity activity) {

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}

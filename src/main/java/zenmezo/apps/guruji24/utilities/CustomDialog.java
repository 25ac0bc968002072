package zenmezo.apps.guruji24.utilities;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

public class CustomDialog {

    /**
     * The listener gets the dialog because nothing here dismisses it after OK.
     */
    public interface NoInterNetDialogInterface {
        void onOkClicked(Dialog dialog, View view);
    }

    /**
     * Puts the layout in the dialog, hands a click on its OK view to the listener and shows it;
     * a gravity of 0 (Gravity.NO_GRAVITY) keeps the window's own place.
     */
    public static void customDialog(Context context, Dialog dialog, int layoutId, int okViewId, boolean cancelable, int gravity, NoInterNetDialogInterface listener) {
        // The content must be set before findViewById, or the OK view cannot be found.
        dialog.setContentView(layoutId);
        dialog.setCancelable(cancelable);
        if (gravity != Gravity.NO_GRAVITY) {
            dialog.getWindow().setGravity(gravity);
        }
        // okViewId must exist in the layout, because a missing view makes findViewById return
        // null.
        dialog.findViewById(okViewId).setOnClickListener(view -> listener.onOkClicked(dialog, view));
        dialog.show();
    }
}

// Stand-in for the data binding runtime, which no registry serves: sets the layout and returns the binding
// class named after it.
package android.databinding;

import android.app.Activity;
import android.view.View;

public class DataBindingUtil {

    @SuppressWarnings("unchecked")
    public static <T> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        StringBuilder name = new StringBuilder(activity.getPackageName()).append(".databinding.");
        for (String part : activity.getResources().getResourceEntryName(layoutId).split("_")) {
            name.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        try {
            return (T) Class.forName(name.append("Binding").toString()).getConstructor(View.class)
                    .newInstance(activity.findViewById(android.R.id.content));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

package android.support.v4.app;

/**
 * The app's own DialogFragment base (kept in the support package, next to the class it extends);
 * {@link com.prilavia.littlebee.fragment.dialog.BaseDialogFragment} builds on it.
 */
public class MyDialogFragment extends DialogFragment {
}

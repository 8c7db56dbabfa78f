package android.support.v4.app;

/**
 * A DialogFragment that can be shown after its host has saved its state: the room shows its dialogs
 * from network events, which may come while the activity is going to the background. It lives in
 * the support package to set the show state DialogFragment keeps package-private.
 */
public class LiveDialogFragment extends DialogFragment {

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        mDismissed = false;
        mShownByMe = true;
        transaction.add(this, tag);
        mViewDestroyed = false;
        mBackStackId = transaction.commitAllowingStateLoss();
        return mBackStackId;
    }
}

package jp.co.valvolix.app;

/**
 * The app's activity base: the support library's FragmentActivity.
 */
public class FragmentActivity extends android.support.v4.app.FragmentActivity {
}

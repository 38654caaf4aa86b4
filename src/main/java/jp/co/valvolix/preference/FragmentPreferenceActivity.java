/*
 * onCreate picks one of two modes from the start intent. With EXTRA_SHOW_FRAGMENT it becomes a
 * single-fragment page: the title extra sets the title, and the named fragment is added once into
 * a generated container. Without that extra, the subclass fills the headers list through
 * buildHeaders, for example with loadHeadersFromResource, and a ListView shows the headers by
 * title. A click goes to onHeaderClick, which either relaunches this same class in fragment mode
 * or starts the header's own intent.
 */
package jp.co.valvolix.preference;

import android.content.Intent;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

import jp.co.valvolix.app.FragmentActivity;

/**
 * A settings activity on the support library, with the platform PreferenceActivity's header API:
 * it lists the headers that buildHeaders gives (a header opens its fragment in this activity, or
 * its intent), or, when the intent names a fragment (EXTRA_SHOW_FRAGMENT), shows that fragment
 * directly.
 */
public abstract class FragmentPreferenceActivity extends FragmentActivity {
    /**
     * Read in onCreate and filled in by onHeaderClick; the strings are the same as the platform
     * PreferenceActivity's extras.
     */
    public static final String EXTRA_SHOW_FRAGMENT = ":android:show_fragment";
    public static final String EXTRA_SHOW_FRAGMENT_ARGUMENTS = ":android:show_fragment_args";
    public static final String EXTRA_SHOW_FRAGMENT_TITLE = ":android:show_fragment_title";

    /** One entry of the header list (res/xml preference-headers). */
    public static class Header {
        public CharSequence title;
        public CharSequence summary;
        public String fragment;
        public Bundle fragmentArguments;
        public Intent intent;

        @Override
        public String toString() {
            // The ArrayAdapter shows each header through toString, so a header without a title
            // appears as an empty row.
            return title == null ? "" : title.toString();
        }
    }

    /**
     * Filled once by buildHeaders in list mode; it stays empty in fragment mode, because onCreate
     * returns before building it.
     */
    private final List<Header> headers = new ArrayList<>();

    public boolean onIsMultiPane() {
        return false;
    }

    public boolean showsFragmentDirectly() {
        return false;
    }

    /**
     * Hook for list mode; if it is left as it is, the list is empty.
     */
    public void buildHeaders(List<Header> target) {
    }

    public List<Header> getHeaders() {
        return headers;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String fragment = getIntent().getStringExtra(EXTRA_SHOW_FRAGMENT);
        if (fragment != null) {
            final CharSequence title = getIntent().getCharSequenceExtra(EXTRA_SHOW_FRAGMENT_TITLE);
            if (title != null) setTitle(title);
            final FrameLayout content = new FrameLayout(this);
            // A generated id gives the transaction a container to add into, since the content view
            // comes from no layout resource.
            content.setId(View.generateViewId());
            setContentView(content);
            // On recreation the fragment manager restores the fragment itself, so adding it again
            // would show two copies.
            if (savedInstanceState == null) {
                // reordering allowed: the fragment is added before it is created (isAdded() in onCreate)
                getSupportFragmentManager().beginTransaction().setReorderingAllowed(true)
                        .add(content.getId(), Fragment.instantiate(this, fragment,
                                getIntent().getBundleExtra(EXTRA_SHOW_FRAGMENT_ARGUMENTS)))
                        .commit();
            }
            // Fragment mode never builds or shows the header list.
            return;
        }
        buildHeaders(headers);
        final ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, headers));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same list that the adapter shows, so it picks the clicked
                // header.
                onHeaderClick(headers.get(position));
            }
        });
        setContentView(list);
    }

    public void onHeaderClick(Header header) {
        // A fragment wins over an intent; a header with neither does nothing on click.
        if (header.fragment != null) {
            // a fresh intent, as the platform's: the hub's extras would start the page over
            startActivity(new Intent(this, getClass())
                    .putExtra(EXTRA_SHOW_FRAGMENT, header.fragment)
                    .putExtra(EXTRA_SHOW_FRAGMENT_ARGUMENTS, header.fragmentArguments)
                    .putExtra(EXTRA_SHOW_FRAGMENT_TITLE, header.title));
        } else if (header.intent != null) {
            startActivity(header.intent);
        }
    }

    /** Reads a preference-headers XML: header elements with title, summary, fragment and an intent. */
    public void loadHeadersFromResource(int resid, List<Header> target) {
        // try-with-resources closes the parser on every path, including the one that throws.
        try (XmlResourceParser parser = getResources().getXml(resid)) {
            final AttributeSet attrs = Xml.asAttributeSet(parser);
            Header header = null;
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type != XmlPullParser.START_TAG) continue;
                if ("header".equals(parser.getName())) {
                    header = new Header();
                    final TypedArray a = obtainStyledAttributes(attrs, new int[] {
                            android.R.attr.title, android.R.attr.summary, android.R.attr.fragment});
                    header.title = a.getText(0);
                    header.summary = a.getText(1);
                    header.fragment = a.getString(2);
                    a.recycle();
                    target.add(header);
                } else if ("intent".equals(parser.getName()) && header != null) {
                    header.intent = Intent.parseIntent(getResources(), parser, attrs);
                }
            }
        } catch (Exception e) {
            // Any failure surfaces as a single unchecked IllegalArgumentException, and headers
            // already added to target before it stay there.
            throw new IllegalArgumentException("Error parsing headers", e);
        }
    }
}

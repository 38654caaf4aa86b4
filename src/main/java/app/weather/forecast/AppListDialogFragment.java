/*
 * Shows a dialog listing the device's launcher activities by label and icon, sorted by label, and
 * hands the chosen entry's ResolveInfo to the listener before closing. onCreate picks the dialog
 * theme, onCreateView inflates the list and wires the ascending and descending buttons, and
 * onActivityCreated queries the package manager, builds the entries and attaches the adapter.
 * onActivityCreated therefore relies on listView being set first. Icons load lazily when a row is
 * first shown and are then kept on the entry.
 */
package app.weather.forecast;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.widgets.ItemAdapter;
import app.util.DeviceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.valvolix.weathernow.R;

/**
 * Lists launcher activities by label and icon. Choosing one passes its ResolveInfo to the optional
 * listener and then calls dismiss().
 */
public final class AppListDialogFragment extends android.support.v4.app.DialogFragment
{
  /**
   * Created in onActivityCreated; the sort buttons reorder its items and redraw the list through
   * it.
   */
  public AppListAdapter adapter;
  /** @see #setListener(AppListDialogFragment.AppSelectedListener) */
  public AppSelectedListener listener;
  public ListView listView;
  /**
   * Set in onActivityCreated before any AppEntry is built, because AppEntry and getView use it to
   * load labels and icons.
   */
  public PackageManager packageManager;
  /** View.OnClickListener */
  public android.view.View.OnClickListener sortClickListener =
      new android.view.View.OnClickListener()
  {
    public void onClick(View view)
    {
      // Any other id, meaning the descending button, selects descending order.
      boolean ascending = view.getId() == R.id.ascending_button;
      // Sorting only when the direction changes means a repeated tap on the button already in
      // effect does nothing.
      if (AppListDialogFragment.this.sortComparator.ascending != ascending)
      {
        AppListDialogFragment.this.sortComparator.ascending = ascending;
        Collections.sort(adapter.getItems(), AppListDialogFragment.this.sortComparator);
        AppListDialogFragment.this.adapter.notifyDataSetChanged();
      }
    }
  };
  /** View.OnLongClickListener */
  public android.view.View.OnLongClickListener sortLongClickListener = 
      new android.view.View.OnLongClickListener()
  {
      @Override
    public boolean onLongClick(View view)
    {
      // The toast names the sort order of the held button in Japanese, and returning true stops a
      // click from also firing.
      Toast.makeText(getActivity(), 
          view.getId() == R.id.ascending_button ? "昇順に並び替え" : "降順に並び替え", Toast.LENGTH_SHORT).show();
      return true;
    }
  };
  /** Comparator<AppListDialogFragment.AppEntry>*/
  public final AppListDialogFragment.AppLabelComparator sortComparator =
      new AppLabelComparator();
  
  public interface AppSelectedListener
  {
    void onAppSelected(ResolveInfo info);
  }
  
  /**
   * Compares the labels' String forms with String.compareTo, so the order is case-sensitive.
   * Descending order swaps the operands.
   */
  public static class AppLabelComparator
      implements Comparator<AppEntry>
  {
    public boolean ascending = true;
    
    @Override
    public int compare(AppListDialogFragment.AppEntry entry1, AppListDialogFragment.AppEntry entry2)
    {
      if (ascending) {
        return entry1.label.toString().compareTo(entry2.label.toString());
      } else {
        return entry2.label.toString().compareTo(entry1.label.toString());
      }
    }
  }
  
  /**
   * The label is loaded once at construction through the outer packageManager; the icon stays null
   * until getView first needs it.
   */
  public class AppEntry
  {
    public Drawable icon;
    public CharSequence label;
    public ResolveInfo resolveInfo;
    
    public AppEntry(ResolveInfo info)
    {
      resolveInfo = info;
      label = info.loadLabel(packageManager);
    }
  }
  
  public class AppListAdapter
      extends ItemAdapter<AppEntry>
  {
    public AppListAdapter(List<AppEntry> entries)
    {
      super(AppListDialogFragment.this.getActivity(), entries);
    }
    
    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
      AppListDialogFragment.ViewHolder holder;
      // A fresh row gets a ViewHolder stored as its tag, and a recycled row reuses it, so
      // findViewById runs once per row view.
      if (view == null)
      {
        view = getInflater().inflate(R.layout.listitem_explorer, parent, false);
        holder = new AppListDialogFragment.ViewHolder();
        holder.icon = ((ImageView)view.findViewById(android.R.id.icon));
        holder.title = ((TextView)view.findViewById(android.R.id.title));
        view.setTag(holder);
      }
      else
      {
        holder = (AppListDialogFragment.ViewHolder)view.getTag();
      }
      AppEntry item = getItem(position);
      // The icon is loaded on the first display and stored on the entry, so later scrolling reuses
      // it.
      if (item.icon == null) {
        item.icon = item.resolveInfo.loadIcon(packageManager);
      }
      holder.icon.setImageDrawable(item.icon);
      holder.title.setText(item.label);
      
      return view;
    }
  }
  
  public static class ViewHolder
  {
    public ImageView icon;
    public TextView title;
  }

  /** 
   * Set AppSelectedListener Callback.
   */
  public void setListener(AppSelectedListener listener)
  {
    this.listener = listener;
  }
  
  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    
    packageManager = getActivity().getPackageManager();
    Intent intent = new Intent(Intent.ACTION_MAIN);
    intent.addCategory(Intent.CATEGORY_LAUNCHER);
    List<ResolveInfo> resolveInfos = 
        packageManager.queryIntentActivities(intent, 0);
    List<AppEntry> entries = new ArrayList<AppEntry>(resolveInfos.size());
    for (ResolveInfo info : resolveInfos) {
      entries.add(new AppEntry(info));
    }
    // The first sort uses the comparator's current direction, which is ascending unless a button
    // changed it.
    Collections.sort(entries, sortComparator);
    
    adapter = new AppListAdapter(entries);
    // listView is assigned in onCreateView and stays null until onCreateView has run.
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        AppEntry entry = (AppEntry)parent.getItemAtPosition(position);
        if (listener != null) {
          listener.onAppSelected(entry.resolveInfo);
        }
        // dismiss() runs whether or not a listener is set.
        dismiss();
      }
    });
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    // setStyle takes effect only when called before the dialog is created, which is why it sits in
    // onCreate. Dark themes get AppTheme_Dialog, and all others get the light variant.
    setStyle(STYLE_NO_TITLE, 
        DeviceUtils.isDarkTheme(getActivity()) ? 
            R.style.AppTheme_Dialog : R.style.AppTheme_Dialog_Light);
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.app_list_dialog, container, false);
    listView = ((ListView)view.findViewById(android.R.id.list));
    
    // Both buttons share the same listeners, which tell them apart by view id.
    View sort = view.findViewById(R.id.ascending_button);
    sort.setOnClickListener(sortClickListener);
    sort.setOnLongClickListener(sortLongClickListener);
    sort = view.findViewById(R.id.descending_button);
    sort.setOnClickListener(sortClickListener);
    sort.setOnLongClickListener(sortLongClickListener);
    
    return view;
  }
}

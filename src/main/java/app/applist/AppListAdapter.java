/*
 * Feeds the app grid. LoadAppsTask loads installed apps off the UI thread according to the filter
 * stored in PurchaseStore and keeps them in allApps, while displayedApps holds what the grid
 * shows. The text filter narrows displayedApps from allApps by name or package. Voice search runs
 * SearchAppsTask, which matches spoken phrases against app names and can open the first match that
 * passes a check. After each list change, buildSectionIndex rebuilds the letter-to-position map
 * used for fast scrolling, and every list swap happens on the UI thread.
 */
package app.applist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.magdalm.appsearch.MainActivity;
import com.magdalm.appsearch.R;

import models.AppInfo;

import utils.AppLauncher;
import utils.AppRepository;

import storage.PurchaseStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

@SuppressWarnings("deprecation")
public class AppListAdapter extends BaseAdapter implements Filterable, SectionIndexer {

    private Context context;
    /**
     * Full result of the last load or voice search; the text filter always searches this list.
     */
    private ArrayList<AppInfo> allApps;
    /**
     * The subset now shown; getCount, getItem and the section index all read this list.
     */
    private ArrayList<AppInfo> displayedApps;
    /**
     * Maps an upper-cased first letter to the first position in displayedApps whose name starts
     * with it.
     */
    private HashMap<String, Integer> sectionIndexMap;
    private LayoutInflater inflater;
    private String[] sections;
    private ProgressBar progressBar;
    /**
     * Set only after a voice search finds at least one match, and cleared by every full reload.
     */
    private boolean voiceSearchEnabled;
    /**
     * Set in LoadAppsTask.onPreExecute and cleared at the end of its onPostExecute; refreshData
     * starts no task while it is true.
     */
    private boolean loading;

    public AppListAdapter(Context context, ProgressBar progressBar) {
        this.context = context;
        this.progressBar = progressBar;
        this.displayedApps = new ArrayList<>();
        this.allApps = new ArrayList<>();
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.voiceSearchEnabled = false;
        this.loading = false;
        // The constructor starts the first load itself, so the grid begins empty with the progress
        // bar showing.
        refreshData();
    }

    public boolean isLoading() {
        return this.loading;
    }

    @Override
    public int getCount() {
        return displayedApps == null ? 0 : displayedApps.size();
    }

    @Override
    public Object getItem(int position) {
        // An index out of range gives null instead of an exception, and getView then skips
        // binding.
        try {
            return displayedApps.get(position);
        } catch (Throwable ignored) {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final AppInfo app = (AppInfo) getItem(position);
        if(app != null) {
            ViewHolder holder;
            // Recycled rows take their ViewHolder from the tag; new rows inflate the layout and
            // look up their views once.
            if(convertView == null) {
                convertView = inflater.inflate(R.layout.custom_grid_view, parent, false);
                holder = new ViewHolder();
                holder.icon = convertView.findViewById(R.id.ivIcon);
                holder.name = convertView.findViewById(R.id.tvName);
                holder.itemLayout = convertView.findViewById(R.id.llItem);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.icon.setImageDrawable(app.getIcon());
            holder.name.setText(app.getAppName());

            // Listeners are set again on every bind so that a recycled row opens the app now at
            // this position, not the one it showed before.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppLauncher.openApp(context, app.getPackageName());
                }
            });
            holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    MainActivity.appDetailsOpened = true;
                    AppLauncher.goToAppDetails(context, app.getPackageName());
                    // Returning true consumes the long press, so the click listener does not also
                    // fire.
                    return true;
                }
            });
        }
        return  convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @SuppressWarnings({"unchecked"})
            @Override
            protected FilterResults performFiltering(CharSequence searchTermSequence) {

                ArrayList<AppInfo> searchData = new ArrayList<>();

                // An empty query hands back the allApps list itself, so the whole loaded list is
                // shown again.
                if (!searchTermSequence.toString().isEmpty()) {
                    String searchTerm = searchTermSequence.toString().toLowerCase();
                    for(AppInfo app : allApps) {
                        // The name, package and query are all lowercased, so case does not matter.
                        String appName = app.getAppName().toLowerCase();
                        String appPackage = app.getPackageName().toLowerCase();
                        // Example: the query "Mail" becomes "mail" and matches an app named
                        // "MyMail" or any package containing "mail".
                        if(appName.contains(searchTerm) || appPackage.contains(searchTerm)) {
                            searchData.add(app);
                        }
                    }
                } else {
                    searchData = allApps;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = searchData;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread. The index is rebuilt before notifying so the fast-scroll
                // sections match the new list.
                displayedApps = (ArrayList<AppInfo>) results.values;
                buildSectionIndex();
                notifyDataSetChanged();
            }
        };
    }

    public void refreshData() {
        if(!loading) {
            // The thread pool executor lets the load run alongside other AsyncTasks instead of
            // waiting in the serial queue.
            new LoadAppsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public boolean voiceSearchEnabled() {
        return voiceSearchEnabled;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    @Override
    public int getPositionForSection(int section) {
        // Looks up the first position stored for the section's letter, or 0 when there is no map
        // or no entry. Example: with sections {"A","C"} and the map A→0, C→3, section 1 gives 3.
        return (sectionIndexMap != null && sectionIndexMap.get(sections[section]) != null) ?
                sectionIndexMap.get(sections[section]) :
                0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    private static class ViewHolder {

        private ImageView icon;
        private TextView name;
        private LinearLayout itemLayout;
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadAppsTask extends AsyncTask<Void, Void, ArrayList<AppInfo>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // New empty lists and notify empty the grid while the progress bar shows; the old lists
            // are left unchanged for a filter still reading them. Voice results are dropped
            // because a full reload replaces them.
            loading = true;
            voiceSearchEnabled = false;
            if(displayedApps != null) {
                displayedApps = new ArrayList<>();
            }
            if(allApps != null) {
                allApps = new ArrayList<>();
            }
            notifyDataSetChanged();
            if(progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected ArrayList<AppInfo> doInBackground(Void... params) {
            return loadAppsByFilter();
        }

        @Override
        protected void onPostExecute(ArrayList<AppInfo> apps) {
            super.onPostExecute(apps);
            if(progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            // Both fields point at the same loaded list, so a later empty query in the filter
            // shows the whole load again.
            displayedApps = apps;
            allApps = apps;
            buildSectionIndex();
            notifyDataSetChanged();
            // loading is cleared last, after the grid shows the new data, so refreshData calls
            // made during the load start nothing.
            loading = false;
        }
    }

    private void buildSectionIndex() {
        // For a null or empty list the previous map and sections are left as they were.
        if(displayedApps != null && displayedApps.size() > 0) {
            sectionIndexMap = new HashMap<>();
            for(int position = 0; position < getCount(); position++) {
                // Only names longer than one character are indexed, and the first position for
                // each letter wins. Example: "Alpha", "apple" and "Beta" at positions 0, 1 and 2
                // give A→0 and B→2.
                if(displayedApps.get(position) != null && displayedApps.get(position).getAppName() != null && displayedApps.get(position).getAppName().length() > 1) {
                    String indexChar = displayedApps.get(position).getAppName().substring(0, 1).toUpperCase();
                    if(!sectionIndexMap.containsKey(indexChar)) {
                        sectionIndexMap.put(indexChar, position);
                    }
                }
            }
            Set<String> sectionSet = sectionIndexMap.keySet();
            ArrayList<String> sectionList = new ArrayList<>(sectionSet);
            // HashMap keys come in no set order, so they are sorted to give alphabetical sections.
            Collections.sort(sectionList);
            sections = new String[sectionList.size()];
            sectionList.toArray(sections);
        }
    }

    private ArrayList<AppInfo> loadAppsByFilter() {
        PurchaseStore purchaseStore = new PurchaseStore(context);
        AppRepository appRepository = new AppRepository(context);
        // Filter codes: 0 gives user apps, 1 gives system apps, 2 gives all apps, and any other
        // value falls back to user apps.
        switch(purchaseStore.getFilter()) {
            case 0:
                return appRepository.getUserApps();
            case 1:
                return appRepository.getSystemApps();
            case 2:
                return appRepository.getAllApps();
            default:
                return appRepository.getUserApps();
        }
    }

    /**
     * Voice search task; unlike LoadAppsTask it does not read or set the loading flag.
     */
    @SuppressLint("StaticFieldLeak")
    private class SearchAppsTask extends AsyncTask<Void, Void, ArrayList<AppInfo>> {

        private ArrayList<String> keywords;

        private SearchAppsTask(ArrayList<String> keywords) {
            this.keywords = keywords;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(displayedApps != null) {
                displayedApps = new ArrayList<>();
            }
            if(allApps != null) {
                allApps = new ArrayList<>();
            }
            notifyDataSetChanged();
            if(progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected ArrayList<AppInfo> doInBackground(Void... params) {
            PurchaseStore purchaseStore = new PurchaseStore(context);
            AppRepository appRepository = new AppRepository(context);
            ArrayList<AppInfo> allApps;
            // Picks the source list using the same filter codes as loadAppsByFilter.
            switch(purchaseStore.getFilter()) {
                case 0:
                    allApps = appRepository.getUserApps();
                    break;
                case 1:
                    allApps = appRepository.getSystemApps();
                    break;
                case 2:
                    allApps = appRepository.getAllApps();
                    break;
                default:
                    allApps = appRepository.getUserApps();
                    break;
            }
            ArrayList<AppInfo> apps = new ArrayList<>();
            // An app matches when its lowercased name contains any phrase, and the contains check
            // stops the same entry being added twice. Example: the phrases "maps" and "map" both
            // match "Maps", but it is added once.
            for(AppInfo appInfo : allApps) {
                for(String k : keywords) {
                    if(appInfo.getAppName().toLowerCase().contains(k.toLowerCase())) {
                        if(!apps.contains(appInfo)) {
                            apps.add(appInfo);
                        }
                    }
                }
            }
            return apps;
        }

        @Override
        protected void onPostExecute(final ArrayList<AppInfo> apps) {
            super.onPostExecute(apps);
            if(progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }

            // The Handler belongs to the UI thread that runs onPostExecute, so the swap runs just
            // after this callback returns.
            Handler uiHandler = new Handler();
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(context != null) {
                        // Matches replace both lists and turn on voiceSearchEnabled; no matches
                        // start a normal reload, which restores the filtered list.
                        if(apps.size() > 0) {
                            voiceSearchEnabled = true;
                            displayedApps = apps;
                            allApps = apps;
                            buildSectionIndex();
                            notifyDataSetChanged();
                            PurchaseStore purchaseStore = new PurchaseStore(context);
                            // With the stored switch on, the first match in list order for which
                            // checkOpenApp returns true is opened; if none passes, nothing is
                            // launched.
                            if(purchaseStore.getSwitchPosition()) {
                                boolean appOpened = false;
                                int position = 0;
                                while(position < apps.size() && !appOpened) {
                                    if(AppLauncher.checkOpenApp(context, apps.get(position).getPackageName())) {
                                        appOpened = true;
                                    } else {
                                        position++;
                                    }
                                }
                                if(appOpened) {
                                    AppLauncher.openApp(context, apps.get(position).getPackageName());
                                }
                            }
                        } else {
                            refreshData();
                        }
                    }
                }
            });
        }
    }

    public void searchAppsFromTextMatches(ArrayList<String> matches) {
        // Unlike refreshData this uses execute, so the task runs on AsyncTask's default serial
        // executor.
        new SearchAppsTask(matches).execute();
    }
}
